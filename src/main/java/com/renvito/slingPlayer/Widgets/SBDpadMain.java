/*
 * Builds an on-screen remote pad from a list of eight remote commands. Slots 0 to 3 (Back, Left,
 * Right, OK) form the left group, slots 4 to 7 (page up, up, down, page down) form the right
 * group, and a button whose slot is null is hidden. The constructor inflates the layout into the
 * given parent and binds each button. It hides any group left empty, gives each non-empty group an
 * animation handler, and leaves the pad invisible. SetVisibility then shows or hides the pad with
 * or without fades. A click queues an IR blast command for the pressed button on
 * SBStreamingScreen's static queue.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomTextButton;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd.eRemoteCmdType;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.ArrayList;

public class SBDpadMain implements View.OnClickListener
{
	private Activity mActivity = null;

	/**
	 * Root of the inflated dpad layout; every button lookup, show and hide goes through it, and
	 * RemoveFromTree sets it back to null.
	 */
	private ViewGroup mCompund = null;
	
	private ViewGroup mParentView = null;
	
	/**
	 * Scratch reference reused for each button in turn during InflateViews; after inflation it
	 * points at the last button handled.
	 */
	private View	mButton;
	
	/**
	 * True when at least one left-group slot (indices 0 to 3) held a command; fixed once
	 * construction ends.
	 */
	private boolean mLeftVisible = false;
	private boolean mRightVisible = false;
	
	//Animation handlers
	SBOnscreenCtlAnimationHandler m_AnimationHandlerLeft	=  null;
	/**
	 * Both handlers stay null when their group had no commands, which is why SetVisibility checks
	 * them before animating.
	 */
	SBOnscreenCtlAnimationHandler m_AnimationHandlerRight	=  null;
	
	//State maintain to avoid maintain double time
	boolean m_UIState	=  false;
	

	/**
	 * aMainScreenRemoteCommands must hold at least eight entries, since InflateViews reads indices
	 * 0 to 7; a null entry hides that button rather than failing.
	 */
	public SBDpadMain(Activity aActivity , ViewGroup aParentViewGroup , ArrayList<tsRemoteCmd> aMainScreenRemoteCommands)
	{
		 SBLogger.LOGString("SBDpadMain", "SBDpadMain++");
		 mActivity = aActivity;
		 mParentView = aParentViewGroup;
		 
		 InflateViews(aMainScreenRemoteCommands);
		 
		 SBLogger.LOGString("SBDpadMain", "SBDpadMain--");
	}

	/**
	 * After this, ShowView, HideView and SetVisibility would throw a NullPointerException on
	 * mCompund, so it must be the last call.
	 */
	public void RemoveFromTree()
	{
		mParentView.removeView(mCompund);
		mCompund = null;
	}

	/**
	 * True only when all eight command slots were null, so the whole pad has nothing to show.
	 */
	public boolean IsLeftRightBothInvisible()
	{
		return !mLeftVisible && !mRightVisible;
	}
	
	private void InflateViews(ArrayList<tsRemoteCmd> aMainScreenRemoteCommands)
	{
		SBLogger.LOGString("SBDpadMain", "InflateViews++");

		boolean leftVisible, rightVisible;
		
		LayoutInflater lLayOutInflator = (LayoutInflater) mActivity.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing the parent as root attaches the inflated layout to it, so the lookup below
		// searches the parent for the new dpad root.
		lLayOutInflator.inflate(R.layout.dpad, mParentView);
		
		mCompund = (ViewGroup)mParentView.findViewById(R.id.dpadMain);
		
		//back button
		mButton =  (mCompund.findViewById(R.id.DpadBackButton));
		((SBCustomTextButton)mButton).SetTextResource(R.string.video_input_change_back_button, false);
		// Example: with slot 0 null and slots 1 to 3 present, this returns false and hides the
		// back button, the next calls make leftVisible true, and the left group is still shown.
		leftVisible = SetButtonDetails(mButton, aMainScreenRemoteCommands, 0);
		
		// every button must be set up, so no short-circuit evaluation
		mButton =  (mCompund.findViewById(R.id.DpadButtonLeft));
		leftVisible = leftVisible |  SetButtonDetails(mButton,  aMainScreenRemoteCommands, 1);
		
		mButton =  (mCompund.findViewById(R.id.DpadButtonRight));
		leftVisible = leftVisible |  SetButtonDetails(mButton,  aMainScreenRemoteCommands, 2);

		mButton =  mCompund.findViewById(R.id.DpadButtonOk);
		leftVisible = leftVisible |   SetButtonDetails(mButton,  aMainScreenRemoteCommands, 3);

		if( leftVisible == false)
			mLeftVisible = false;
		else
			mLeftVisible = true;
		((SBCustomTextButton)mButton).SetTextResource(R.string.DpadOkButtonText, false);

		mButton =  mCompund.findViewById(R.id.DpadPgupButton);
		rightVisible = SetButtonDetails(mButton,  aMainScreenRemoteCommands, 4);
		
		mButton =  (mCompund.findViewById(R.id.DpadUpButton));
		rightVisible = rightVisible |  SetButtonDetails(mButton,  aMainScreenRemoteCommands, 5);
		
		mButton =  (mCompund.findViewById(R.id.DpaddownButton));
		rightVisible =  rightVisible | SetButtonDetails(mButton,  aMainScreenRemoteCommands, 6);
		
		mButton =  mCompund.findViewById(R.id.DpadPgDown);
		rightVisible =  rightVisible | SetButtonDetails(mButton,  aMainScreenRemoteCommands, 7);

		if( rightVisible == false)
			mRightVisible = false;
		else
			mRightVisible = true;
		
		// A group with no commands is dropped from layout with GONE and gets no animation handler.
		ViewGroup lLeft = (ViewGroup)mCompund.findViewById(R.id.dpadleft);
		if( !mLeftVisible)
			lLeft.setVisibility(View.GONE);
		else
		{
			//setup left group
			m_AnimationHandlerLeft	=  new SBOnscreenCtlAnimationHandler(mActivity, lLeft);	
			//set animation types
			m_AnimationHandlerLeft.SetAnimationTypes(SBOnscreenCtlAnimationType.LEFT_FADE_IN);
			m_AnimationHandlerLeft.SetAnimationTypes(SBOnscreenCtlAnimationType.LEFT_FADE_OUT);			
		}
			
		
		ViewGroup lRight = (ViewGroup)mCompund.findViewById(R.id.dpadright);
		if( !mRightVisible)
			lRight.setVisibility(View.GONE);
		else
		{	
			//setup right group
			m_AnimationHandlerRight	=  new SBOnscreenCtlAnimationHandler(mActivity, lRight);	
			//set animation types
			m_AnimationHandlerRight.SetAnimationTypes(SBOnscreenCtlAnimationType.RIGHT_FADE_IN);
			m_AnimationHandlerRight.SetAnimationTypes(SBOnscreenCtlAnimationType.RIGHT_FADE_OUT);
		}
		
		
		// Starts hidden, matching m_UIState's initial false, so the first SetVisibility(true, ...)
		// is not skipped as a repeat.
		mCompund.setVisibility(View.INVISIBLE);
		
	    SBLogger.LOGString("SBDpadMain", "InflateViews--");
	}
	
	/**
	 * A non-null command goes into the view's tag and this object becomes its click listener; a
	 * null one hides the button. get throws IndexOutOfBoundsException when the list is shorter
	 * than index plus one.
	 */
	private boolean SetButtonDetails(View lButton ,  ArrayList<tsRemoteCmd> aMainScreenRemoteCommands , int index)
	{
		tsRemoteCmd lCommand = aMainScreenRemoteCommands.get(index);
		
		if( lCommand != null)
		{
			lButton.setTag(lCommand);
			lButton.setOnClickListener(this);
			return true;
		}
		else 
		{
			lButton.setVisibility(View.GONE);
			return false;
		}
		
	}

	private  void RemoveFromParent()
	{
		 SBLogger.LOGString("SBDpadMain", "RemoveFromParent++");
		 
		 SBLogger.LOGString("SBDpadMain", "RemoveFromParent--");
	}
	
    public void ShowView()
    {
		SBLogger.LOGString("SBDpadMain", "ShowView++");
		
			mCompund.setVisibility(View.VISIBLE);
		
		SBLogger.LOGString("SBDpadMain", "ShowView--");
    }

    public void HideView()
    {
		SBLogger.LOGString("SBDpadMain", "HideView++");
		
		// GONE also frees the pad's space in the parent layout, unlike the INVISIBLE used by
		// SetVisibility; m_UIState is left as it was.
		mCompund.setVisibility(View.GONE);
		
		SBLogger.LOGString("SBDpadMain", "HideView--");
    }
    
    
    public void SetVisibility(boolean avisible , boolean aAnimate)
    {
        // A request for the current state is ignored. When animating in, the root is made visible
        // first so the fade-in can be seen; when animating out, only the fades run and the root's
        // own visibility is not changed here.
        if( m_UIState != avisible )
        {
            if( aAnimate )
            {
                if( avisible )
                {
                    mCompund.setVisibility(View.VISIBLE);    
                    if( m_AnimationHandlerLeft !=  null )
                        m_AnimationHandlerLeft.DoAnimation(SBOnscreenCtlAnimationType.LEFT_FADE_IN);
                    if( m_AnimationHandlerRight !=  null )
                        m_AnimationHandlerRight.DoAnimation(SBOnscreenCtlAnimationType.RIGHT_FADE_IN);
                }
                else
                {
                    if( m_AnimationHandlerLeft !=  null )
                        m_AnimationHandlerLeft.DoAnimation(SBOnscreenCtlAnimationType.LEFT_FADE_OUT);
                    if( m_AnimationHandlerRight !=  null )
                        m_AnimationHandlerRight.DoAnimation(SBOnscreenCtlAnimationType.RIGHT_FADE_OUT);                        
                }    
            }
            else
            {
                if( avisible )
                    mCompund.setVisibility(View.VISIBLE);
                else
                    mCompund.setVisibility(View.INVISIBLE);
            }
            
           m_UIState = avisible; 
        }
    }

	@Override
	public void onClick(View v) 
	{
		// The tag is non-null here because SetButtonDetails attaches this listener only to buttons
		// whose command was non-null.
		tsRemoteCmd lRemoteCommand = (tsRemoteCmd) v.getTag();
		
		SlingAnalytics.RemoteButtonPressed(lRemoteCommand.getCommand());
				
		{
			// A fresh blast-code command carries only the pressed button's IR code before it goes
			// onto the static queue owned by SBStreamingScreen.
			tsRemoteCmd cmd = new tsRemoteCmd();
			cmd.SetCmdType(eRemoteCmdType.teRemoteCmdType_BlastCode);
			cmd.SetIRCode(lRemoteCommand.getIRCode());
			
			SBStreamingScreen._sbWaitableRemoteCmdsQueue.add(cmd);
		}
	}
}

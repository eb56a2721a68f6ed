/*
 * Builds a second on-screen remote pad from a list of eight remote commands, hiding any button
 * whose slot is null. The DpadgreenButton, DpadredButton, DpadBlueButton and DpadYelloButton
 * buttons form the right group, and Live, Record, Info and Cancel form the left group. The
 * constructor inflates the layout into the given parent, binds each button, hides any group left
 * empty, gives each non-empty group an animation handler and leaves the pad invisible.
 * SetVisibility then shows or hides it with or without fades, and m_UIState holds the last state
 * it set. A click reinitialises the player engine's video input, queues an IR blast command on
 * SBStreamingScreen's static queue and reports the press to analytics.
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
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd.eRemoteCmdType;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.ArrayList;

public class SBDpadSecond implements View.OnClickListener
{
	private Activity mActivity = null;

	/**
	 * Root of the inflated layout; all visibility changes go through it, and RemoveFromTree sets
	 * it to null.
	 */
	private ViewGroup mCompund = null;
	
	private ViewGroup mParentView = null;
	
	private View	mButton;
	
    //State maintain to avoid maintain double time
    private boolean m_UIState	=  false;
    
    //Animation handlers
    SBOnscreenCtlAnimationHandler m_AnimationHandlerLeft    =  null;
    SBOnscreenCtlAnimationHandler m_AnimationHandlerRight   =  null;
 
    /**
     * True when any left-group slot (indices 0 to 3) held a command; fixed once construction ends.
     */
    private boolean mLeftVisible = false;
    
    private boolean mRightVisible = false;
    
	/**
	 * The command list must have at least eight entries, as indices 0 to 7 are read during
	 * inflation.
	 */
	public SBDpadSecond(Activity aActivity , ViewGroup aParentViewGroup, ArrayList<tsRemoteCmd> aMainScreenRemoteCommands)
	{
		 SBLogger.LOGString("SBDpadSecond", "SBDpadMain++");
				
		 mParentView		=  	aParentViewGroup;
		 mActivity			= 	aActivity;
		 
		 InflateViews(aMainScreenRemoteCommands);
		 
		 SBLogger.LOGString("SBDpadSecond", "SBDpadMain--");
	}

	/**
	 * Afterwards mCompund is null, so ShowView, HideView and SetVisibility would throw a
	 * NullPointerException; this must be the last call.
	 */
	public void RemoveFromTree()
	{
		SBLogger.LOGString("SBDpadSecond", "RemoveFromTree++");
        
        mParentView.removeView(mCompund);
        mCompund = null;
	}

	/**
	 * True only when all eight command slots were null.
	 */
	public boolean IsLeftRightBothInvisible()
	{
		return !mLeftVisible && !mRightVisible;
	}
	
	private void InflateViews(ArrayList<tsRemoteCmd> aMainScreenRemoteCommands)
	{
		SBLogger.LOGString("SBDpadSecond", "InflateViews++");

		
		boolean leftVisible, rightVisible;
		
		LayoutInflater lLayOutInflator = (LayoutInflater) mActivity.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing the parent as root attaches the layout to it, so the lookup below searches the
		// parent for the new root.
		lLayOutInflator.inflate(R.layout.dpad_second, mParentView);
		
		mCompund = (ViewGroup)mParentView.findViewById(R.id.dpad_second);
		
		// every button must be set up, so no short-circuit evaluation
		mButton =  (mCompund.findViewById(R.id.DpadgreenButton));
		// Slots map out of order: green reads index 5, red 4, blue 7, yellow 6. Example: if only
		// index 6 is non-null, the first three calls hide their buttons and return false, the
		// yellow call returns true, and mRightVisible becomes true.
		rightVisible = SetButtonDetails(mButton, aMainScreenRemoteCommands, 5);
		
		mButton =  (mCompund.findViewById(R.id.DpadredButton));
		rightVisible = rightVisible | SetButtonDetails(mButton, aMainScreenRemoteCommands, 4);
		
		mButton =  (mCompund.findViewById(R.id.DpadBlueButton));
		rightVisible = rightVisible | SetButtonDetails(mButton, aMainScreenRemoteCommands, 7);
		
		mButton =  (mCompund.findViewById(R.id.DpadYelloButton));
		rightVisible = rightVisible | SetButtonDetails(mButton, aMainScreenRemoteCommands, 6);
		
		if( rightVisible == false)
			mRightVisible = false;
		else
			mRightVisible = true;
		
		
		// The left group reads slots 1, 2, 3 and 0 in that order; the label is set after binding,
		// so even a hidden Live button gets its text.
		mButton =  mCompund.findViewById(R.id.DpadButtonLive);
		leftVisible = SetButtonDetails(mButton,  aMainScreenRemoteCommands, 1);
		((SBCustomTextButton)mButton).SetTextResource(R.string.DpadLiveText, false);
		
		mButton =  mCompund.findViewById(R.id.DpadButtonRecord);
		leftVisible = leftVisible | SetButtonDetails(mButton,  aMainScreenRemoteCommands, 2);
		
		// Record is the only button here given both a text label and a bitmap resource.
		SBCustomTextButton lButton = ((SBCustomTextButton)mButton);
		lButton.SetTextResource(R.string.DpadRecordText, false);
		lButton.SetBitmap(R.drawable.dpad_record_light);

		// Looked up before the last two buttons are bound, but only used once mLeftVisible is
		// known.
		ViewGroup lLeft = (ViewGroup)mCompund.findViewById(R.id.dpad_secondLeft);

		mButton =  mCompund.findViewById(R.id.DpadButtonInfo);
		leftVisible = leftVisible |  SetButtonDetails(mButton,  aMainScreenRemoteCommands, 3);
		((SBCustomTextButton)mButton).SetTextResource(R.string.d_pad_info_button_text, false);

		mButton =  mCompund.findViewById(R.id.DpadButtonCancel);
		((SBCustomTextButton)mButton).SetTextResource(R.string.d_pad_Cancel_button_text, false);
		// Unlike the other left buttons, Cancel is labelled before it is bound; it reads slot 0.
		leftVisible = leftVisible |  SetButtonDetails(mButton,  aMainScreenRemoteCommands, 0);
		
		if( leftVisible == false)
			mLeftVisible = false;
		else
			mLeftVisible = true;
		
		// An empty left group is removed from layout with GONE and gets no animation handler, so
		// m_AnimationHandlerLeft stays null.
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
			
		
		ViewGroup lRight = (ViewGroup)mCompund.findViewById(R.id.dpad_secondRight);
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
		
		
		// Starts hidden to match m_UIState's initial false, so the first SetVisibility(true, ...)
		// is not skipped as a repeat.
		mCompund.setVisibility(View.INVISIBLE);
			
	    SBLogger.LOGString("SBDpadSecond", "InflateViews--");
	}

	private  void RemoveFromParent()
	{
		 SBLogger.LOGString("SBDpadSecond", "RemoveFromParent++");
		 
		 SBLogger.LOGString("SBDpadSecond", "RemoveFromParent--");
	}
	
    public void ShowView()
    {
		SBLogger.LOGString("SBDpadSecond", "ShowView++");
		
		mCompund.setVisibility(View.VISIBLE);
		
		SBLogger.LOGString("SBDpadSecond", "ShowView--");
    }

    public void HideView()
    {
		SBLogger.LOGString("SBDpadSecond", "HideView++");
		
		mCompund.setVisibility(View.GONE);
		
		SBLogger.LOGString("SBDpadSecond", "HideView--");
    }
    
    
    /**
     * A request for the current state is ignored. Animating in makes the root visible before the
     * fades start; animating out only runs the fades and does not change the root's visibility
     * here. Without animation the root toggles between VISIBLE and INVISIBLE.
     */
    public void SetVisibility(boolean avisible , boolean aAnimate)
    {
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
    
	/**
	 * A non-null command is stored as the view's tag and this object becomes the click listener; a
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
	
	@Override
	public void onClick(View v) 
	{
		
		// Non-null because this listener is attached only to buttons whose command was non-null.
		tsRemoteCmd lRemoteCommand = (tsRemoteCmd) v.getTag();
		
				{
					// get player engine object
					PlayerEngine lEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();

					// Runs on every click, whichever button was pressed, before the IR command is
					// queued.
					lEngine.InitializeVideoInput();	
				}
				
				{
					// The queued command is a new blast-code command carrying only the pressed
					// button's IR code.
					tsRemoteCmd cmd = new tsRemoteCmd();
					cmd.SetCmdType(eRemoteCmdType.teRemoteCmdType_BlastCode);
					cmd.SetIRCode(lRemoteCommand.getIRCode());
					
					SBStreamingScreen._sbWaitableRemoteCmdsQueue.add(cmd);
				}

		// Analytics is reported after queueing here, the reverse of the order SBDpadMain uses.
		SlingAnalytics.RemoteButtonPressed(lRemoteCommand.getCommand());
		
	}

}

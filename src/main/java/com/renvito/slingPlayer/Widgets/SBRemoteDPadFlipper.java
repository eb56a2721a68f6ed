/*
 * Splits a list of remote commands across two D-pad screens and shows one at a time, with a
 * flipper button to switch between them. SetControlProps must run first: it inflates the layout,
 * builds both pads from the first sixteen commands, prepares fade animations and decides whether
 * one or both screens are used. SetVisibility then shows or hides the current pad together with
 * the root view, and onClick swaps which pad is visible. RemoveFromTree detaches the views, after
 * which SetControlProps is needed again before other calls.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;

import java.util.ArrayList;
import java.util.Vector;

public class SBRemoteDPadFlipper implements SBOnScreenControlInterface, View.OnClickListener 
{
	private Context						mContext 				= null;
	
	private ViewGroup 					mParentView				= null;
	
	private SBDpadMain 					mMainDpad				= null;
	
	private SBDpadSecond				mSecondDpad				= null;
	
	
	
	private ImageButton 				mFlipper				= null;
	
	private static final int 			MAX_COMMANDS_IN_ONE_DPAD_SCREEN 	= 8;
	 
	private ViewGroup					mRootViewForDpad		= null;
	
	/**
	 * Which pad is current when both screens are in use; each flipper click toggles it and
	 * SetVisibility reads it.
	 */
	private boolean						mCurrentViewIsMainDPad	= true;
	
	/**
	 * Last visibility passed to SetVisibility; it starts false, so a first request to hide does
	 * nothing.
	 */
	boolean 							m_UIState				= false;
	
	private SBOnscreenCtlAnimationHandler m_AnimationHandler 	= null;
	
	/**
	 * Static, so every instance shares it. Starts at both screens (4), and SetControlProps sets it
	 * again for each new instance, to 1, 2 or 4.
	 */
	private static int					mDPADScreenToShow		= 4;
	
	private static final int			SHOW_ONLY_FISRT_D_PAD_SCREEN 	= 1;
	
	private static final int			SHOW_ONLY_SECOND_D_PAD_SCREEN 	= 2;
	
	private static final int			SHOW_ONLY_BOTH_D_PAD_SCREEN 	= 4;
	
	/**
	 * Each pad detaches its own views before the root leaves aParent; the root is then cleared, so
	 * SetVisibility cannot run until SetControlProps rebuilds it.
	 */
	public void RemoveFromTree(ViewGroup aParent)
	{
		mMainDpad.RemoveFromTree();
		
		mSecondDpad.RemoveFromTree();
		
		aParent.removeView(mRootViewForDpad);
		
		mRootViewForDpad = null;
	}
	
	public void SetControlProps(Activity aActivity, ViewGroup aParent, Vector<tsRemoteCmd> aVCommands)
	{
		mContext	= aActivity;
		
		mParentView = aParent;
		
		LayoutInflater	lInflater  = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with a parent attaches the layout to aParent, which is why the views below are
		// looked up from the parent.
		lInflater.inflate(R.layout.dpadflipper, mParentView);

		mRootViewForDpad 	= (ViewGroup)mParentView.findViewById(R.id.flipperView);
		
		mFlipper			= (ImageButton)mParentView.findViewById(R.id.Filpperbutton);
		
		mFlipper.setOnClickListener(this);
		
		InitializeTheDpadViews(aActivity, aParent, aVCommands);
		
		m_AnimationHandler = new SBOnscreenCtlAnimationHandler(aActivity, mRootViewForDpad);
		
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.BOTTOM_FADE_IN);
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.BOTTOM_FADE_OUT);
		
		// The root starts hidden while m_UIState is false, so the first SetVisibility(true, ...)
		// is not skipped.
		mRootViewForDpad.setVisibility(View.INVISIBLE);
		
		mCurrentViewIsMainDPad	= true;
		
		boolean lMainDpadEmpty 	= mMainDpad.IsLeftRightBothInvisible();
		boolean lSecondDpadEmpty 	= mSecondDpad.IsLeftRightBothInvisible();
		
		// If either screen lacks left/right keys, flipping is disabled and only the other screen
		// is shown. If both or neither lack them, both screens are in use, starting on the main one.
		if ( lMainDpadEmpty || lSecondDpadEmpty )
		{
			mFlipper.setVisibility(View.INVISIBLE);		
		}
		
		// For example, if the main pad has no left/right keys and the second has them, the flipper
		// is hidden and mode 2 makes SetVisibility show only the second pad.
		if ( lMainDpadEmpty && !lSecondDpadEmpty )
		{
			mDPADScreenToShow = SHOW_ONLY_SECOND_D_PAD_SCREEN;
		}
		else if ( !lMainDpadEmpty && lSecondDpadEmpty )
		{
			mDPADScreenToShow = SHOW_ONLY_FISRT_D_PAD_SCREEN;
		}
		else
		{
			mDPADScreenToShow = SHOW_ONLY_BOTH_D_PAD_SCREEN;
		}
	}
	
	/**
	 * Needs at least sixteen commands: indices 0 to 7 go to the main pad and 8 to 15 to the
	 * second, and a shorter Vector makes get throw ArrayIndexOutOfBoundsException. Commands past
	 * index 15 are not used.
	 */
	private void InitializeTheDpadViews(Activity aActivity, ViewGroup aParent, Vector<tsRemoteCmd> aVCommands)
	{
		ArrayList<tsRemoteCmd> lFirstList = new ArrayList<tsRemoteCmd>();
		
		for (int i = 0 ; i < MAX_COMMANDS_IN_ONE_DPAD_SCREEN; i++)
		{
			tsRemoteCmd lCommand = aVCommands.get(i);
			
			lFirstList.add(lCommand);
		}
		
		
		mMainDpad	= new SBDpadMain(aActivity, aParent, lFirstList);
		
		ArrayList<tsRemoteCmd> lSecondList = new ArrayList<tsRemoteCmd>();
		
		for (int i = 0 ; i < MAX_COMMANDS_IN_ONE_DPAD_SCREEN; i++)
		{
			tsRemoteCmd lCommand = aVCommands.get(i + MAX_COMMANDS_IN_ONE_DPAD_SCREEN);
			
			lSecondList.add(lCommand);
		}
				
		mSecondDpad = new SBDpadSecond(aActivity, aParent, lSecondList);
	}
	
	public void SetVisibility(boolean aShow, boolean aAnimate)
	{
		// A request for the state already set is ignored, so an animation is not started again.
		if (m_UIState == aShow)
		{
			//no action - do nothing.
		}
		else
		{
			if (aAnimate)
			{
				if (aShow)
				{
					m_AnimationHandler.DoAnimation(SBOnscreenCtlAnimationType.BOTTOM_FADE_IN);
					
					// Only a GONE root, as a non-animated hide leaves it, is made visible here;
					// any other state is left to the animation.
					if (mRootViewForDpad.getVisibility() == View.GONE)
					{
						mRootViewForDpad.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					m_AnimationHandler.DoAnimation(SBOnscreenCtlAnimationType.BOTTOM_FADE_OUT);
				}
			}
			else
			{
				if (aShow)
				{
					mRootViewForDpad.setVisibility(View.VISIBLE);
				}
				else
				{
					mRootViewForDpad.setVisibility(View.GONE);
				}
			}
			
			if (aAnimate)
			{
				if (aShow)
				{
					if (mDPADScreenToShow == SHOW_ONLY_BOTH_D_PAD_SCREEN)
					{
						if ( mCurrentViewIsMainDPad == true)
						{
							mMainDpad.SetVisibility(true, true);
						}
						else
						{
							mSecondDpad.SetVisibility(true, true);
						}
					}
					else if (mDPADScreenToShow == SHOW_ONLY_FISRT_D_PAD_SCREEN)
					{
						mMainDpad.SetVisibility(true, true);
					}
					else
					{
						mSecondDpad.SetVisibility(true, true);
					}
				}
				else
				{
					// An animated hide touches only the current pad and leaves the other as it
					// was.
					if (mDPADScreenToShow == SHOW_ONLY_BOTH_D_PAD_SCREEN)
					{
						if ( mCurrentViewIsMainDPad == true)
						{
							mMainDpad.SetVisibility(false, true);
						}
						else
						{
							mSecondDpad.SetVisibility(false, true);
						}
					}
					else if (mDPADScreenToShow == SHOW_ONLY_FISRT_D_PAD_SCREEN)
					{
						mMainDpad.SetVisibility(false, true);
					}
					else
					{
						mSecondDpad.SetVisibility(false, true);
					}
				}
			}
			else
			{
				// A non-animated show brings back the current pad, which a non-animated hide hid.
				if (aShow)
				{
					if (mDPADScreenToShow == SHOW_ONLY_SECOND_D_PAD_SCREEN || (mDPADScreenToShow == SHOW_ONLY_BOTH_D_PAD_SCREEN && !mCurrentViewIsMainDPad))
					{
						mSecondDpad.SetVisibility(true, false);
					}
					else
					{
						mMainDpad.SetVisibility(true, false);
					}
				}
				else
				{
					// Both pads are hidden whatever the mode, so whichever one was shown is
					// covered.
					mMainDpad.SetVisibility(false, false);
					
					mSecondDpad.SetVisibility(false, false);
				}
			}
			
			m_UIState = aShow;
		}
	}

	/**
	 * The flipper button stays visible only when neither pad lacks left/right keys, which is the
	 * both-screens mode, so clicks arrive only in that mode.
	 */
	public void onClick(View v) 
	{
		SetDpadsVisibility();
	}

	private void SetDpadsVisibility() 
	{
		// Shows the new pad before hiding the old one and swaps the flipper icon to mark which pad
		// is current; the switch is not animated.
		if (mCurrentViewIsMainDPad)
		{
				mCurrentViewIsMainDPad	= false;
				
				mSecondDpad.SetVisibility(true, false);
				
				mMainDpad.SetVisibility(false, false);
				
				mFlipper.setImageResource(R.drawable.dpad_arrows_toggle);		
		}
		else
		{
			mCurrentViewIsMainDPad	= true;
			
			mSecondDpad.SetVisibility(false, false);
			
			mMainDpad.SetVisibility(true, false);
			
			mFlipper.setImageResource(R.drawable.dpad_arrows_toggle_colors);
		}
		
		
	}
}

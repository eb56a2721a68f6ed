package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd.eRemoteCmdType;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.Vector;

/**
 * DVR tab of the on-screen remote: one button per DVR command (rewind, skip back, pause, play,
 * skip, fast forward, DVR, quick skip, replay, in PlayerEngine.eDVRCmdIndex order), labelled
 * with the command's name from the box. A null slot gets no button. SBMiscRemoteOptions is the
 * same row in its own layout.
 */
public class SBOnScreenDVR implements SBOnScreenControlInterface, View.OnClickListener
{
	private final int m_LayoutId;
	private final int m_RootId;
	private final int m_ButtonsId;

	private ViewGroup m_Root = null;

	private SBOnscreenCtlAnimationHandler m_AnimationHandler = null;

	boolean m_UIState = false;

	public SBOnScreenDVR()
	{
		this(R.layout.onscreen_dvr, R.id.dvrRoot, R.id.dvrButtons);
	}

	protected SBOnScreenDVR(int aLayoutId, int aRootId, int aButtonsId)
	{
		m_LayoutId = aLayoutId;
		m_RootId = aRootId;
		m_ButtonsId = aButtonsId;
	}

	public void SetControlProps(Activity aActivity, ViewGroup aParent, Vector<tsRemoteCmd> aVCommands)
	{
		SBLogger.LOGString(getClass().getSimpleName(), "SetControlProps++");

		// Attached to aParent, so the root is found through it.
		aActivity.getLayoutInflater().inflate(m_LayoutId, aParent);
		m_Root = (ViewGroup)aParent.findViewById(m_RootId);

		ViewGroup lButtons = (ViewGroup)m_Root.findViewById(m_ButtonsId);
		for (tsRemoteCmd lCommand : aVCommands)
		{
			if (lCommand != null)
			{
				Button lButton = new Button(aActivity);
				lButton.setText(lCommand.getCommand());
				lButton.setTag(lCommand);
				lButton.setOnClickListener(this);
				lButtons.addView(lButton);
			}
		}

		m_AnimationHandler = new SBOnscreenCtlAnimationHandler(aActivity, m_Root);
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.BOTTOM_FADE_IN);
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.BOTTOM_FADE_OUT);

		// Starts hidden, which matches m_UIState being false.
		m_Root.setVisibility(View.GONE);

		SBLogger.LOGString(getClass().getSimpleName(), "SetControlProps--");
	}

	public void SetVisibility(boolean aShow, boolean aAnimate)
	{
		// A call with the same state as before is ignored.
		if (m_UIState != aShow)
		{
			if (aAnimate)
			{
				m_AnimationHandler.DoAnimation(aShow ? SBOnscreenCtlAnimationType.BOTTOM_FADE_IN
						: SBOnscreenCtlAnimationType.BOTTOM_FADE_OUT);
			}
			else
			{
				m_Root.setVisibility(aShow ? View.VISIBLE : View.GONE);
			}

			m_UIState = aShow;
		}
	}

	public void RemoveFromTree(ViewGroup aParent)
	{
		aParent.removeView(m_Root);
		m_Root = null;
	}

	public void onClick(View v)
	{
		tsRemoteCmd lRemoteCommand = (tsRemoteCmd)v.getTag();

		SlingAnalytics.RemoteButtonPressed(lRemoteCommand.getCommand());

		// A new blast-code command carrying only the IR code is queued, as in SBDpadMain.
		tsRemoteCmd lCmd = new tsRemoteCmd();
		lCmd.SetCmdType(eRemoteCmdType.teRemoteCmdType_BlastCode);
		lCmd.SetIRCode(lRemoteCommand.getIRCode());

		SBStreamingScreen._sbWaitableRemoteCmdsQueue.add(lCmd);
	}
}

package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler;
import com.renvito.slingPlayer.Animation.SBOnscreenCtlAnimationHandler.SBOnscreenCtlAnimationType;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.Vector;

/**
 * Keypad tab of the on-screen remote, in channel mode: the digit keys build a channel number in an
 * SBOnScreenKeyPad, shown above the keys, and Enter hands it to the listener.
 */
public class SBOnScreenKeyPadWrapper implements SBOnScreenControlInterface, View.OnClickListener
{
	/**
	 * Key ids in PlayerEngine.eKeypadCmdIndex order: digits 1-9, 0, dot, Enter.
	 */
	private static final int[] KEY_IDS = { R.id.keypadDigit1, R.id.keypadDigit2, R.id.keypadDigit3, R.id.keypadDigit4,
			R.id.keypadDigit5, R.id.keypadDigit6, R.id.keypadDigit7, R.id.keypadDigit8, R.id.keypadDigit9,
			R.id.keypadDigit0, R.id.keypadDot, R.id.keypadEnter };

	private SBOnScreenKeyPad m_KeyPad = null;

	private ViewGroup m_Root = null;

	private TextView m_ChannelText = null;

	private SBOnscreenCtlAnimationHandler m_AnimationHandler = null;

	boolean m_UIState = false;

	public SBOnScreenKeyPadWrapper(SBOnScreenKeyPad.OnScreenKeyPadListener aListener)
	{
		m_KeyPad = new SBOnScreenKeyPad(aListener);
	}

	// Channel mode (2) is the only mode the remote asks for
	public void SetKeyPadMode(int aMode)
	{
	}

	public void SetControlProps(Activity aActivity, ViewGroup aParent, Vector<tsRemoteCmd> aVCommands)
	{
		SBLogger.LOGString("SBOnScreenKeyPadWrapper", "SetControlProps++");

		aActivity.getLayoutInflater().inflate(R.layout.onscreen_keypad, aParent);
		m_Root = (ViewGroup)aParent.findViewById(R.id.keypadRoot);
		m_ChannelText = (TextView)m_Root.findViewById(R.id.keypadChannel);

		for (int i = 0; i < KEY_IDS.length; i++)
		{
			Button lButton = (Button)m_Root.findViewById(KEY_IDS[i]);
			tsRemoteCmd lCommand = (i < aVCommands.size()) ? aVCommands.get(i) : null;

			// Enter is the pad's own key and needs no command from the box.
			if (lCommand != null || KEY_IDS[i] == R.id.keypadEnter)
			{
				lButton.setOnClickListener(this);
			}
			else
			{
				// INVISIBLE keeps the other keys in their grid places.
				lButton.setVisibility(View.INVISIBLE);
			}
		}

		m_AnimationHandler = new SBOnscreenCtlAnimationHandler(aActivity, m_Root);
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.RIGHT_FADE_IN);
		m_AnimationHandler.SetAnimationTypes(SBOnscreenCtlAnimationType.RIGHT_FADE_OUT);

		m_Root.setVisibility(View.GONE);

		SBLogger.LOGString("SBOnScreenKeyPadWrapper", "SetControlProps--");
	}

	/**
	 * Hiding drops a half-typed channel.
	 */
	public void SetVisibility(boolean aShow, boolean aAnimate)
	{
		if (m_UIState != aShow)
		{
			if (aAnimate)
			{
				m_AnimationHandler.DoAnimation(aShow ? SBOnscreenCtlAnimationType.RIGHT_FADE_IN
						: SBOnscreenCtlAnimationType.RIGHT_FADE_OUT);
			}
			else
			{
				m_Root.setVisibility(aShow ? View.VISIBLE : View.GONE);
			}

			if (!aShow)
			{
				m_KeyPad.Clear();
				m_ChannelText.setText("");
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
		if (v.getId() == R.id.keypadEnter)
		{
			m_ChannelText.setText("");
			m_KeyPad.Enter();
		}
		else
		{
			m_ChannelText.setText(m_KeyPad.AddKey(((Button)v).getText().toString()));
		}
	}
}

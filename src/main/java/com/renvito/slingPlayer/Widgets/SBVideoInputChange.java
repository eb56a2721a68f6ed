/*
 * Inflates a hidden panel into the given parent. Each time the panel is shown, the list is rebuilt
 * from PlayerEngine with one button per configured input. A click hands the listener that input's
 * engine index and its button text. A click does not hide the panel; only SetVisibility(false)
 * does.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

/**
 * Video input ("Devices") picker: lists the box's configured inputs and reports the one chosen.
 */
public class SBVideoInputChange implements View.OnClickListener
{
	public interface onVideoInputChangeListnener
	{
		/**
		 * iIndex is the engine's input index, not the button's position in the list.
		 */
		public void selectedInputIndex(int iIndex, String InputName);
	}

	private Activity m_Activity = null;

	private ViewGroup m_Root = null;

	private ViewGroup m_InputList = null;

	private onVideoInputChangeListnener m_Listener = null;

	public SBVideoInputChange(Activity aActivity, ViewGroup aParent, onVideoInputChangeListnener aListener)
	{
		m_Activity = aActivity;
		m_Listener = aListener;

		aActivity.getLayoutInflater().inflate(R.layout.video_input_change, aParent);
		// The layout is attached to aParent, so its root is looked up there.
		m_Root = (ViewGroup)aParent.findViewById(R.id.videoInputRoot);
		m_InputList = (ViewGroup)m_Root.findViewById(R.id.videoInputList);
		m_Root.setVisibility(View.GONE);
	}

	/**
	 * Showing reads the inputs again, so the list follows an input change.
	 */
	public void SetVisibility(boolean aShow)
	{
		if (aShow)
		{
			FillInputList();
			m_Root.setVisibility(View.VISIBLE);
		}
		else
		{
			m_Root.setVisibility(View.GONE);
		}
	}

	private void FillInputList()
	{
		PlayerEngine lEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
		int lTotal = lEngine.GetTotalVideoInputs();

		SBLogger.LOGString("SBVideoInputChange", "inputs " + lTotal);

		// Clearing first stops repeated showings from stacking duplicate buttons.
		m_InputList.removeAllViews();
		for (int i = 0; i < lTotal; i++)
		{
			// Unconfigured inputs get no button, so indexes can skip: with inputs 0 and 2
			// configured, the buttons carry 0 and 2.
			if (lEngine.IsVideoInputConfigured(i))
			{
				// Only the returned name is used; the arrays passed with it are not read
				// afterwards.
				String lName = lEngine.GetVideoInputNameAtIndex(i, new boolean[1], new int[1], new int[1]);

				Button lButton = new Button(m_Activity);
				lButton.setText(lName);
				lButton.setTag(Integer.valueOf(i));
				lButton.setOnClickListener(this);
				m_InputList.addView(lButton);
			}
		}
	}

	public void onClick(View v)
	{
		// The tag set in FillInputList holds the engine index of the input.
		int lIndex = ((Integer)v.getTag()).intValue();

		m_Listener.selectedInputIndex(lIndex, ((Button)v).getText().toString());
	}
}

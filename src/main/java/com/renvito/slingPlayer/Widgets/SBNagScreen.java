package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.licensing.R;

/**
 * "Unsupported box model" notice over the video. The constructor shows it; OK removes it.
 */
public class SBNagScreen implements View.OnClickListener
{
	private ViewGroup m_Parent = null;

	private View m_Root = null;

	public SBNagScreen(Activity aActivity, ViewGroup aParent)
	{
		m_Parent = aParent;

		aActivity.getLayoutInflater().inflate(R.layout.nag_screen, aParent);
		m_Root = aParent.findViewById(R.id.nagScreenRoot);
		m_Root.findViewById(R.id.nagScreenOk).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		m_Parent.removeView(m_Root);
	}
}

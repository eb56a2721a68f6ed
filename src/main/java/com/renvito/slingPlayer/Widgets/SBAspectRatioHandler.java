/*
 * Manages the aspect and zoom buttons over the player view and a connection-dots indicator. The
 * constructor inflates the button layout into the given parent, restores the saved aspect mode
 * from the preference store into SBCustomBitmapView, and resets zoom. onClick then toggles either
 * mode, updates the button background, and saves only the aspect mode. SetTCP_RelayStats adds an
 * indicator whose dot count encodes the stream mode and connection type.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.CustomUnitControls.SBConnectionStatistics;
import com.renvito.slingPlayer.CustomUnitControls.SBCustomBitmapView;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;

public class SBAspectRatioHandler implements View.OnClickListener {

	private FrameLayout  m_TCP_Relay		= null ;
	private LinearLayout _aspectZoomLayout	= null;
	private Button _aspectButton			= null;
	private Button _zoomButton				= null;
	private Activity _parentActivity		= null;

	public SBAspectRatioHandler(Activity aActivity , ViewGroup aParent)
	{
		LayoutInflater inflater = aActivity.getLayoutInflater();
		_parentActivity = aActivity;
		inflater.inflate(R.layout.aspect_zoom_view, aParent);

		m_TCP_Relay = (FrameLayout) aParent.findViewById(  R.id.Tcp_Relay_Indicator );

		_aspectZoomLayout = (LinearLayout) aParent.findViewById(R.id.aspect_zoom);
		_aspectButton = (Button) _aspectZoomLayout.findViewById(R.id.aspect);
		// Both buttons start hidden and are wired to this handler's onClick.
		_aspectButton.setVisibility(View.GONE);
		_aspectButton.setOnClickListener(this);
		_zoomButton = (Button) _aspectZoomLayout.findViewById(R.id.zoom);
		_zoomButton.setVisibility(View.GONE);
		_zoomButton.setOnClickListener(this);

		SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
		store.initializePreferenceStore(false);
		
		int defvalue = PlayerEngine.teDisplayMode.eAutoMode.ordinal();
		// onClick writes this value as an SBCustomBitmapView mode ordinal, but here it is matched
		// against PlayerEngine ordinals. The two enums must keep the same order for the saved
		// choice to survive a restart.
		int value = store.getIntegerValue("AspectRatio", defvalue);

		
		SBCustomBitmapView.teDisplayMode  lDisplayMode;
		
		// Only the letterbox ordinal restores letterbox and lights the button; any other stored
		// value, unknown ones included, falls back to auto mode.
		if ( PlayerEngine.teDisplayMode.eLetterBox.ordinal() == value )
		{
			lDisplayMode = SBCustomBitmapView.teDisplayMode.eLetterBox;
			_aspectButton.setBackgroundDrawable(_parentActivity.getResources().getDrawable(R.drawable.normal_button_on));
		}
		else
			lDisplayMode = SBCustomBitmapView.teDisplayMode.eAutoMode;

		SBCustomBitmapView.SetDisplayMode( lDisplayMode );
		SBCustomBitmapView.setZoomMode( SBCustomBitmapView.teZoomMode.eZoomNone );
	}

	int numberOfDots;
	SBConnectionStatistics connectionStatistics;
	/**
	 * Picks 1 to 4 dots. TCP mode gives 1 for a direct connection and 2 for relay, and any other
	 * stream mode gives 3 and 4, so a relayed non-TCP stream shows 4. Each call adds a fresh
	 * indicator view to aFrameLayout without removing the earlier one.
	 */
	void SetTCP_RelayStats( ViewGroup aFrameLayout )
	{	
		PlayerEngine lEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
		PlayerEngine.teConnType type =  lEngine.GetConnectionType();
		SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();
		
		if(SBStreamingSession.teStreamMode.eStreamModeTCP == streamingSession.getStreamMode())
		{
			if(type == PlayerEngine.teConnType.RELAY)
				numberOfDots = 2;
			else
				numberOfDots = 1;

		}
		else
		{
			if(type == PlayerEngine.teConnType.RELAY)
				numberOfDots = 4;
			else
				numberOfDots = 3;
		}
		connectionStatistics = new SBConnectionStatistics(aFrameLayout.getContext() , numberOfDots );
		aFrameLayout.addView(connectionStatistics);

	}
	public void SetVisibility( boolean  bShow )
	{
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.aspect: 
		{
			SBCustomBitmapView.teDisplayMode mode = SBCustomBitmapView.teDisplayMode.eAutoMode;
			// toggleAspectMode returns the new mode, which drives both the button highlight and
			// the saved preference.
			mode = SBCustomBitmapView.toggleAspectMode();
			if (SBCustomBitmapView.teDisplayMode.eLetterBox == mode) 
			{
				_aspectButton.setBackgroundDrawable(_parentActivity.getResources().getDrawable(R.drawable.normal_button_on));
			} 
			else 
			{
				_aspectButton.setBackgroundDrawable(_parentActivity.getResources().getDrawable(R.drawable.normal_button));
			}

			SBPreferenceStore store = SlingPlayerApplication.GetInstance().GetPreferenceStore();
			store.initializePreferenceStore(true);
			store.setIntegerValue("AspectRatio", mode.ordinal());
			store.saveAll();
		}
		break;
		
		// Zoom toggles only for the running session: unlike aspect, it is not saved, and the
		// constructor always resets it to eZoomNone.
		case R.id.zoom: 
		{
			if(SBCustomBitmapView.teZoomMode.eZoomWide == SBCustomBitmapView.toggleZoomMode()) 
			{
				_zoomButton.setBackgroundDrawable(_parentActivity.getResources().getDrawable(R.drawable.normal_button_on));
			} 
			else 
			{
				_zoomButton.setBackgroundDrawable(_parentActivity.getResources().getDrawable(R.drawable.normal_button));
			}

		}
		break;
		}
	}
	/**
	 * Disabling makes the aspect button unclickable and greys its text; enabling only restores
	 * clickability.
	 */
	public void enableAspectToggling(boolean bEnable)
	{
		if(_aspectButton != null) 
		{
			_aspectButton.setClickable(bEnable);
			if(!bEnable) 
			{
				_aspectButton.setTextColor(_parentActivity.getResources().getColor(R.color.solid_gray));
			}
		}
	}

}

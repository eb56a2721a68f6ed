/*
 * Shows one text notification over a view group, such as the player surface, and removes it after
 * five seconds. getInstance builds a single process-wide instance around the first view group
 * passed in. showText posts a SHOW_TEXT message to a Handler, and its handleMessage inflates the
 * notification layout into that group, sets the text and schedules a REMOVE_TEXT message. All view
 * changes happen in handleMessage, on the thread whose looper the Handler was bound to. Cleanup
 * drops the instance's references, so a pending removal then finds no group and does nothing.
 */
package com.renvito.slingPlayer.UiUtilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;

/**
 * 
 *This is copy class to have toasts display on top of player surface view.
 */
public class CustomToast 
{
	/**
	 * Message codes travel in Message.arg1, not in what, and the switch in handleMessage reads
	 * them from there.
	 */
	static final int SHOW_TEXT 		= 1;
	static final int UPDATE_TEXT 	= 2;
	static final int REMOVE_TEXT 	= 3;
	private 	ViewGroup 			_vgrp		= null;
	private 	RelativeLayout 		_notificationView 	= null;
	private 	Handler				_handler	= null;

	static CustomToast _instance = null;


	private CustomToast(ViewGroup vgrp)
	{
		_vgrp = vgrp;

		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// so that thread must have a looper.
		_handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				switch (msg.arg1) 
				{
				case SHOW_TEXT:
				{
					// A second request queued before this one was shown finds the toast on
					// screen and is dropped too.
					if(_vgrp != null && _notificationView == null) 
					{
						LayoutInflater lInflater = (LayoutInflater) PlayerApp.GetInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						lInflater.inflate(R.layout.notification_view, _vgrp);
						_notificationView = (RelativeLayout) _vgrp.findViewById(R.id.notificationroot);
						if(msg.obj != null) 
						{
							TextView lText = (TextView) _vgrp.findViewById(R.id.notification_text);
							lText.setText((String) msg.obj);
						}
						// The five-second removal is timed from when the toast appears, not from
						// the showText call.
						Message lRemoveMsg = new Message();
						lRemoveMsg.arg1 = REMOVE_TEXT;
						_handler.sendMessageDelayed(lRemoveMsg, 5000);
					}
					break;
				}

				case UPDATE_TEXT:
				{

					break;
				}
				case REMOVE_TEXT:
				{
					
					if(_vgrp != null && _notificationView != null) 
					{
						_vgrp.removeView(_notificationView);
						_notificationView = null;
					}
					break;
				}
				}
			}
		};

	}

	public void showText(String text, float x, float y)
	{
		if(_notificationView == null) 
		{
			Message msg = new Message();
			msg.arg1 = SHOW_TEXT;
			msg.obj = text;
			{
				if(_handler != null) 
					_handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The view group is only used on the first call; later calls return the existing instance and
	 * ignore vgrp until Cleanup resets it.
	 */
	public static CustomToast getInstance(ViewGroup vgrp)
	{
		if(_instance == null) 
		{
			_instance = new CustomToast(vgrp);
		}
		return _instance;
	}
	public static void Cleanup() 
	{
		if(_instance != null) 
		{
			_instance._vgrp = null;
			_instance._notificationView = null;
			_instance._handler = null;
			_instance=null;
		}
	}
}

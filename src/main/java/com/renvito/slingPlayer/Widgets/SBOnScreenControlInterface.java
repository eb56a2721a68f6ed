package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.tsRemoteCmd;

import java.util.Vector;

/**
 * Common API of the remote tab's sub-controls (DVR, d-pad, keypad, misc).
 */
public interface SBOnScreenControlInterface
{
	/**
	 * Inflates the control into aParent and wires a button for each non-null command.
	 */
	public void SetControlProps(Activity aActivity, ViewGroup aParent, Vector<tsRemoteCmd> aVCommands);

	public void SetVisibility(boolean aShow, boolean aAnimate);

	public void RemoveFromTree(ViewGroup aParent);
}

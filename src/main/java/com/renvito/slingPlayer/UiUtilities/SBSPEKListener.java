/*
 * Callback contract for receiving queued player events and error codes.
 */
package com.renvito.slingPlayer.UiUtilities;

public interface SBSPEKListener
{
		public void handleSPEKEvent(OnPlayerEvent event);
		public void handleSPEKError(int eError);
			
}

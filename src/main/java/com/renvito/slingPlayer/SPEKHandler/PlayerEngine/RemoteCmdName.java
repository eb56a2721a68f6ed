package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

/**
 * A remote function name and its index in one of the command lists.
 */
class RemoteCmdName {
	int cmdIndex;
	String remoteCmdName;
}

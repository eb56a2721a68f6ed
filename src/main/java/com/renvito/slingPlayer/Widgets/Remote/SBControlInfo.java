/*
 * Holds the identity, layout and asset references of one remote control, together with a display
 * name. PopulateFields is the only method here that sets them. getControlCommand just returns the
 * result of the native lookup for a layout and control index.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.content.res.Resources;
import android.util.Log;

import com.android.vending.licensing.R;

public class SBControlInfo {
    private String _controlID;
    private int _keyCode;
    private String _controlType;
    private int _controlFlags;
    private String _controlText;

    /**
     * Positions are the control's centre. SBControlViewGroup and SBControlCommand subtract half
     * the width and height to get its top-left corner.
     */
    private int _xPosition;
    private int _yPosition;
    private int _width;
    private int _height;
    private String _backGroundResourceID = null;
    private String _foreGroundResourceID = null;
    private String _controlName = null;
    private Resources _resources;

    public SBControlInfo(Resources res) {
        super();
        _resources = res;
    }

    public String getID() {
        return _controlID;
    }

    public int getKeyCode() {
        return _keyCode;
    }

    public String getType() {
        return _controlType;
    }

    public int getFlags() {
        return _controlFlags;
    }

    public String getText() {
        return _controlText;
    }

    public int getXPosition() {
        return _xPosition;
    }

    public int getYPosition() {
        return _yPosition;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public String getBackgroundAssetId() {
        return _backGroundResourceID;
    }

    public String getForegroundAssetId() {
        return _foreGroundResourceID;
    }

    public String getControlName() {
        return _controlName;
    }

    public void PopulateFields(String a_controlName, String a_szID, String a_szType, String a_szText,
            String a_szBackGroundID, String a_szForeGroundID, int a_Flags, int a_XPosition, int a_YPosition,
            int a_Width, int a_Height, int a_KeyCode) {
        _controlName = a_controlName;
        _controlID = a_szID;
        _controlType = a_szType;
        _controlFlags = a_Flags;
        _controlText = a_szText;
        _xPosition = a_XPosition;
        _yPosition = a_YPosition;
        _width = a_Width;
        _height = a_Height;
        _keyCode = a_KeyCode;
        _backGroundResourceID = a_szBackGroundID;
        _foreGroundResourceID = a_szForeGroundID;
        // For key code -1, the given name is replaced by a localized string when the ID contains
        // volume.up, volume.down or volume.mute. These are checked in that order, so the first
        // match wins. Other IDs keep the given name, and a null ID with key code -1 throws.
        if (-1 == a_KeyCode) {
            if (a_szID.contains("volume.up")) {
                _controlName = _resources.getString(R.string.volume_up);
            } else if (a_szID.contains("volume.down")) {
                _controlName = _resources.getString(R.string.volume_down);
            } else if (a_szID.contains("volume.mute")) {
                _controlName = _resources.getString(R.string.mute);
            }
        }
        Log.d("controlinfo", "_width = " + _width + " _xPosition = " + _xPosition);
    }

    public boolean getControlCommand(int nLayoutIndex, int nControlIndex) {
        // Returns only the native call's result. Callers then read the fields, which hold whatever
        // PopulateFields last stored.
        return JNIControlCommandAt(nLayoutIndex, nControlIndex);
    }

    public native boolean JNIControlCommandAt(int layoutIndex, int conrolIndex);

}

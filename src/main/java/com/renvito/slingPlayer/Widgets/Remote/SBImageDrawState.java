/*
 * Holds one drawing state of a remote-control asset: which frame of the asset image to use, an x/y
 * position and an optional text colour parsed from a string. SBImageDrawStateMap keeps these
 * objects in slots indexed by the ERemoteImageState values.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.graphics.Color;

public class SBImageDrawState {

    /**
     * Each state's numeric value is used directly as an array slot in SBImageDrawStateMap, so the
     * values have to stay unique and within 0 to 6.
     */
    public enum ERemoteImageState
    {
        EImageState_Normal(0),
        EImageState_Normal_Hot(1),
        EImageState_Pressed(2),
        EImageState_Normal_Selected(3),
        EImageState_Normal_Selected_Hot(4),
        EImageState_Pressed_Selected(5),
        EImageStateDisabled(6);
        int m_value = 0;
        ERemoteImageState(int state)
        {
            m_value = state;
        }
        int getValue()
        {
            return m_value;
        }
    };

    private int _imageIndex;
    private int _xPosition;
    private int _yPosition;
    private int _iColor;
    public SBImageDrawState(int index, int xPos, int yPos)
    {
        _imageIndex = -1;
        _xPosition  = 0;
        _yPosition  = 0;
        _iColor     = 0;
        _imageIndex = index;
        _xPosition  = xPos;
        _yPosition  = yPos;
    }

    public SBImageDrawState(String color, int index, int xPos, int yPos)
    {
        _imageIndex = -1;
        _xPosition  = 0;
        _yPosition  = 0;
        _iColor     = 0;
        _imageIndex = index;
        _xPosition  = xPos;
        _yPosition  = yPos;
        if (color != null)
        {
           // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal forms. Any
           // parse failure is swallowed, and the colour stays 0.
           try
           {
              // convert the ueColor into a int
              _iColor = reverseColor(Integer.decode(color));
           }
           catch(Throwable t)
           {
               
           }
        }
    }
    /**
     * Swaps the red and blue channels. Color.rgb makes the result fully opaque, so any alpha in
     * the input is dropped; for example 0x112233 becomes 0xFF332211.
     */
    private int reverseColor(int color)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(blue, green, red);
    }

    public void setImageIndex(int index) {
        _imageIndex = index;
    }
    public int getImageIndex() {
        return _imageIndex;
    }
    public int getXPosition() {
        return _xPosition;
    }
    public int getYPosition() {
        return _yPosition;
    }
    public int getColor(){
        return _iColor;
    }

}

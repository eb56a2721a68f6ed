/*
 * Collects the per-state drawing info of one asset into a fixed array of seven slots, one per
 * ERemoteImageState value. loadStateMap has to run before getState. It clears every slot, asks
 * native code through JNILoadState for each state of a layout, control and asset position, and
 * keeps the non-null results. getState then returns the slot for a state, or null when nothing was
 * loaded for it.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.util.Log;

public class SBImageDrawStateMap {

    private final static String TAG = "SMDrawStateMap";

    private String _stateMapID;
    private int _imageCount;
    private SBImageDrawState[] _drawStates;
    /**
     * Seven matches the number of ERemoteImageState values, whose getValue results index this
     * array.
     */
    private final static int MAX_STATE_COUNT = 7;

    public SBImageDrawStateMap(String strStateID, int a_imageCount)
    {
        _stateMapID = strStateID;
        // The image count is stored as given. Here it only bounds the debug log loop, while the
        // loader treats 1 or -1 as a single-image asset.
        _imageCount = a_imageCount;
        _drawStates = new SBImageDrawState[MAX_STATE_COUNT];
    }

    public String getStateMapID() {
        return _stateMapID;
    }

    public int getImageCount() {
        return _imageCount;
    }

    public void loadStateMap(int layout_index, int a_ControlIndex, int a_assetPosition) {
        // Clearing first means a reload never keeps a state from an earlier call when native code
        // now returns null for it.
        for(int index = 0;index < MAX_STATE_COUNT;index++) {
            _drawStates[index] = null;
        }
        SBImageDrawState drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageState_Normal.getValue());
        if(drawState != null) {
            _drawStates[SBImageDrawState.ERemoteImageState.EImageState_Normal.getValue()] = drawState;
        }
        drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageState_Pressed.getValue());
        if(drawState != null) {
            _drawStates[SBImageDrawState.ERemoteImageState.EImageState_Pressed.getValue()] = drawState;
        }
        drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageStateDisabled.getValue());
        if(drawState != null) {
            _drawStates[SBImageDrawState.ERemoteImageState.EImageStateDisabled.getValue()] = drawState;
        }
        drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageState_Normal_Hot.getValue());
        if(drawState != null) {
            _drawStates[SBImageDrawState.ERemoteImageState.EImageState_Normal_Hot.getValue()] = drawState;
        }

        // Pressed-selected is requested only when a normal-selected state exists, so slot 5 can be
        // filled only alongside slot 3. Slot 4, Normal_Selected_Hot, is never requested here and
        // stays null.
        drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageState_Normal_Selected.getValue());
        if(drawState != null) {
            _drawStates[SBImageDrawState.ERemoteImageState.EImageState_Normal_Selected.getValue()] = drawState;
            //Load selected state
            drawState = loadState(layout_index, a_ControlIndex, a_assetPosition, SBImageDrawState.ERemoteImageState.EImageState_Pressed_Selected.getValue());
            if(drawState != null) {
                _drawStates[SBImageDrawState.ERemoteImageState.EImageState_Pressed_Selected.getValue()] = drawState;
            }
        }

        for(int i = 0;i < _imageCount; ++i)
        {
            if(_drawStates[i] != null) {
                Log.d(TAG, "_drawStates at "+i+" --> "+
                    _drawStates[i].getImageIndex());
            }
        }
    }

    public SBImageDrawState getState(SBImageDrawState.ERemoteImageState aState) {
        // The argument is the enum itself, so the index is always within 0 to 6.
        SBImageDrawState drawstate = _drawStates[aState.getValue()];
        if (drawstate == null) {
            Log.d(TAG, "State Not Present...Returning null");
            drawstate = null;
        }
        return drawstate;
    }

    private SBImageDrawState loadState(int layout_index, int control_index, int asset_position, int i)
    {
        return JNILoadState(layout_index, control_index, asset_position, i);
    }
    /**
     * Implemented in native code. The last argument is the state's numeric value, and a null
     * result leaves that slot empty.
     */
    public native SBImageDrawState JNILoadState(int layout_index, int control_index, int asset_position, int i);

}

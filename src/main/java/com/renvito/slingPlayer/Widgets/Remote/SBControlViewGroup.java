/*
 * Groups remote controls that share one frame on screen and dispatches touches among them.
 * createControlViewGroup reuses the most recently created group, kept in a static field, while the
 * next control's top-left corner matches that group's frame. Otherwise it creates a new frame and
 * adds it to the parent. onTouch hit-tests a DOWN against each control's background loader and
 * sends the rest of the gesture to the control that took it, turning an unhandled UP into a click.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SBControlViewGroup implements View.OnTouchListener {
    private static final String TAG = "SBControlViewGroup";

    private static SBControlViewGroup _lastAddedViewGroup = null;

    private FrameLayout _controlFrameLayout = null;

    ArrayList<SBControlCommand> _controls = new ArrayList<SBControlCommand>();

    public SBControlViewGroup(SBControlInfo controlInfo, Context context) {
        _controlFrameLayout = new FrameLayout(context);
        int nWidth = controlInfo.getWidth();
        int nHeight = controlInfo.getHeight();
        // Only a positive width and height give the frame layout params and a touch listener. For
        // example, centre (100, 60) with size 40 by 20 puts the top-left corner at (80, 50).
        if (nWidth > 0 && nHeight > 0) {
            FrameLayout.LayoutParams prms =
                    new FrameLayout.LayoutParams(nWidth, nHeight);
            int nLeftXCoord = controlInfo.getXPosition() - controlInfo.getWidth() / 2;
            int nTopYCoord = controlInfo.getYPosition() - controlInfo.getHeight() / 2;
            prms.leftMargin = nLeftXCoord;
            prms.topMargin = nTopYCoord;
            _controlFrameLayout.setLayoutParams(prms);
            _controlFrameLayout.setOnTouchListener(this);
            Log.d(TAG, "SBControlViewGroup () ");
        }
    }

    public static SBControlViewGroup createControlViewGroup(Context context, SBControlInfo controlInfo,
            ViewGroup parentView) {
        SBControlViewGroup cntrlViewGroup = null;
        if (null == _lastAddedViewGroup) {
            cntrlViewGroup = createViewGroup(context, controlInfo, parentView);
        } else {
            cntrlViewGroup = _lastAddedViewGroup;
            int nWidth = controlInfo.getWidth();
            int nHeight = controlInfo.getHeight();
            int nLeftXCoord = controlInfo.getXPosition() - nWidth / 2;
            int nTopYCoord = controlInfo.getYPosition() - nHeight / 2;
            FrameLayout cntrlViewFrameLayout = cntrlViewGroup.getFrameLayout();
            FrameLayout.LayoutParams prms =
                    (FrameLayout.LayoutParams) cntrlViewFrameLayout.getLayoutParams();
            // A frame without layout params, which comes from a control with no positive size, is
            // reused for the next control whatever its position.
            if (null != prms) {
                if (nLeftXCoord != prms.leftMargin || nTopYCoord != prms.topMargin) {
                    cntrlViewGroup = createViewGroup(context, controlInfo, parentView);
                }
            }
        }
        return cntrlViewGroup;
    }

    private static SBControlViewGroup createViewGroup(Context context, SBControlInfo controlInfo,
            ViewGroup parentView) {
        SBControlViewGroup cntrlViewGroup = new SBControlViewGroup(controlInfo, context);
        _lastAddedViewGroup = cntrlViewGroup;
        FrameLayout cntrlViewFrameLayout = cntrlViewGroup.getFrameLayout();
        parentView.addView(cntrlViewFrameLayout);

        return cntrlViewGroup;
    }

    /**
     * Clearing this stops the next control from joining a group created for an earlier parent
     * view.
     */
    public static void removeLastAddedViewGroup() {
        _lastAddedViewGroup = null;

    }

    public FrameLayout getFrameLayout() {
        return _controlFrameLayout;
    }

    public void addControl(SBControlCommand control) {
        _controls.add(control);
    }

    private SBControlCommand _lastDownReceivedControl;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int numOfChildren = _controls.size();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "NUMBER OF CONTROLS : " + numOfChildren);
            // topmost control first
            for (int index = numOfChildren - 1; index >= 0; index--)
            {
                SBControlCommand controlCmd = _controls.get(index);
                SBImageLoader imageLdr = controlCmd.getBackgroundLoader();

                if (imageLdr.contains(touchX, touchY)) {
                    _lastDownReceivedControl = controlCmd;
                    result = controlCmd.onTouch(v, event);
                    break;
                }
            }
        } else {
            // Later events go to the control that took the last DOWN, and true is returned for
            // every non-DOWN event whatever that control answered.
            if (null != _lastDownReceivedControl) {
                result = _lastDownReceivedControl.onTouch(v, event);
                if (action == MotionEvent.ACTION_UP) {
                    if (!result) {
                        _lastDownReceivedControl.controlClick();
                    }
                }
            }
            result = true;
        }

        return result;
    }
}

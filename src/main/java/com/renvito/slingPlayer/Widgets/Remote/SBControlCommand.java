/*
 * Represents one button of the on-screen remote. loadControl fills an SBControlInfo through native
 * code and builds foreground and background image loaders. addControl then places both image views
 * in a shared SBControlViewGroup frame, which routes touches back to onTouch. onTouch shows or
 * hides the name toast and passes events to the loaders and the skin engine, and controlClick
 * reports the control to the listener. loadControl must run before addControl or any touch.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvito.slingPlayer.Activities.SBStreamingScreen;

public class SBControlCommand implements View.OnTouchListener {

  // Private constants
  private static final String TAG = "SMControl";
  private IOnControlClickListener _controlClickListener;

  // Image loaders
  private SBImageLoader _backgroundLoader;
  private SBImageLoader _foregroundLoader;
  private View _backgroundImageView = null;
  private View _foregroundImageView = null;

  // Private members
  private Context _context;
  private int _layoutIndex;
  private boolean _controlEnabled = true;
  private SBControlInfo _controlInfo;
  private ControlNameView _controlToast;
  private SBSkinEngine _skinEngine;
  private View _scrollview;

  public SBControlCommand(Context context, int controlIndex, SBSkinEngine skinEngine,
      ControlNameView controlToast, View scrollview) {
    _controlInfo = new SBControlInfo(context.getResources());
    _context = context;
    _skinEngine = skinEngine;
    _controlToast = controlToast;
    _scrollview = scrollview;

  }

  public SBImageLoader getBackgroundLoader() {
    return _backgroundLoader;
  }

  public int getKeyCode() {
    return 0;
  }

  public String getKeyName() {
    return null;
  }

  public void setControlEnabled(boolean isEnabled) {
    _controlEnabled = isEnabled;
  }

  public boolean isControlEnabled() {
    return _controlEnabled;
  }

  public int getControlState() {
    return 0;
  }

  public float getCurrentScale() {
    return 1.0f;
  }

  public interface IOnControlClickListener {
    public void onControlClick(SBControlInfo controlInfo);
  }

  public void registerControlClickListener(IOnControlClickListener listener) {
    _controlClickListener = listener;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    handleTouchEvent(event);
    boolean isHandled = false;

    if (1 == event.getPointerCount() && 1 == event.getPointerId(0)) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        isHandled = true;
      } else
      {
        Log.d(TAG, "returning false.. all further events will be ignored");
        isHandled = false;
      }
    } else {
      if (_foregroundLoader != null) {
        _foregroundLoader.processTouchEvent(event);
      }
      if (_backgroundLoader != null) {
        _backgroundLoader.processTouchEvent(event);
      }
      ViewGroup parentView = (ViewGroup) v.getParent();
      isHandled = _skinEngine.HandleonTouchEvents(parentView, event);
    }
    return isHandled;
  }

  private void handleTouchEvent(MotionEvent event) {
    if (1 == event.getPointerCount() && 1 == event.getPointerId(0)) {
      _controlToast.hideView();
    } else {
      int toastHeight = _controlToast.getHeight();
      // The x position is the control's left edge plus the active region's left offset, scaled
      // about the pivot and shifted by the remote position. For example, x 100, width 40 and
      // region left 5 give 85. Pivot 50 gives 35, scale 2 gives 70, and remote position 10 gives
      // 10 + 50 + 70 = 130.
      int xCoord =
          _controlInfo.getXPosition() - _controlInfo.getWidth() / 2
              + _backgroundLoader.getActiveRegionRectLeft();
      xCoord -= _skinEngine._pivotX;
      xCoord =
          (int) (SBStreamingScreen._remotePosition + _skinEngine._pivotX + (xCoord * _scrollview
              .getScaleX()));
      int yCoord =
          _layoutIndex * _skinEngine._remoteHeight + _controlInfo.getYPosition()
              - _controlInfo.getHeight() / 2;
      yCoord += _backgroundLoader.getActiveRegionRectTop();
      yCoord -= _scrollview.getScrollY();
      // If centring the toast on the control's top would put it above zero, it is moved down by a
      // full toast height instead. For layout 1, layout height 500, y 60, height 20, no region
      // offset or scroll and toast height 40, yCoord 550 becomes 530.
      if (yCoord - toastHeight / 2 < 0)
        yCoord += toastHeight;
      else
        yCoord -= toastHeight / 2;

      int action = event.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Only y is scaled here, because x already includes the horizontal scale.
        _controlToast.showText(_controlInfo.getControlName(), xCoord,
            yCoord * _scrollview.getScaleY());
        break;
      case MotionEvent.ACTION_POINTER_1_DOWN:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        _controlToast.hideView();
        break;
      }
    }
  }

  public void controlClick() {
    // Controls whose flags equal 10 never notify. Otherwise a listener must have been registered,
    // because it is called without a null check.
    if (_controlInfo.getFlags() != 10) {
      _controlClickListener.onControlClick(_controlInfo);
    }
  }

  public void loadControl(int nLayoutIndex, int nControlIndex) {
    _layoutIndex = nLayoutIndex;
    _controlInfo.getControlCommand(nLayoutIndex, nControlIndex);

    boolean foregroundHasSelectedState = false;

    _foregroundLoader =
        new SBImageLoader(_context, _skinEngine, nLayoutIndex, nControlIndex, _controlInfo, SBImageLoader.ASSET_FOREGROUND);
    if (_foregroundLoader != null) {
      _foregroundImageView = _foregroundLoader.getAssetView();
      foregroundHasSelectedState = _foregroundLoader._hasSelectedState;
    }
    _backgroundLoader =
        new SBImageLoader(_context, _skinEngine, nLayoutIndex, nControlIndex, _controlInfo, SBImageLoader.ASSET_BACKGROUND);
    if (_backgroundLoader != null) {
      _backgroundImageView = _backgroundLoader.getAssetView();
      // The background is built after the foreground so it can take the foreground's
      // selected-state flag, which leaves both layers with the same value.
      _backgroundLoader._hasSelectedState = foregroundHasSelectedState;
    }
  }

  public void addControl(ViewGroup parentView) {
    if (null != parentView) {
      SBControlViewGroup controlViewGroup =
          SBControlViewGroup.createControlViewGroup(_context, _controlInfo, parentView);
      controlViewGroup.addControl(this);
      FrameLayout containerFrameLayout = controlViewGroup.getFrameLayout();
      if (null != containerFrameLayout) {
        boolean isEnabled = true;

        // Controls with key code -1 get disabled image views unless their ID contains
        // "id.control".
        if (-1 == _controlInfo.getKeyCode() && !_controlInfo.getID().contains("id.control")) {
          isEnabled = false;
        }
        // The background is added before the foreground, so the FrameLayout draws the foreground
        // on top.
        if (null != _backgroundImageView) {
          _backgroundImageView.setEnabled(isEnabled);
          containerFrameLayout.addView(_backgroundImageView);
        }
        if (null != _foregroundImageView) {
          _foregroundImageView.setEnabled(isEnabled);
          containerFrameLayout.addView(_foregroundImageView);
        }
      }
    }
  }

  public int getLayoutIndex() {
    return _layoutIndex;
  }

}

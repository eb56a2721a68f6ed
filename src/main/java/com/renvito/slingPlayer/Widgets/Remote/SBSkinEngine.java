package com.renvito.slingPlayer.Widgets.Remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.Activities.SBStreamingScreen;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the skinned remote: one page per skin layout, each showing its background image with its
 * controls on it. Controls are loaded on a worker thread and added to the pages on the UI thread.
 * A long press on the background starts dragging the remote, and two fingers on a control scale it.
 */
public class SBSkinEngine {
    private static final String TAG = "SBSkinEngine";
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1.0f;

    /**
     * Size of one layout page, taken from its background image. Layout i sits at i * _remoteHeight.
     */
    public int _remoteWidth;
    public int _remoteHeight;
    public int _pivotX;
    public HashMap<String, SBAssetState> _imageStatesCache = new HashMap<String, SBAssetState>();
    public HashMap<String, Region> _imageRegionCache = new HashMap<String, Region>();

    private View _scrollView;
    private ViewGroup _frameContainer;
    private ControlNameView _controlToast;
    private SBControlCommand.IOnControlClickListener _controlClickListener;

    // Filled by the loading thread and emptied by addControlsToRemote, both under _loadedControls.
    private ArrayList<Bitmap> _layoutBackgrounds = new ArrayList<Bitmap>();
    private ArrayList<SBControlCommand> _loadedControls = new ArrayList<SBControlCommand>();
    private volatile boolean _isLoading = false;

    private float _scale = MAX_SCALE;
    private float _pinchScale;
    private float _pinchDistance = 0;

    public View createView(Context context) {
        resetRemote(context);
        View remoteView = LayoutInflater.from(context).inflate(R.layout.skinremoteview, null);
        _scrollView = remoteView.findViewById(R.id.myscrollview);
        _frameContainer = (ViewGroup) remoteView.findViewById(R.id.frame_container);
        _frameContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The streaming screen's drag listener moves the remote to the drop point.
                return v.startDrag(null, new View.DragShadowBuilder(v), null, 0);
            }
        });
        _controlToast = new ControlNameView(context);
        // The first layout's background gives the remote its size before the controls load.
        getLayoutBackground(0);
        return remoteView;
    }

    private Bitmap getLayoutBackground(int layoutIndex) {
        PlayerEngine engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        SBAssetInfo background = engine.GetLayoutSkinBackGround(layoutIndex);
        Bitmap bitmap = BitmapFactory.decodeFile(background.getFileName());
        _remoteWidth = bitmap.getWidth();
        _remoteHeight = bitmap.getHeight();
        return bitmap;
    }

    public void registerOnControlClickListener(SBControlCommand.IOnControlClickListener listener) {
        _controlClickListener = listener;
    }

    /**
     * Runs on a worker thread. Each loaded control is handed to the UI thread with an
     * ADD_REMOTE_CONTROL message. Without a remote view there is nothing to load.
     */
    public void loadRemote(Context context, Handler handler) {
        if (_frameContainer == null) {
            return;
        }
        _isLoading = true;
        handler.sendEmptyMessage(SBStreamingScreen.ADD_REMOTE_CONTROLS_STARTED);
        PlayerEngine engine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
        int layoutCount = engine.GetRemoteLayoutCount();
        SBLogger.LOGString(TAG, "loadRemote layouts = " + layoutCount);
        for (int layoutIndex = 0; layoutIndex < layoutCount; layoutIndex++) {
            Bitmap background = getLayoutBackground(layoutIndex);
            synchronized (_loadedControls) {
                _layoutBackgrounds.add(background);
            }
            int controlCount = engine.GetLayoutSkinControlCount(layoutIndex);
            for (int controlIndex = 0; controlIndex < controlCount; controlIndex++) {
                SBControlCommand control = new SBControlCommand(context, controlIndex, this,
                        _controlToast, _scrollView);
                control.registerControlClickListener(_controlClickListener);
                control.loadControl(layoutIndex, controlIndex);
                synchronized (_loadedControls) {
                    _loadedControls.add(control);
                }
                handler.sendEmptyMessage(SBStreamingScreen.ADD_REMOTE_CONTROL);
            }
        }
        _isLoading = false;
        handler.sendEmptyMessage(SBStreamingScreen.ADD_REMOTE_CONTROLS_COMPLETE);
    }

    /**
     * Adds the controls loaded so far, each to the page of its layout. Pages are made as their
     * first control arrives.
     */
    public void addControlsToRemote(Context context) {
        synchronized (_loadedControls) {
            for (SBControlCommand control : _loadedControls) {
                int layoutIndex = control.getLayoutIndex();
                while (_frameContainer.getChildCount() <= layoutIndex) {
                    FrameLayout page = new FrameLayout(context);
                    page.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                            _layoutBackgrounds.get(_frameContainer.getChildCount())));
                    _frameContainer.addView(page,
                            new LinearLayout.LayoutParams(_remoteWidth, _remoteHeight));
                    SBControlViewGroup.removeLastAddedViewGroup();
                }
                control.addControl((ViewGroup) _frameContainer.getChildAt(layoutIndex));
            }
            _loadedControls.clear();
        }
    }

    /**
     * Drops the controls, pages and cached images, so the next loadRemote reads the skin again.
     */
    public void resetRemote(Context context) {
        synchronized (_loadedControls) {
            _loadedControls.clear();
            _layoutBackgrounds.clear();
        }
        _imageStatesCache.clear();
        _imageRegionCache.clear();
        SBAssetInfo.clearSprDirectoryPath();
        SBAssetInfo.clearDrawStateMap();
        SBControlViewGroup.removeLastAddedViewGroup();
        if (_frameContainer != null) {
            _frameContainer.removeAllViews();
        }
    }

    /**
     * Loading lasts until the last loaded control has been added to the remote.
     */
    public boolean isRemoteLoading() {
        synchronized (_loadedControls) {
            return _isLoading || !_loadedControls.isEmpty();
        }
    }

    public void setPivotX(int pivotX) {
        _pivotX = pivotX;
        _scrollView.setPivotX(pivotX);
        _scrollView.setPivotY(0);
    }

    /**
     * The remote grows from its pivot to its scale once its controls are in.
     */
    public void applyInitialScale() {
        _scrollView.setScaleX(0);
        _scrollView.setScaleY(0);
        _scrollView.animate().scaleX(_scale).scaleY(_scale);
    }

    public void applyLastScale() {
        _scrollView.setScaleX(_scale);
        _scrollView.setScaleY(_scale);
    }

    /**
     * Gets a control's touches after the control has. A second finger starts a pinch that scales
     * the remote around its pivot, and the scroll view may not take those moves. Returns false
     * only for the release of a plain tap, which the control then reports as a click.
     */
    public boolean HandleonTouchEvents(ViewGroup parent, MotionEvent event) {
        boolean isHandled = true;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            _pinchDistance = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            parent.requestDisallowInterceptTouchEvent(true);
            _pinchDistance = getPointerDistance(event);
            _pinchScale = _scale;
            break;
        case MotionEvent.ACTION_MOVE:
            if (_pinchDistance > 0 && event.getPointerCount() > 1) {
                _scale = _pinchScale * getPointerDistance(event) / _pinchDistance;
                _scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, _scale));
                applyLastScale();
            }
            break;
        case MotionEvent.ACTION_UP:
            isHandled = _pinchDistance > 0;
            break;
        }
        return isHandled;
    }

    private float getPointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void cleanUp() {
        resetRemote(null);
        _scrollView = null;
        _frameContainer = null;
        _controlToast = null;
        _controlClickListener = null;
    }
}

/*
 * Builds the Android view for one asset of a remote-control button and drives its touch feedback.
 * getAssetView chooses by asset type. Image assets are decoded from file, cut into per-state
 * frames, wrapped into a state drawable and cached per asset id in the shared SBSkinEngine.
 * Background images also get a hit region from their non-blank pixels scaled to the control size,
 * cached per id and size. Text assets become a TextView whose colour follows pressed and enabled
 * state. processTouchEvent and contains work on what getAssetView leaves in _assetView and
 * _scaledActiveRegion, so getAssetView has to run first.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SBImageLoader {
    private static final String TAG = "AssetLoader";
    /**
     * A pixel counts as blank only when its ARGB value equals 0 exactly (fully transparent black).
     * Any other value, even another fully transparent colour, becomes part of the hit region.
     */
    private static final int BLANK = 0;
    public static final int ASSET_BACKGROUND = 0;
    public static final int ASSET_FOREGROUND = 1;

    private SBAssetInfo _assetInfo;

    private Context _context;
    private int _controlIndex;
    private int _layoutIndex;
    private int _assetPosition;
    private SBControlInfo _controlInfo;
    private View _assetView;
    /**
     * Set from the cached asset state in getAssetImageView. processTouchEvent toggles selection
     * only while this is true.
     */
    public boolean _hasSelectedState;

    private SBSkinEngine _skinEngine;
    /**
     * Hit region in control-sized coordinates. It is null until a background image view is built,
     * and stays null for text assets and for foreground assets with nothing cached under their
     * key.
     */
    private Region _scaledActiveRegion;


    /**
     * True only between an ACTION_DOWN handled here and the next up, cancel or pointer-up. An up
     * whose down this loader never saw therefore cannot change selection.
     */
    private boolean _eventStartedWithDownPress = false;

    /**
     * Android state sets use a negated attribute id to mean "this state must be absent", which is
     * how the arrays below say "not pressed" or "not selected".
     */
    public static final int STATE_ENABLED = android.R.attr.state_enabled;
    public static final int STATE_PRESSED = android.R.attr.state_pressed;
    public static final int STATE_SELECTED = android.R.attr.state_selected;

    public SBImageLoader(Context context, SBSkinEngine sbSkinEngine, int layout_index, int control_index, SBControlInfo info, int asset_position) {
        _assetInfo = null;
        _hasSelectedState = false;
        _eventStartedWithDownPress = false;

        _controlIndex = control_index;
        _layoutIndex  = layout_index;
        _controlInfo  = info;
        _assetInfo    = new SBAssetInfo();
        // Asset info is loaded at construction, before any view is built, for the given layout,
        // control and asset position.
        _assetInfo.loadAssetAt(layout_index, control_index, asset_position);
        _assetPosition = asset_position;
        _context       = context;
        _skinEngine    = sbSkinEngine;
    }

    public void processTouchEvent(MotionEvent event) {
        if (_assetView != null && event != null ) {
            int action = event.getActionMasked();
            // Pressed and selected are read before the switch changes them, so the up branch sees
            // the state the view had during the gesture.
            boolean wasPressed = _assetView.isPressed();
            boolean wasSelected = _assetView.isSelected();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    _eventStartedWithDownPress = true;
                    _assetView.setPressed(true);

                    break;
                case MotionEvent.ACTION_UP:
                    _assetView.setPressed(false);

                    //update selection
                    if (wasPressed && !wasSelected) {
                        if (_hasSelectedState && _eventStartedWithDownPress) {
                            _assetView.setSelected(true);
                        }
                        _eventStartedWithDownPress = false;
                    }
                    else if ( wasPressed && wasSelected)
                    {
                        if (_hasSelectedState && _eventStartedWithDownPress) {
                            _assetView.setSelected(false);
                        }
                        _eventStartedWithDownPress = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                // A cancel or a second finger lifting releases the press without touching
                // selection, and forgets the down so that a later up cannot toggle.
                case MotionEvent.ACTION_POINTER_UP:
                    _assetView.setPressed(false);
                    _eventStartedWithDownPress = false;
                    break;
            }
        }
        else {
            Log.d(TAG, "processTouchEvent null exception");
        }
    }

    private ImageView getAssetImageView() {

        String assetId = null;
        // Asset position 0 (ASSET_BACKGROUND) reads the background asset id; any other value reads
        // the foreground one.
        if (_assetPosition == ASSET_BACKGROUND) {
            assetId = _controlInfo.getBackgroundAssetId();
        }
        else {
            assetId = _controlInfo.getForegroundAssetId();
        }
        SBAssetState states;
        states = null;
        // States are cached per asset id, not per control, so controls that share an asset reuse
        // the same cropped bitmaps. Only a miss reads the state map and decodes the file.
        if(_skinEngine._imageStatesCache != null) {
            states = _skinEngine._imageStatesCache.get(assetId);
        }
        Log.d(TAG, "CONTROL : " + _controlInfo.getID() + " asset ID : " + assetId);

        if (states == null) {
            Log.d(TAG, "cache miss ---------->");
            SBImageDrawStateMap stateMap = _assetInfo.getImageStateMap(_layoutIndex, _controlIndex);


            String assetFileName = _assetInfo.getFileName();
            if(assetFileName == null) {
                 return null;
            }
            // A missing or undecodable file gives null here, and getAssetView then returns null
            // for this asset.
            Bitmap main_bitmap = BitmapFactory.decodeFile(assetFileName);

            if(main_bitmap == null) {
                return null;
            }
            else
            {
                // A single-image asset returns early, so nothing is cached and _hasSelectedState
                // keeps its previous value; a background still gets its hit region.
                if (stateMap.getImageCount() == 1 || stateMap.getImageCount() == -1)
                {
                    ImageView imageView = new ImageView(_context);
                    imageView.setImageBitmap(main_bitmap);
                    if (_assetPosition == ASSET_BACKGROUND)
                        getActiveRegion(main_bitmap);
                    return imageView;
                }
                else
                {
                    // The two lists are parallel: entry i of controlStates is the state set for
                    // entry i of stateBitmaps. Order is normal, pressed, selected,
                    // pressed-selected, disabled. Every set but the last requires enabled, so a
                    // disabled view can match only the final entry.
                    ArrayList<int[]> controlStates = new ArrayList<int[]>();
                    ArrayList<Bitmap> stateBitmaps = new ArrayList<Bitmap>();

                    // Add all the valid states of an assets to a list
                    SBImageDrawState draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Normal);
                    if (draw_state != null)
                    {
                        Bitmap drawable = getImageDrawable(main_bitmap, draw_state.getImageIndex());
                        controlStates.add(new int[] { -STATE_PRESSED, -STATE_SELECTED, STATE_ENABLED});
                        stateBitmaps.add(drawable);
                    }

                    draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Pressed);
                    if (draw_state != null)
                    {
                        Bitmap drawable = null;
                        // On the default remote, the pressed entry shows the Normal_Hot frame,
                        // when the asset has one, instead of the Pressed one.
                        if (SBAssetInfo.isDefaultRemote && stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Normal_Hot) != null)
                        {
                            draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Normal_Hot);
                        }
                        drawable = getImageDrawable(main_bitmap, draw_state.getImageIndex());
                        controlStates.add(new int[] { STATE_PRESSED, -STATE_SELECTED, STATE_ENABLED});
                        stateBitmaps.add(drawable);
                    }

                    // Becomes true only when both the normal-selected and pressed-selected frames
                    // exist. It is stored in the cache and later becomes _hasSelectedState, so a
                    // selected look with only one of the two frames never lets touches toggle
                    // selection.
                    boolean selected_state_images_available = false;
                    draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Normal_Selected);
                    if (draw_state != null)
                    {
                        Bitmap drawable = getImageDrawable(main_bitmap, draw_state.getImageIndex());
                        controlStates.add(new int[] { -STATE_PRESSED, STATE_SELECTED, STATE_ENABLED});
                        stateBitmaps.add(drawable);
                        //Load selected state
                        draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Pressed_Selected);
                        if (draw_state != null)
                        {
                            drawable = getImageDrawable(main_bitmap, draw_state.getImageIndex());
                            controlStates.add(new int[] { STATE_PRESSED, STATE_SELECTED, STATE_ENABLED});
                            stateBitmaps.add(drawable);

                            selected_state_images_available = true;
                        }
                    }
                    draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageStateDisabled);
                    if (draw_state != null)
                    {
                        Bitmap drawable = getImageDrawable(main_bitmap, draw_state.getImageIndex());
                        controlStates.add(new int[] { -STATE_ENABLED});
                        stateBitmaps.add(drawable);
                    }
                    // The cached entry holds the cropped frames, not the full image, so later hits
                    // never decode the file again.
                    states = new SBAssetState(controlStates, stateBitmaps);
                    states.setSelected(selected_state_images_available);

                    _skinEngine._imageStatesCache.put(assetId, states);

                }
            }
        }
        // The hit region is built from the bitmap scaled to the control, so its key includes the
        // size. For example, "play" at 80x40 gives "play80x40".
        String key = assetId + _controlInfo.getWidth() + "x" + _controlInfo.getHeight();
        _scaledActiveRegion = _skinEngine._imageRegionCache.get(key);
        if( _scaledActiveRegion == null && _assetPosition == ASSET_BACKGROUND) {
            // The first bitmap is the normal frame when that state exists, otherwise whichever
            // state was added first. An empty list returns null instead of building a view with no
            // drawable.
            int count = states._stateBitmaps.size();
            if(count <= 0) {
                return null;
            }
            Bitmap state = states._stateBitmaps.get(0);
            getActiveRegion(state);
            // Only background assets compute and cache a region; foreground assets just take
            // whatever is cached under the same key.
            _skinEngine._imageRegionCache.put(key, _scaledActiveRegion);
        }
        // Taken from the cached state, so a cache hit sets selection support the same way as the
        // miss that built the entry.
        _hasSelectedState = states.isSelectable();

        ImageView imageView = new ImageView(_context);
        //Add the margins if available
        if (_assetInfo.hasMargins())
        {
            int left   = _assetInfo.getLeftMargin();
            int top    = _assetInfo.getTopMargin();
            int right  = _assetInfo.getRightMargin();
            int bottom = _assetInfo.getBottomMargin();
            imageView.setPadding(left, top, right, bottom);
            imageView.setBackgroundDrawable(SBAssetState.obtainStatesDrawable(states));
        }
        else
        {
            imageView.setImageDrawable(SBAssetState.obtainStatesDrawable(states));
        }
        return imageView;
    }

    /**
     * Cuts frame bitmap_index out of a strip of equal frames laid side by side, or stacked when
     * the orientation is "vertical". Example: a 300x100 horizontal strip with 3 images gives
     * 100-pixel frames, and index 1 starts at x=100. An index past the end is clamped to the last
     * frame: index 5 gives x=500, and because 500+100 > 300, x becomes 200. Integer division drops
     * any remainder, so a 301-wide strip never uses its last column. Returns null for a null
     * bitmap, index -1 or an image count of 0.
     */
    private Bitmap getImageDrawable(Bitmap main_bitmap, int bitmap_index) {
        Bitmap croppedBitmap;
        if(main_bitmap == null)
        {
            Log.d(TAG, "Cannot crop. Bitmap is null");
            croppedBitmap = null;
        }
        else if(-1 == bitmap_index) {
            Log.d(TAG, "Invalid Index");
            croppedBitmap = null;
        }
        else
        {
            int bitmapWidth  = main_bitmap.getWidth();
            int bitmapHeight = main_bitmap.getHeight();
            // The frame count comes from the asset info, not from the state map's image count.
            int imageCount   = _assetInfo.getImageCount();
            if(imageCount == 0) {
                croppedBitmap = null;
            }
            else {
                String orientation = _assetInfo.getOrientation();
                int x = 0;
                int y = 0;
                int width = 0;
                int height = 0;
                if (orientation.equals("vertical")) {
                    x = 0;
                    width  = bitmapWidth;
                    height = bitmapHeight / imageCount;
                    y = bitmap_index * height;
                    if(y + height > bitmapHeight) {
                        Log.d(TAG, "Cannot crop image_height : "+bitmapHeight+ " crop_y "+ y);
                        Log.d(TAG, "Cannot crop bitmap_index : "+bitmap_index+ " state_count "+ imageCount);
                        y = (imageCount-1) * height;
                    }
                } else {
                    y = 0;
                    height = bitmapHeight;
                    width  = bitmapWidth / imageCount;
                    x = bitmap_index * width;
                    if(x + width > bitmapWidth) {
                        Log.d(TAG, "Cannot crop image_width : "+bitmapWidth+ " crop_x "+ x);
                        Log.d(TAG, "Cannot crop bitmap_index : "+bitmap_index+ " state_count "+ imageCount);
                        x = (imageCount-1) * width;
                    }
                }

                croppedBitmap = Bitmap.createBitmap(main_bitmap , x , y , width , height);
                if(croppedBitmap == null)
                {
                    Log.d(TAG, "Cannot crop. Bitmap is null");
                    croppedBitmap = null;
                }
            }
        }
        return croppedBitmap;
    }

    /**
     * Builds _scaledActiveRegion from the bitmap after scaling it to the control size. It adds a
     * one-pixel-high rectangle for each run of non-blank pixels on each row. Example: a 6-wide row
     * of blank, blank, A, B, blank, C adds [2,4) and [5,6). Scaling first puts the region in the
     * same control-sized coordinates that contains and the bounds getters use.
     */
    private void getActiveRegion(Bitmap unScaledBitmapState)
    {
        Bitmap buttonState = getScaledBitmap(unScaledBitmapState);
        if (buttonState != null)
        {
            _scaledActiveRegion = new Region();
            int bmWidth = buttonState.getWidth();
            int bmHeight = buttonState.getHeight();

            int rgbStrm[] = new int[bmWidth*bmHeight];
            buttonState.getPixels(rgbStrm, 0, bmWidth, 0, 0, bmWidth, bmHeight);
            _scaledActiveRegion.setEmpty();
            Rect scRegion = new Rect(0,0,0,0);

            for (int y=0; y < bmHeight; y++)
            {
                int x = 0;
                while(x < bmWidth)
                {
                    // Skip blank pixels on this scan line and save
                    // the X-coordinate of the first visible one
                    while (x < bmWidth)
                    {
                        if (!CompareColors(rgbStrm[y * bmWidth + x], BLANK))
                        {
                            break;
                        }
                        x++;
                    }

                    int x0 = x;

                    // Find the next blank pixel on this scan line
                    while (x < bmWidth)
                    {
                        if (CompareColors(rgbStrm[y * bmWidth + x], BLANK))
                        {
                            break;
                        }
                        x++;
                    }

                    //  If we found a visible pixel, add a rectangle into
                    //  the region
                    if (x0 < bmWidth)
                    {

                        scRegion.left = x0;
                        scRegion.top = y;
                        scRegion.right = x;
                        scRegion.bottom = scRegion.top + 1;

                        _scaledActiveRegion.union(scRegion);

                    }
                }
            }
        }
    }

    /**
     * Draws the bitmap into a new control-sized bitmap through a matrix that keeps the aspect
     * ratio and centres the result. Example: a 100x50 image in an 80x80 control is scaled by 0.8
     * to 80x40 and placed 20 pixels down, leaving the 20 rows above and below undrawn.
     */
    private Bitmap getScaledBitmap(Bitmap unScaledBitmapState) {

        int bitmapWidth = unScaledBitmapState.getWidth();
        int bitmapHeight = unScaledBitmapState.getHeight();
        int controlWidth = _controlInfo.getWidth();
        int controlHeight = _controlInfo.getHeight();

        RectF mTempSrc = new RectF();
        RectF mTempDst = new RectF();
        mTempSrc.set(0,0,bitmapWidth,bitmapHeight);
        mTempDst.set(0,0,controlWidth,controlHeight);
        Matrix mDrawMatrix = new Matrix();

        mDrawMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(controlWidth, controlHeight, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas();
        canvas.setBitmap(scaledBitmap);
        canvas.concat(mDrawMatrix);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        /* create a rect with the original size to be drawn */
        Rect srcR = new android.graphics.Rect(0, 0, bitmapWidth, bitmapHeight);
        RectF dstR = new RectF(0,0,bitmapWidth, bitmapHeight);

        canvas.drawBitmap(unScaledBitmapState,srcR,dstR,paint);



        return scaledBitmap;
    }

    private boolean CompareColors(int color1, int color2) {
        return (color1 == color2);
    }

    /**
     * Hit test in control-sized coordinates. No region means no hit, which covers text assets and
     * views not yet built. With margins, any point counts as a hit once a region exists.
     */
    public boolean contains(int x, int y) {
       if(_scaledActiveRegion == null) {
           return false;
       }
       if (_assetInfo.hasMargins() == true) {
           return true;
       }
       return _scaledActiveRegion.contains(x,y);
    }

    /**
     * Text colours come only from the Normal, Pressed and Disabled states, in that order; selected
     * states are ignored. Each colour is the state's parsed colour with red and blue swapped, or 0
     * when it had none. A null state map returns null and discards the TextView made above.
     */
    private TextView getAssetTextView()
    {
        TextView textView = new TextView(_context);
        textView.setTextSize(_assetInfo.getFontSize());

        SBImageDrawStateMap stateMap = _assetInfo.getImageStateMap(_layoutIndex, _controlIndex);
        if(stateMap != null) {

            ArrayList<Integer> colorList = new ArrayList<Integer>();
            ArrayList<int[]> statesList = new ArrayList<int[]>();

            SBImageDrawState draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Normal);
            if (draw_state != null)
            {
                colorList.add(draw_state.getColor());
                statesList.add(new int[] { -STATE_PRESSED, -STATE_SELECTED, STATE_ENABLED});
            }

            draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageState_Pressed);
            if (draw_state != null)
            {
                colorList.add(draw_state.getColor());
                statesList.add(new int[] { STATE_PRESSED, -STATE_SELECTED, STATE_ENABLED});
            }

            draw_state = stateMap.getState(SBImageDrawState.ERemoteImageState.EImageStateDisabled);
            if (draw_state != null)
            {
                colorList.add(draw_state.getColor());
                statesList.add(new int[] { -STATE_ENABLED});
            }

            // ColorStateList takes plain arrays, so the parallel lists are copied in order. The
            // first matching state set wins, so this order decides which colour shows.
            int[][] stateListArray = new int[statesList.size()][];
            for(int i=0;i<statesList.size();i++)
            {
                stateListArray[i] = statesList.get(i);
            }

            int[] colorListArray = new int[colorList.size()];

            for(int i=0;i<colorList.size();i++)
            {
                colorListArray[i] = colorList.get(i);
            }

            ColorStateList stateList = new ColorStateList(stateListArray, colorListArray);

            textView.setTextColor(stateList);

            textView.setText(_controlInfo.getText());

            // Any alignment other than "left" or "right" falls back to centre.
            String alignStr = _assetInfo.getAssetAlignment();
            if (alignStr.equals("center"))   {
                textView.setGravity(Gravity.CENTER);
            }
            else if (alignStr.equals("left"))
            {
                textView.setGravity(Gravity.LEFT);
            }
            else if (alignStr.equals("right"))
            {
                textView.setGravity(Gravity.RIGHT);
            }
            else
            {
                textView.setGravity(Gravity.CENTER);
            }
            return textView;
        }
        return null;
    }

    /**
     * Stores the result in _assetView, which processTouchEvent then drives. Any other asset type
     * leaves the previous view in place and returns it.
     */
    public View getAssetView() {
        if(_assetInfo.getAssetType().equals("image")) {
            _assetView = getAssetImageView();
        }
        else if(_assetInfo.getAssetType().equals("text")) {
            Log.d(TAG, "AssetType text");
            _assetView =  getAssetTextView();
        }
        return _assetView;
    }

    /**
     * Top edge of the hit region's bounding box, or 0 when there is no region. Example: if the
     * first non-blank row of the scaled image is 20, this returns 20.
     */
    public int getActiveRegionRectTop() {
       if(_scaledActiveRegion != null) {
           Rect rect = _scaledActiveRegion.getBounds();
           return rect.top;
       }
       else {
           return 0;
       }
    }

    /**
     * Left edge of the hit region's bounding box, or 0 when there is no region, read the same way
     * as the top.
     */
    public int getActiveRegionRectLeft() {
        if(_scaledActiveRegion != null) {
            Rect rect = _scaledActiveRegion.getBounds();
            return rect.left;
        }
        else {
            return 0;
        }
    }
}

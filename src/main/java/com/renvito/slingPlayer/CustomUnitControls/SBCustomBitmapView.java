/*
 * Sizes and positions decoded video frames on a GLSurfaceView and hands each frame to an
 * SBRenderer. Frames arrive through the static RenderFrame, which reaches the view held in
 * mInstance. UpdateFrameDetails (and, in Apple HTTP mode, SetHLSFrameDetails) record the source
 * size and aspect. GetFinalRect combines these with the canvas size and the display mode into a
 * centred destination rectangle, which applyZoom may enlarge. In TCP mode the picture is drawn by
 * OpenGL into that rectangle, while in Apple HTTP mode setHLSRect moves the whole view with layout
 * margins. Most state is static, so each new view replaces the previous one as mInstance.
 */
package com.renvito.slingPlayer.CustomUnitControls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvito.slingPlayer.Analytics.SlingAnalytics;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEngine;
import com.renvito.slingPlayer.SlingPlayerApplication;
import com.renvito.slingPlayer.Streaming.SBStreamingSession;
import com.renvito.slingPlayer.Streaming.SBStreamingSession.teStreamMode;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.nio.IntBuffer;

/* Custom Surface View for Drawing Bitmaps from Decoded Data */
public class SBCustomBitmapView extends GLSurfaceView implements SurfaceHolder.Callback {

	// Singleton instance
	private static SBCustomBitmapView mInstance = null;

    /**
     * Its flags are set in surfaceChanged, but the drawing shown here goes through SBRenderer
     * rather than through this paint.
     */
    private Paint mPaint = null;
	private SurfaceHolder mSurfaceHolder = null;
    
	/**
	 * Wraps the pixel array passed on the first frame after it was cleared; later frames reuse
	 * this buffer without rewrapping their array, until UpdateFrameDetails sets it back to null.
	 */
	private IntBuffer m_buffer = null;
	private ViewGroup mParentView = null;
	private SBRenderer mRenderer = null;
	/**
	 * True only while GLSurfaceView.surfaceCreated has been forwarded, so surfaceDestroyed
	 * forwards to the superclass only in that case.
	 */
	private boolean isOpenGlRendererEnabled = false;

	/**
	 * Letterbox or pillarbox rectangle that fits the chosen aspect into the canvas, before any
	 * zoom.
	 */
	Rect m_destRect    = new Rect(0,0,0,0);
	/**
	 * Copy of the previous m_destRect, kept to detect when the picture shrinks.
	 */
	Rect m_PrevDestRect    = new Rect(0,0,0,0);
	/**
	 * Part of the source frame to show; pillarbox mode crops its sides.
	 */
	Rect m_srcRect		= new Rect(0,0,0,0);
	/**
	 * Rectangle actually passed to the renderer: the same object as m_destRect when not zoomed, or
	 * a separate enlarged copy when zoomed.
	 */
	Rect _finalDestinationRect = new Rect(0,0,0,0);
	/**
	 * Growth per side as a percentage of the width or height: an 800-pixel-wide rectangle gains
	 * 132 pixels on each side.
	 */
	private static final float ZOOM_PERCENT = 16.5f;
	
	public static enum teDisplayMode {eStandard, ePillarBox, eLetterBox, eAutoMode, eFullscreen};
	public static enum teZoomMode { eZoomNone, eZoomWide};

	static int numberOfTimes = 0;
	/**
	 * Raised, with numberOfTimes reset to 0, whenever the picture gets smaller than the area it
	 * covered before.
	 */
	static Boolean mRefreshScreen = false;

	/**
	 * Zero until surfaceChanged runs in TCP mode; GetFinalRect falls back to the application's
	 * screen size while either value is zero.
	 */
	static int mCanvasWidth = 0;
	static int mCanvasHeight = 0;

	/**
	 * Source frame size and aspect, defaulting to 320x240 at 4:3 until frame details arrive.
	 */
	static int mWidth = 320;
	static int mHeight = 240;
	static int mAspectWidth = 4;
	static int mAspectHeight = 3;
	static Boolean mVideoLockPresent = true;
	
	private static teDisplayMode m_AspectRatio = teDisplayMode.eAutoMode;
	private static teZoomMode _zoomMode = teZoomMode.eZoomNone;

	/**
	 * Counts UpdateFrameDetails calls so that the first frame size is not reported as a resolution
	 * change.
	 */
	public static int updateFrameDetailsCount =  0;
	
	/**
	 * Registers the view as mInstance and as its own surface callback, then attaches an SBRenderer
	 * that is built around the current _finalDestinationRect.
	 */
	public SBCustomBitmapView(Context context) {
		
		super(context);
		SBLogger.LOGString("SBCustomBitmapView", "First Constructor");
	    
		mInstance = this;
		
		mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        
        /* Setup the Paint and the Renderer */
        mPaint = new Paint();
        mRenderer = new SBRenderer(_finalDestinationRect);
		setRenderer(mRenderer);
    	updateFrameDetailsCount = 0;
	}

	public SBCustomBitmapView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		SBLogger.LOGString("SBCustomBitmapView", "Second Constructor");
		

	    mInstance = this;
	    
	    mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);

        /* Setup the Paint and the Renderer */
        mPaint = new Paint();
        
        mRenderer = new SBRenderer(_finalDestinationRect);
		setRenderer(mRenderer);
    	updateFrameDetailsCount = 0;
	}

	/**
	 * Must be called before switchSurface, which removes this view from the parent and adds it
	 * back.
	 */
	public void setParentView(ViewGroup aParentView)
	{
		mParentView = aParentView;
	}
	
	/**
	 * Stores the mode even when no view exists; the rectangle is recomputed only if a view is
	 * registered, and the result is always 1.
	 */
	public static int SetDisplayMode(teDisplayMode aDisplayMode) {		
					
		m_AspectRatio = aDisplayMode;
		if (mInstance != null)
		GetFinalRect();
		
		return 1;
	}
		
	public static teDisplayMode GetDisplayMode() {			
		return m_AspectRatio;
	}
	
	/**
	 * Wide zoom enlarges m_destRect into a new rectangle. No zoom shares m_destRect itself and
	 * raises a refresh if it leaves canvas uncovered. Either way, the HLS layout margins follow.
	 */
	private static void applyZoom() {
		if(teZoomMode.eZoomWide == _zoomMode)
		{
			zoomFinalRect();			
		}else{
			// showing final destination	
			mInstance._finalDestinationRect = mInstance.m_destRect;
			refreshOnZoomOut();
		}
		setHLSRect();
	}
	
	/**
	 * Does nothing when no view is registered, so the mode is not stored for later.
	 */
	public static void setZoomMode(teZoomMode aZoomMode) {
		if (mInstance == null)
			return;
		_zoomMode = aZoomMode;				
		applyZoom();
		SBLogger.LOGString("SBCustomBitmapView", "SetZoom finalDestinationRect L "+mInstance._finalDestinationRect.left +" T " +mInstance._finalDestinationRect.top+" R " +mInstance._finalDestinationRect.right+" B "+mInstance._finalDestinationRect.bottom);
	}	
	
	/**
	 * Flips between no zoom and wide zoom and returns the new mode, or eZoomNone when no view
	 * exists.
	 */
	public static teZoomMode toggleZoomMode()
	{
		if (mInstance == null)
			return teZoomMode.eZoomNone;
		
		if(teZoomMode.eZoomNone == _zoomMode)
		{
			_zoomMode = teZoomMode.eZoomWide;			
		}else{
			_zoomMode = teZoomMode.eZoomNone;
		}
		applyZoom();
		SBLogger.LOGString("SBCustomBitmapView", "finalDestinationRect L "+mInstance._finalDestinationRect.left +" T " +mInstance._finalDestinationRect.top+" R " +mInstance._finalDestinationRect.right+" B "+mInstance._finalDestinationRect.bottom);
		
		return _zoomMode;
	}		
	
	/**
	 * Any mode other than auto becomes auto, and auto becomes letterbox, so repeated calls
	 * alternate between those two.
	 */
	public static teDisplayMode toggleAspectMode()
	{
		if (mInstance == null)
			return teDisplayMode.eAutoMode;
		
		if(teDisplayMode.eAutoMode == m_AspectRatio)
		{
			m_AspectRatio = teDisplayMode.eLetterBox;			
		}else{
			m_AspectRatio = teDisplayMode.eAutoMode;
		}
		
		SetDisplayMode(m_AspectRatio);
		
		 return m_AspectRatio;
	}		
	
	/**
	 * Works on a copy so that m_destRect keeps the unzoomed rectangle for later zoom-outs.
	 */
	private static void zoomFinalRect() {
		Rect destRect = new Rect();
		destRect.set(mInstance.m_destRect);
		// Negative insets grow the rectangle: for m_destRect 160,0,1120,720, deltaX is -158 and
		// deltaY is -118, giving 2,-118,1278,838.
		int deltaX = (int) (-((mInstance.m_destRect.right - mInstance.m_destRect.left) * ZOOM_PERCENT) / 100.0f);
		int deltaY = (int) (-((mInstance.m_destRect.bottom - mInstance.m_destRect.top) * ZOOM_PERCENT) / 100.0f);
		destRect.inset(deltaX, deltaY);
		mInstance._finalDestinationRect = destRect;;
	}
	
	/**
	 * A final rectangle narrower or shorter than the canvas leaves bars, so the refresh flag and
	 * counter are reset.
	 */
	private static void refreshOnZoomOut() {
		if(mInstance._finalDestinationRect.width() < mCanvasWidth || mInstance._finalDestinationRect.height() < mCanvasHeight)
		{
			mRefreshScreen = true;
			numberOfTimes = 0;
		}
	}
		
	/**
	 * Hands the renderer the current frame together with the latest destination and source
	 * rectangles, so a mode change takes effect on the next frame.
	 */
	protected void DrawBitmap(int[] pData, int size) {
			
		// Rewrapping only after UpdateFrameDetails clears the buffer keeps one IntBuffer per frame
		// size.
		if (m_buffer == null) {
			 m_buffer = IntBuffer.wrap(pData, 0, size);
		} 
		// copyPixelsFromBuffer moves the position, so every frame is read from the start again.
		m_buffer.rewind();
			
		mRenderer.UpdateBitmap(mVideoLockPresent, m_buffer, _finalDestinationRect, m_srcRect);
	}
	
	/**
	 * Any exception from drawing is swallowed, so a failed frame is dropped and the caller goes
	 * on.
	 */
	public static void RenderFrame(int[] pData, int size) {

		if (mInstance != null) {
			try {
			    mInstance.DrawBitmap(pData, size);
			}
		    catch (Exception e) {
		    }
		}
	}
	
	
	/**
	 * Only TCP mode forwards to GLSurfaceView and records the canvas size; in other modes the
	 * rectangle is recomputed with the previous canvas size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		 SBLogger.LOGString("SBCustomBitmapView", "SurfaceChanged ");
		 SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();
	     // SignalAudioWait runs inside this branch, so in other modes the audio player is not
	     // signalled from here.
	     if(teStreamMode.eStreamModeTCP == streamingSession.getStreamMode())
	     { 
	        	super.surfaceChanged(holder, format, width, height);
   	        
	        	mCanvasWidth = width;
	        	mCanvasHeight = height;
	        	
	        	mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG |  Paint.DITHER_FLAG);
	            
	        	// Signal the Audio Player that Canvas is ready.
	        	PlayerApp.SignalAudioWait();
	            
	            SBLogger.LOGString("SBCustomBitmapView", "Canvas Width  " +  mCanvasWidth);
	            SBLogger.LOGString("SBCustomBitmapView", "Canvas Height " +  mCanvasHeight);		            
	     }	
	     
         GetFinalRect();    
	}

	/**
	 * In TCP mode GL rendering starts on this surface; in every mode the streaming session is then
	 * given the holder.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		SBLogger.LOGString("SBCustomBitmapView", "SurfaceCreated");
		SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();
		if(teStreamMode.eStreamModeTCP == streamingSession.getStreamMode())
	    { 
			isOpenGlRendererEnabled = true;
			super.surfaceCreated(holder);
		}
		
		streamingSession.SurfaceCreated(holder);
	}
	
	/**
	 * Skips the superclass when its surfaceCreated was never called, keeping GLSurfaceView's
	 * create and destroy calls paired.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		SBLogger.LOGString("SBCustomBitmapView", "SurfaceDestroyed ");
		if(isOpenGlRendererEnabled)
		{
			isOpenGlRendererEnabled = false;
			super.surfaceDestroyed(holder);
		}	
	}

	/**
	 * Recomputes the rectangle and resets layout, then detaches and reattaches the view, which
	 * destroys its surface and creates a new one, running the surface callbacks again.
	 */
	public void switchSurface() {
		
		SBLogger.LOGString("SBCustomBitmapView", "switchSurface");
        GetFinalRect();	
        resetRect();
        // Reinserting at the same index keeps this view's stacking order among its siblings.
        int pos = mParentView.indexOfChild(this);
        mParentView.removeView(this);
        mParentView.addView(this, pos);
	}
	
    public static int GetSrcWidth()
    {
    	return mWidth;
    }
    
    public static int  GetSrcHeight()
    {
    	return mHeight;
    }
	
	/**
	 * Called with each new frame description: it counts resolution changes, stores the new size
	 * and aspect, resizes the renderer's bitmap and drops the wrapped pixel buffer before
	 * recomputing the rectangle.
	 */
	public static void UpdateFrameDetails(int width, int height, int aspectWidth, int aspectHeight, int aVideolock)
	{
		++updateFrameDetailsCount;
		// A change is counted only after the first call and only when video lock is 1, for example
		// 320x240 followed by 640x480.
		if(1 != updateFrameDetailsCount && 1 == aVideolock)
		{
			if(mWidth != width || mHeight != height)
			{
				SlingAnalytics.incrementVideoResolutionChangeCount();
			}
		}
		
		mWidth = width;
		mHeight = height;
		mAspectWidth = aspectWidth;
		mAspectHeight = aspectHeight;
		
		SBRenderer.NewBitmap(mWidth,mHeight);
		if(aVideolock == 1)
		{
			mVideoLockPresent = true;
		}else
		{
			mVideoLockPresent = false;
		}
		// Clearing the buffer makes DrawBitmap wrap the next frame's array with the new size.
		if (mInstance != null)
			mInstance.m_buffer = null; 
		
		GetFinalRect();  
	}
	
  /**
   * Overrides the stored frame details in Apple HTTP mode only, using the player engine's stream
   * flags and performance statistics.
   */
  private static void SetHLSFrameDetails()
  {
	  SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();
      if(teStreamMode.eStreamModeAppleHTTP == streamingSession.getStreamMode())
      {
    	  PlayerEngine playerEngine = SlingPlayerApplication.GetInstance().GetPlayerEngineInstance();
    	  mAspectWidth  = 4;
    	  mAspectHeight = 3;
    	  
    	  int details = playerEngine.GetHttpStreamDetails();
    	  // Read as SBHLSPlayer reads the details: 0x4 is 4:3 and comes first, 0x2 is 16:9.
    	  if((details & 0x4) == 0 && (details & 0x2) != 0)
    	  {
    		  mAspectWidth  = 16;
    		  mAspectHeight = 9;    		  
    	  }
    
    	  // Kept when the reported resolution code matches no case below.
    	  mWidth = 640;
    	  mHeight = 480;
    	  
    	  int abitrate[] = new int[2];
    	  int aFrameRate[] = new int[2];
    	  int aResolution[] = new int[2];
    	  
    	  playerEngine.GetHLSPerformanceStats(abitrate, aFrameRate, aResolution);
    	  
          // Only the first entry of the resolution array is read.
          switch(aResolution[0])
          {
            case PlayerEngine.SE_SBIL_VIDEO_256x192:
                {
                    mWidth = 256;
                    mHeight = 192;
                }
                break;
            case PlayerEngine.SE_SBIL_VIDEO_320x240:
                {
                    mWidth = 320;
                    mHeight = 240;            
                }
                break;
            case PlayerEngine.SE_SBIL_VIDEO_640x480:
                {
                    mWidth = 640;
                    mHeight = 480;
                }        
                break;
            case PlayerEngine.SE_SBIL_VIDEO_640x240:
                {
                    mWidth = 640;
                    mHeight = 240;
                }
            break;
            default:
            break;
            }  	  
      }
	  
  }	
  /**
   * Makes the view fill its RelativeLayout parent; in HLS mode setHLSRect then replaces the
   * margins.
   */
  private static void resetRect()
  {
      RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);    
      mInstance.setLayoutParams(lp);
		  
	  SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();		  
	  if(mInstance != null && teStreamMode.eStreamModeTCP == streamingSession.getStreamMode())
	  {
		  mInstance.requestLayout();
	  }else
	  {
		  setHLSRect();
	  }
  }
  
  /**
   * In Apple HTTP mode the view is positioned by margins rather than by drawing into a rectangle:
   * for 160,0,1120,720 on a 1280x720 canvas the margins are 160,0,160,0.
   */
  private static void setHLSRect()
  {	  
  		SBStreamingSession streamingSession = SBStreamingSession.GetStreamingSessionInstance();
  		if(mInstance != null && teStreamMode.eStreamModeAppleHTTP == streamingSession.getStreamMode())
 		{
  			int right;
  			int bottom;
  			int deltaX;
  			int deltaY;
  			
  			// Assumes the view's layout params are RelativeLayout params, as resetRect sets them.
  			if(_zoomMode == teZoomMode.eZoomNone)
  			{
  				right = mCanvasWidth - mInstance._finalDestinationRect.right;
  				bottom = mCanvasHeight - mInstance._finalDestinationRect.bottom;
  				RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams)mInstance.getLayoutParams();
  				lp.setMargins(mInstance._finalDestinationRect.left, mInstance._finalDestinationRect.top , right, bottom);
  			}
  			else
  			{
  				// Negative margins of 16.5% of the current final rectangle push the view past its
  				// parent on every side.
  				deltaX = (int) (-(mInstance._finalDestinationRect.width() * ZOOM_PERCENT) / 100.0f);
  				deltaY = (int) (-(mInstance._finalDestinationRect.height() * ZOOM_PERCENT) / 100.0f);
  				RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams)mInstance.getLayoutParams();
  				lp.setMargins(deltaX, deltaY , deltaX, deltaY);
  			}
  			
  			mInstance.requestLayout();
  		}
  	  
  }
  
  /**
   * Builds m_srcRect and m_destRect from the display mode, then applies zoom. In auto mode at 4:3
   * on a 1280x720 canvas, 1.33 is below 1.78, so the height sets the scale: 960x720 placed at
   * 160,0,1120,720.
   */
  public static void GetFinalRect() {
	  
	  if (mInstance == null)
		  return;
	  
	    SetHLSFrameDetails();
	  
	  	int input_width = 0;
	    int input_height = 0;
	    
	    // Falls back to the screen size, because dividing by a zero height would break the output
	    // aspect.
	    if(mCanvasHeight == 0 || mCanvasWidth == 0)
	    {
	    	mCanvasWidth  = SlingPlayerApplication._ScreenWidth;	
	    	mCanvasHeight = SlingPlayerApplication._ScreenHeight;	    
	    }
	    
        // Defaults to the whole frame; only pillarbox narrows it.
        mInstance.m_srcRect.left =  0;
        mInstance.m_srcRect.top  =  0;
        mInstance.m_srcRect.right =  mWidth;
        mInstance.m_srcRect.bottom =  mHeight;
	    
        
        SBLogger.LOGString("SBCustomBitmapView", "SRC Width " +  mWidth);
        SBLogger.LOGString("SBCustomBitmapView", "SRC Height " +  mHeight);
        
		
		switch(m_AspectRatio) {
			case eStandard:
				input_width = 4;
				input_height = 3;	
		           SBLogger.LOGString("SBCustomBitmapView", "Standard");
				break;
			case ePillarBox:
				input_width = 4;
				input_height = 3;
				
				// Crops an eighth from each side: for a width of 640 the margin is 80, keeping 80
				// to 560.
				int margin = (mWidth/16)*2; // it is 1/8th  of mWidth
				mInstance.m_srcRect.left =  margin;
		        mInstance.m_srcRect.top  =  0;
		        mInstance.m_srcRect.right =  mWidth - margin;
		        mInstance.m_srcRect.bottom =  mHeight;
   
		        SBLogger.LOGString("SBCustomBitmapView", "PillarBox ");
				
				break;
			case eLetterBox:
				input_width = 16;
				input_height = 9;
				 SBLogger.LOGString("SBCustomBitmapView", "LetterBox ");
				break;
			case eAutoMode:
				input_width = mAspectWidth;
				input_height = mAspectHeight;	
				 SBLogger.LOGString("SBCustomBitmapView", "Auto ");
				break;
			// Fills the canvas and returns early, leaving _finalDestinationRect and zoom
			// unchanged, with no shrink check.
			case eFullscreen:
				mInstance.m_destRect.left =  0;
				mInstance.m_destRect.top =  0;
				mInstance.m_destRect.right =  mCanvasWidth;
				mInstance.m_destRect.bottom =  mCanvasHeight;
				mInstance.m_PrevDestRect.bottom = mInstance.m_destRect.bottom;
				mInstance.m_PrevDestRect.top = mInstance.m_destRect.top;
				mInstance.m_PrevDestRect.right = mInstance.m_destRect.right;
				mInstance.m_PrevDestRect.left = mInstance.m_destRect.left;            
				return;
			default:
				 	SBLogger.LOGString("SBCustomBitmapView", "Wrong Aspect ");
				break;
		}

		float input_aspect = (float)input_width/(float)input_height;
		float output_aspect = (float)mCanvasWidth/(float)mCanvasHeight;

		SBLogger.LOGString("SBCustomBitmapView", "mCanvasWidth " + mCanvasWidth);
		SBLogger.LOGString("SBCustomBitmapView", "mCanvasHeight " + mCanvasHeight);
		SBLogger.LOGString("SBCustomBitmapView", "Input width " + input_width);
		SBLogger.LOGString("SBCustomBitmapView", "Input height " + input_height);
		SBLogger.LOGString("SBCustomBitmapView", "input_aspect " + input_aspect + "output_aspect " + output_aspect);
		
		int destWidth;
		int destHeight;
		
		// An equal aspect takes the width branch, giving an exact fit with no bars.
		if (input_aspect >= output_aspect) {
			// scale by width
			destWidth = mCanvasWidth;
			destHeight = (mCanvasWidth * input_height) / input_width;
		} else {
			// scale by height
			destHeight = mCanvasHeight;			
			destWidth = (mCanvasHeight * input_width) / input_height;		
		}	
		
		// Integer halving centres the picture; an odd leftover pixel goes to the right or bottom.
		mInstance.m_destRect.left =  (mCanvasWidth - destWidth) / 2;
		mInstance.m_destRect.top =  (mCanvasHeight - destHeight) / 2;
		mInstance.m_destRect.right =   mInstance.m_destRect.left + destWidth;
		mInstance.m_destRect.bottom =  mInstance.m_destRect.top + destHeight;
		mInstance._finalDestinationRect = mInstance.m_destRect;
		
		
		SBLogger.LOGString("SBCustomBitmapView", "destWidth " + destWidth);
		SBLogger.LOGString("SBCustomBitmapView", "destHeight " + destHeight);
		SBLogger.LOGString("SBCustomBitmapView", "Left " + mInstance.m_destRect.left);
		SBLogger.LOGString("SBCustomBitmapView", "Top " + mInstance.m_destRect.top);
		SBLogger.LOGString("SBCustomBitmapView", "Right " + mInstance.m_destRect.right);
		SBLogger.LOGString("SBCustomBitmapView", "Bottom " + mInstance.m_destRect.bottom);
		
		
		// Only a smaller right or bottom edge counts as shrinking, since growth covers the old
		// area anyway.
		if(mInstance.m_PrevDestRect.right > mInstance.m_destRect.right || mInstance.m_PrevDestRect.bottom > mInstance.m_destRect.bottom)
		{
			mRefreshScreen = true;
			numberOfTimes = 0;
		}

		mInstance.m_PrevDestRect.bottom = mInstance.m_destRect.bottom;
		mInstance.m_PrevDestRect.top = mInstance.m_destRect.top;
		mInstance.m_PrevDestRect.right = mInstance.m_destRect.right;
		mInstance.m_PrevDestRect.left = mInstance.m_destRect.left;

        // Runs last so that zoom and the HLS margins start from the freshly centred rectangle.
        applyZoom();
	}

	/**
	 * Returns 0 when no view is registered, even though the stored aspect is kept.
	 */
	public static int getAspectWidth() {
		
		return mInstance != null ? mAspectWidth : 0;
	}
	
	public static int getAspectHeight() {
		
		return mInstance != null ? mAspectHeight : 0;
	}
	
	/**
	 * Afterwards RenderFrame and the static setters do nothing until a new view is constructed.
	 */
	public static void clearBitmapView() {
		
		mInstance = null;
	}
}

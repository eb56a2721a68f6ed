/*
 * Draws a shared static bitmap into a destination rectangle on the GL thread, with another thread
 * supplying frames. UpdateBitmap fills the bitmap (or blacks it out), sets the new-frame flag and
 * notifies under the instance lock. onDrawFrame waits up to 100 ms for that signal, then draws
 * either way. NewBitmap swaps in a bitmap of a new size and parks the old one for onDrawFrame to
 * recycle.
 */
package com.renvito.slingPlayer.CustomUnitControls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import fZv8zRr8Sk.LPT6;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SBRenderer implements GLSurfaceView.Renderer {

	private SBRenderSquare mRenderSquare;
	private boolean mNewFrameAvailable = false;
	private Rect mDestinationRect;
	private Rect mSourceRect;
	/**
	 * Static, so every renderer instance draws the same bitmap that NewBitmap last created.
	 */
	private static Bitmap mBitmap = null;
	private static Bitmap mTempBitmap = null;

	public SBRenderer(Rect finalDestinationRect) {
		super();
		mDestinationRect = finalDestinationRect;
		mRenderSquare = new SBRenderSquare();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {

			if (mBitmap != null) {

				// The bitmap replaced by NewBitmap is recycled here, on the GL thread, only while
				// a current bitmap exists.
				if (mTempBitmap != null) {
					mTempBitmap.recycle();
					mTempBitmap = null;
				}

				// wait releases the monitor so UpdateBitmap can run; after a 100 ms timeout the
				// unchanged bitmap is drawn again.
				if (mNewFrameAvailable == false) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						LPT6.gl7sbxP2iFWq8pSU5l(e);
					}
				}

				mNewFrameAvailable = false;
				mRenderSquare.draw(gl, mDestinationRect, mSourceRect, mBitmap);
			}
		}

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mRenderSquare.loadGLTexture(gl);
	}

	public synchronized void UpdateBitmap(boolean aVideoLockPresent,
			IntBuffer aBuffer, Rect finalDestinationRect, Rect sourceRect) {

		if (mBitmap != null) {
			mNewFrameAvailable = true;
			mDestinationRect = finalDestinationRect;
			mSourceRect = sourceRect;
			// Without a video lock the frame is drawn as solid black instead of buffer contents.
			if (aVideoLockPresent)
				mBitmap.copyPixelsFromBuffer(aBuffer);
			else
				mBitmap.eraseColor(Color.BLACK);

			notify();
		}

	}

	public static void NewBitmap(int aWidth, int aHeight) {
		// The outgoing bitmap is kept so the next onDrawFrame can recycle it.
		mTempBitmap = mBitmap;

		if (mBitmap != null)
			mTempBitmap = mBitmap;

		mBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.RGB_565);
		mBitmap.eraseColor(Color.BLACK);

	}

}

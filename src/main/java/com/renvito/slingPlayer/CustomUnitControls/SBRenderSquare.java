/*
 * Draws video with OpenGL ES 1.x. loadGLTexture sets flat, unlit, non-depth-tested state and
 * allocates a blank 1024x512 RGB_565 texture. draw then selects the source rectangle of that
 * texture, paints it into the destination rectangle with the OES draw-texture call, and uploads
 * the new bitmap. loadGLTexture must run before draw, because the crop array is created there.
 */
package com.renvito.slingPlayer.CustomUnitControls;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class SBRenderSquare {
	
	
    private int[] mTextureName;
    /**
     * Power-of-two size big enough to hold frames up to 1024x512, which texSubImage2D writes into
     * at the origin.
     */
    private int textureWidthInPowerOf2 = 1024;
    private int textureHeightInPowerOf2 = 512;
    private int[] mCrop;

    public void loadGLTexture(GL10 gl) {

    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        
    	//Setup our Hint, Shading model and the depth buffer
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    	gl.glShadeModel(GL10.GL_FLAT);

    	gl.glDisable(GL10.GL_DEPTH_TEST);
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glDisable(GL10.GL_DITHER);
    	gl.glDisable(GL10.GL_LIGHTING);
    	gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    	
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_BLEND);

        mTextureName = new int[1];

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName[0]);
        
        Bitmap blankTexture = Bitmap.createBitmap(textureWidthInPowerOf2 , textureHeightInPowerOf2, Bitmap.Config.RGB_565);
        // Allocates storage once; later frames only replace texels with texSubImage2D instead of
        // reallocating.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, blankTexture, 0);
        mCrop = new int[4];
     
    }

	public void draw(GL10 gl, Rect aDestinationRect, Rect aSourceRect, Bitmap  aBitmap)
	{
		// Returns without clearing or drawing when any input is missing or the bitmap is recycled,
		// so the previous image stays on screen.
		if(aBitmap == null || aBitmap.isRecycled() || null == aDestinationRect || aSourceRect == null)
		{
			return ;
		}
		
		mCrop[0] = aSourceRect.left;
		// Starting at the bottom edge with a negative height samples the rows in reverse: a
		// 0,0,640,480 source gives the crop 0,480,640,-480.
		mCrop[1] = aSourceRect.bottom;
		mCrop[2] = aSourceRect.width();
		mCrop[3]= -aSourceRect.height();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCrop, 0);
		((GL11Ext) gl).glDrawTexfOES(aDestinationRect.left, aDestinationRect.top, 0, aDestinationRect.width(), aDestinationRect.height());	

		// The upload follows the draw call, so the texture drawn here holds the bitmap uploaded by
		// the previous call.
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D,0, 0,0,aBitmap);

	}
}

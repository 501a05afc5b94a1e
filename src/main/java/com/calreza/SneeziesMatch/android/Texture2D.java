/*
 * Decodes a drawable and uploads it to a newly generated GL texture, which stays bound afterwards.
 * The texture uses edge or repeat wrapping and nearest or linear filtering, and the object keeps
 * the bitmap's pixel size, which MainView uses to size digit glyphs.
 */
package com.calreza.SneeziesMatch.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable uploaded as a GL texture. name is the GL texture name; width and height are the
 * bitmap's pixels.
 */
public class Texture2D {
	public int name;
	public int width;
	public int height;
	
	public Texture2D(int resource, GL10 gl, Context context, boolean repeat, boolean linear){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The art is laid out in pixels, so it is decoded without density scaling.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		
		// One choice covers both axes; filtering likewise covers both shrinking and enlarging, and
		// only level 0 is uploaded, with no mipmaps.
		float wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		float filter = linear ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		
		// Read before recycle, which frees the pixels; GL keeps its own copy from texImage2D.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		bitmap.recycle();
	}
}

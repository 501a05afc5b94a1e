/*
 * Draws the screen each frame from one texture. A full-screen quad covers the whole texture, then
 * the record is drawn with the coins under it, each digit cut from the same texture by its four
 * fractions in gameFontConfig: u, v, width and height. Touches and shakes only raise per-frame
 * sound requests, which ViewManager clears after each update.
 */
package com.calreza.SneeziesMatch.android;

import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The first screen: the main texture as the background, with the record and the coins drawn in
 * the digit glyphs of gameFontConfig.
 */
public class MainView implements IView {
	static final float DIGIT_HEIGHT = 32f;
	static final float MARGIN = 10f;
	
	/**
	 * Eight floats in 32 native-order bytes, refilled for every quad, so drawing must stay on one
	 * thread.
	 */
	final FloatBuffer vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	final FloatBuffer texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	public void render(GL10 gl){
		GameShared gameData = ViewManager.getInstance().gameData;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, gameData.mainTexture.name);
		drawQuad(gl, 0, 0, gameData.screenMaxX, gameData.screenMaxY, 0, 0, 1, 1);
		// Game y grows upward, so on a 480-point screen the record spans y 438 to 470 and the
		// coins span 396 to 428.
		drawNumber(gl, gameData, gameData.record, gameData.screenMaxY - MARGIN - DIGIT_HEIGHT);
		drawNumber(gl, gameData, gameData.earnedCoins, gameData.screenMaxY - 2 * (MARGIN + DIGIT_HEIGHT));
	}
	
	/** Draws value from the left margin, each digit as tall as DIGIT_HEIGHT and as wide as its glyph. */
	void drawNumber(GL10 gl, GameShared gameData, int value, float y){
		float x = MARGIN;
		float[] font = gameData.gameFontConfig;
		for(char c : Integer.toString(value).toCharArray()){
			int n = (c - '0') * 4;
			// Keeps the glyph's pixel shape: 0.05 by 0.1 of a 256 by 256 texture is 12.8 by 25.6
			// pixels, so the digit is 16 points wide.
			float width = DIGIT_HEIGHT * (font[n + 2] * gameData.mainTexture.width) / (font[n + 3] * gameData.mainTexture.height);
			drawQuad(gl, x, y, width, DIGIT_HEIGHT, font[n], font[n + 1], font[n + 2], font[n + 3]);
			x += width;
		}
	}
	
	/** Draws a rect in game points with a part of the bound texture, given as fractions from its top left. */
	void drawQuad(GL10 gl, float x, float y, float w, float h, float u, float v, float uw, float vh){
		vertices.clear();
		// position(0) rewinds past what put wrote, because GL reads from the current position.
		vertices.put(new float[]{x, y, x + w, y, x, y + h, x + w, y + h}).position(0);
		texCoords.clear();
		// The bottom corners take v + vh because texture rows run down while game y runs up.
		texCoords.put(new float[]{u, v + vh, u + uw, v + vh, u, v, u + uw, v}).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	public void update(float dt){
	}
	
	public boolean touchEvent(CachedTouchEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_BASIC] = 1;
		return true;
	}
	
	public void noLongerActive(){
	}
	
	public void updateDimensions(){
	}
	
	public void shake(){
		ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_SNEEZE1] = 1;
	}
	
	public void resetView(){
	}
	
	public void accelerometer(Vec3 values){
	}
	
	/** Nothing lies above the first screen. */
	public boolean goBack(){
		return false;
	}
	
	public boolean getMenu(){
		return false;
	}
}

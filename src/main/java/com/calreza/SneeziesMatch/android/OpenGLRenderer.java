/*
 * Links GLSurfaceView's callbacks to the game. Building the renderer sets the game up, and a new
 * surface sets GL state and reloads the textures. A size change fixes the point scale and the
 * projection, and each frame runs one update with the real elapsed time before drawing.
 */
package com.calreza.SneeziesMatch.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/** The game is laid out for a screen this many points wide. */
	static final float SCREEN_POINTS_WIDE = 320f;
	
	long lastFrameTime;
	
	public OpenGLRenderer(Context context){
		ViewManager.getInstance().setup(context);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		ViewManager.getInstance().gameData.loadTextures(gl);
		// Restarted here so that the first step leaves out the time spent loading textures.
		lastFrameTime = SystemClock.uptimeMillis();
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height){
		GameShared gameData = ViewManager.getInstance().gameData;
		// Example: 640 by 960 pixels gives a factor of 2 and a 320 by 480 point screen; touches
		// are divided by the same factor.
		gameData.screenFactor = width / SCREEN_POINTS_WIDE;
		gameData.screenMaxX = SCREEN_POINTS_WIDE;
		gameData.screenMaxY = height / gameData.screenFactor;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, gameData.screenMaxX, 0, gameData.screenMaxY, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		ViewManager.getInstance().updateDimensions();
	}
	
	public void onDrawFrame(GL10 gl){
		long now = SystemClock.uptimeMillis();
		// Milliseconds to seconds: 500 ms since the last frame is a 0.5 s step.
		ViewManager.getInstance().update((now - lastFrameTime) / 1000f);
		lastFrameTime = now;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		ViewManager.getInstance().render(gl);
	}
}

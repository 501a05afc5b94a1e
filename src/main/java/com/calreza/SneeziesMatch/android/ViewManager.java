/*
 * One shared instance owns the game data, the sensor input and the active view. setup must run
 * before anything else, since every other method reads gameData or view. Each GL frame drains the
 * touch queue into the view, then updates the view and the game data, then drops that frame's
 * sound requests; while paused, none of this happens.
 */
package com.calreza.SneeziesMatch.android;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the active view and the platform layer. Touches arrive on the UI thread and are queued
 * for the GL thread's update.
 */
public class ViewManager {
	private static final ViewManager instance = new ViewManager();
	
	public GameShared gameData;
	public Input input;
	
	IView view;
	boolean paused;
	final ConcurrentLinkedQueue<CachedTouchEvent> touches = new ConcurrentLinkedQueue<CachedTouchEvent>();
	/** Where the current touch went down, in game points. */
	CGPoint touchStart = CGPoint.make(0, 0);
	
	public static ViewManager getInstance(){
		return instance;
	}
	
	public void setup(Context context){
		gameData = new GameShared(context);
		gameData.initFrameSettings();
		input = new Input();
		// Touches left over from an earlier run would otherwise reach the new view.
		touches.clear();
		paused = false;
		view = new MainView();
		gameData.startMusic();
	}
	
	public boolean touchEvent(MotionEvent event){
		CachedTouchEvent touch = new CachedTouchEvent();
		touch.setAction(event.getAction());
		// Game points have their origin at the bottom left, as the GL projection does.
		touch.location = CGPoint.make(event.getX() / gameData.screenFactor, gameData.screenMaxY - event.getY() / gameData.screenFactor);
		if(touch.getAction() == MotionEvent.ACTION_DOWN)
			touchStart = touch.location;
		// Example at factor 2 on a 480-point screen: a down at pixels (100, 200) is (50, 380), and
		// a move at (130, 240) is (65, 360), a distance of 25.
		touch.distance = (float)Math.hypot(touch.location.x - touchStart.x, touch.location.y - touchStart.y);
		touches.add(touch);
		return true;
	}
	
	public void update(float dt){
		if(paused)
			return;
		CachedTouchEvent touch;
		// Touches reach the view before its update, so a touch and its sound request fall in the
		// same frame.
		while((touch = touches.poll()) != null)
			view.touchEvent(touch);
		view.update(dt);
		gameData.update(dt);
		// Sound requests last one frame: the view asks again for each sound it wants.
		Arrays.fill(gameData.frameSettings, 0, GameShared.SOUND_COUNT, 0);
	}
	
	public void render(GL10 gl){
		view.render(gl);
	}
	
	public void saveState(){
		gameData.saveState();
	}
	
	public boolean goBack(){
		return view.goBack();
	}
	
	public boolean getMenu(){
		return view.getMenu();
	}
	
	public void pause(){
		paused = true;
		if(gameData.musicStarted)
			gameData.pause();
	}
	
	/** Resumes the game, and the music only if it had been started. */
	public void resume(){
		paused = false;
		gameData.resume();
	}
	
	public void showedInterstitial(){
		resume();
	}
	
	public void returnFromBackground(){
		view.resetView();
	}
	
	public void updateDimensions(){
		view.updateDimensions();
	}
}

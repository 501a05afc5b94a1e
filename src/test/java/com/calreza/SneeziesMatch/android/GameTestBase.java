/*
 * Each test builds the real activity through its lifecycle, pulls the renderer out of the
 * GLSurfaceView and plays the GL thread by hand. It uses FakeGL on a 320 by 480 surface, one game
 * point per pixel. Time moves only when a test advances the shadow clock, and frames come 20 ms
 * apart. The helpers send keys and touches through the activity and read back the sensor listener,
 * the saved settings and every sound the pool played.
 */
package com.calreza.SneeziesMatch.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Launches the game as Android does and drives its renderer as the GL thread would. */
abstract class GameTestBase {
	final FakeGL gl = new FakeGL();
	SneeziesMatch activity;
	GLSurfaceView.Renderer renderer;
	GameShared gameData;

	@Before
	public void music() {
		// As on a release device: loadSounds leaves its asset descriptors to the collector.
		dalvik.system.CloseGuard.setEnabled(false);
		// Every media source reports a 1000 ms duration and no preparation delay, so the music
		// player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	<T extends SneeziesMatch> ActivityController<T> launch(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type)
				.create().start().resume().visible().windowFocusChanged(true);
		activity = controller.get();
		// The singleton outlives launches, so gameData is read fresh after each one.
		gameData = ViewManager.getInstance().gameData;
		// GLSurfaceView keeps its renderer in the private field mRenderer.
		renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 320, 480);
		return controller;
	}

	ActivityController<SneeziesMatch> launch() {
		return launch(SneeziesMatch.class);
	}

	static int slot(int frameSetting) {
		// Frame settings sit after the sound slots, which each update clears, so these slots keep
		// their values.
		return GameShared.SOUND_COUNT + frameSetting;
	}

	/** Writes one request into the frame, then runs a frame 20 ms after the last. */
	void frame(int slot, int value) {
		gameData.frameSettings[slot] = value;
		frame();
	}

	void frame() {
		// Each frame is therefore an update of 0.02 s.
		advance(20);
		renderer.onDrawFrame(gl.gl);
	}

	static void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	static void idle() {
		// Runs the tasks waiting on the main looper; tests call it before checking dialogs, ads or
		// window flags.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	void touch(int action, float x, float y) {
		// Down time 0 and no meta state; the activity's own touch handling decides where the event
		// goes.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	boolean tiltListening() {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity);
	}

	SharedPreferences settings() {
		return activity.getSharedPreferences("com.calreza.SneeziesMatch.settings", Context.MODE_PRIVATE);
	}

	/** Every play of the sound pool; all sounds share one id here, so the slots tell them apart. */
	List<ShadowSoundPool.Playback> plays() {
		// The shadow keeps its list of plays in a private field.
		return ReflectionHelpers.getField(shadowOf(gameData.soundPool), "playedSounds");
	}

	ShadowSoundPool.Playback lastPlay() {
		return plays().get(plays().size() - 1);
	}

	/** Puts a MainView that also counts what the views are told in place of the active view. */
	RecordingView recordView() {
		RecordingView view = new RecordingView();
		ViewManager.getInstance().view = view;
		return view;
	}

	static class RecordingView extends MainView {
		int resets, dimensionChanges, menus;
		Vec3 tilt;

		@Override public void resetView() { resets++; }
		@Override public void updateDimensions() { dimensionChanges++; }
		@Override public void accelerometer(Vec3 values) { tilt = values; }
		@Override public boolean getMenu() { menus++; return false; }
	}
}

package com.calreza.SneeziesMatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SneeziesMatchTest {
	final FakeGL gl = new FakeGL();
	SneeziesMatch activity;
	GLSurfaceView.Renderer renderer;

	@Before
	public void music() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Launches the game as Android does, and gives the renderer its surface as the GL thread would. */
	ActivityController<SneeziesMatch> launch() {
		ActivityController<SneeziesMatch> controller = Robolectric.buildActivity(SneeziesMatch.class)
				.create().start().resume().visible().windowFocusChanged(true);
		activity = controller.get();
		renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 320, 480);
		return controller;
	}

	void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		renderer.onDrawFrame(gl.gl);
	}

	@Test
	public void startsTheGame() {
		launch();
		GameShared gameData = ViewManager.getInstance().gameData;
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(ViewManager.getInstance().view instanceof MainView);
		assertTrue(gameData.audioPlayer.isPlaying());
		assertEquals(0.8f, gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_VOLUME] / 1000f, 0);
		assertEquals(72, gameData.gameFontConfig.length);
		// The startup interstitial shows, with tilt off until Back closes it.
		assertTrue(activity.showingInterstitial);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));

		frame();
		activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
		frame();
		assertTrue(gl.bound.contains(gameData.mainTexture.name));
		assertEquals(1, gameData.stopRefs[GameShared.SOUND_BASIC]);
	}
}

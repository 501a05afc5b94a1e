/*
 * Drives the whole activity: startup state, the scaling and timing of frames, touch and tilt
 * delivery, the commands a frame hands to the activity, interstitial and banner ads, the Back and
 * Menu keys, and pause and resume. Most checks read the frame slots, the sound refs and the window
 * flags after a frame and, where the result is posted, after idle.
 */
package com.calreza.SneeziesMatch.android;

import static com.calreza.SneeziesMatch.android.GameShared.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calreza.SneeziesMatch.android.free.R;
import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SneeziesMatchTest extends GameTestBase {

	boolean windowFlag(int flag) {
		return (activity.getWindow().getAttributes().flags & flag) != 0;
	}

	@Test
	public void startsTheGame() {
		launch();
		assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(ViewManager.getInstance().view instanceof MainView);
		assertTrue(gameData.audioPlayer.isPlaying());
		// The volume slot starts at 800, a volume of 0.8.
		assertEquals(800, gameData.frameSettings[slot(FRAME_VOLUME)]);
		assertEquals(0.1f, gameData.gameFontConfig[4], 0);
		// Chartboost shows the startup interstitial, with tilt off until Back closes it.
		assertTrue(activity.showingInterstitial);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(tiltListening());

		frame();
		// The frame after this touch plays the basic sound and binds the main texture for the
		// background.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		frame();
		assertTrue(gl.bound.contains(gameData.mainTexture.name));
		assertEquals(1, gameData.stopRefs[SOUND_BASIC]);
	}

	@Test
	public void framesLoadSmallArtScaleToTheSurfaceAndAdvanceByRealTime() {
		launch();
		// The default test screen gets the 256-pixel main art.
		assertEquals(256, gameData.mainTexture.width);
		RecordingView view = recordView();
		// 640 pixels over the 320-point width gives a factor of 2, so 960 pixels make 480 points.
		renderer.onSurfaceChanged(gl.gl, 640, 960);
		assertEquals(2f, gameData.screenFactor, 0);
		assertEquals(320f, gameData.screenMaxX, 0);
		assertEquals(480f, gameData.screenMaxY, 0);
		assertEquals(1, view.dimensionChanges);

		double before = gameData.timer;
		// 500 ms of clock becomes 0.5 s of game timer in one frame.
		advance(500);
		renderer.onDrawFrame(gl.gl);
		assertEquals(before + 0.5, gameData.timer, 1e-6);
	}

	@Test
	@Config(qualifiers = "w480dp")
	public void widerDisplaysGetTheLargeArt() {
		launch();
		// The w480dp qualifier gives twice the art: 512 pixels for the main texture and 256 for
		// the store texture.
		assertEquals(512, gameData.mainTexture.width);
		gameData.loadStoreTexture(gl.gl);
		assertEquals(256, gameData.storeTexture.width);
	}

	@Test
	public void reloadKeepsTheMainTextureObjectAndResetsTheViews() {
		launch();
		Texture2D main = gameData.mainTexture;
		int oldName = main.name;
		gameData.loadStoreTexture(gl.gl);
		Texture2D store = gameData.storeTexture;
		RecordingView view = recordView();

		// A new surface reloads into the same Texture2D under a new GL name and resets the view,
		// and the next store load makes a new object.
		renderer.onSurfaceCreated(gl.gl, null);
		assertSame(main, gameData.mainTexture);
		assertNotEquals(oldName, main.name);
		assertEquals(1, view.resets);
		gameData.loadStoreTexture(gl.gl);
		assertTrue(gameData.storeTexture != store);
		frame();
		// The next frame draws with the main texture's new name.
		assertEquals(main.name, (int) gl.bound.get(gl.bound.size() - 1));
	}

	@Test
	public void touchesReachTheViewInGamePointsOnTheNextFrame() {
		launch();
		// At factor 2, pixel (100, 200) is game point (50, 380), and (130, 240) is (65, 360), 25
		// points from the down.
		renderer.onSurfaceChanged(gl.gl, 640, 960);
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 130, 240);
		// Nothing reaches the view on the UI thread.
		assertEquals(0, gameData.stopRefs[SOUND_BASIC]);
		CachedTouchEvent down = ViewManager.getInstance().touches.peek();
		assertEquals(50f, down.location.x, 0);
		assertEquals(380f, down.location.y, 0);
		CachedTouchEvent move = (CachedTouchEvent) ViewManager.getInstance().touches.toArray()[1];
		assertEquals(MotionEvent.ACTION_MOVE, move.getAction());
		assertEquals(25f, move.distance, 1e-4);

		// The frame empties the queue and hands the down to MainView, which asks for the basic
		// sound.
		frame();
		assertTrue(ViewManager.getInstance().touches.isEmpty());
		assertEquals(1, gameData.stopRefs[SOUND_BASIC]);
		// The request lasts one frame.
		int count = plays().size();
		frame();
		assertEquals(count, plays().size());
	}

	@Test
	public void tiltReachesTheViewAndAShakeSneezes() {
		launch();
		key(KeyEvent.KEYCODE_BACK);
		RecordingView view = recordView();
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// 0 to 3 on x is a change of 3, under the shake threshold of 15, though the view still
		// sees each reading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3, 0, 9.8f}).build());
		assertEquals(3f, view.tilt.x, 0);
		assertEquals(9.8f, view.tilt.z, 0);
		frame();
		assertEquals(0, gameData.stopRefs[SOUND_SNEEZE1]);

		// 3 to 20 is a change of 17, so this reading shakes and the next frame plays the first
		// sneeze.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 0, 9.8f}).build());
		frame();
		assertEquals(1, gameData.stopRefs[SOUND_SNEEZE1]);
	}

	@Test
	public void frameCommandsOpenPagesShowDialogsAndReachTheGame() {
		// Polishing records the level turdPolished receives, so command 3 can be checked.
		launch(Polishing.class);
		// Commands 1 and 8 each start a view intent on a web page.
		frame(slot(FRAME_COMMAND), 1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("http://market.android.com/"));
		frame(slot(FRAME_COMMAND), 8);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://m.facebook.com/"));

		// Command 6 shows its dialog only once the main looper runs.
		frame(slot(FRAME_COMMAND), 6);
		idle();
		assertEquals("No videos available, sorry. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Command 3 passes the data slot's 7 to turdPolished.
		gameData.frameSettings[slot(FRAME_COMMANDDATA)] = 7;
		frame(slot(FRAME_COMMAND), 3);
		assertEquals(7, ((Polishing) activity).polished);
		// An unknown command is dropped after one frame.
		frame(slot(FRAME_COMMAND), 99);
		assertEquals(0, gameData.frameSettings[slot(FRAME_COMMAND)]);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	public static class Polishing extends SneeziesMatch {
		int polished = -1;

		@Override
		public void turdPolished(int level) {
			polished = level;
		}
	}

	@Test
	public void commandFiveRequestsAnInterstitialByTheRule() {
		launch();
		key(KeyEvent.KEYCODE_BACK);
		gameData.interstitial = 4;
		// With interstitial at 4, one request shows nothing and counts one skipped request.
		frame(slot(FRAME_COMMAND), 5);
		idle();
		// Above 2, no ad comes before more than two requests in a row were skipped.
		assertEquals(1, gameData.requests);
		assertFalse(activity.showingInterstitial);

		gameData.interstitial = 2;
		// The loop stops at the first shown ad; the 64 tries only bound it.
		for (int n = 0; n < 64 && !activity.showingInterstitial; n++) {
			frame(slot(FRAME_COMMAND), 5);
			idle();
		}
		assertTrue(activity.showingInterstitial);
		// Showing raises interstitial by one and zeroes the request count.
		assertEquals(3, gameData.interstitial);
		assertEquals(0, gameData.requests);
	}

	@Test
	public void requestAdCountsShownInterstitialsUpToFive() {
		launch();
		key(KeyEvent.KEYCODE_BACK);
		// At 4 with three skipped requests the ad shows, interstitial reaches 5 and the count is
		// zeroed.
		gameData.interstitial = 4;
		gameData.requests = 3;
		activity.requestAd();
		idle();
		assertTrue(activity.showingInterstitial);
		assertEquals(5, gameData.interstitial);
		assertEquals(0, gameData.requests);
		// Back closes the shown ad.
		key(KeyEvent.KEYCODE_BACK);

		// The shown one left the cache: this request only caches it again.
		activity.requestAd();
		idle();
		assertFalse(activity.showingInterstitial);
		gameData.requests = 3;
		activity.requestAd();
		idle();
		// At 5, interstitial stays put and this time the request count stays at 3.
		assertTrue(activity.showingInterstitial);
		assertEquals(5, gameData.interstitial);
		assertEquals(3, gameData.requests);
	}

	@Test
	public void idleFrameKeepsTheScreenOnAndHidesTheBannerOnlyOnAChange() {
		launch();
		idle();
		View ad = activity.findViewById(R.id.ad);
		// Idle 1 keeps the screen on and hides the banner; idle 0 undoes both.
		frame(slot(FRAME_IDLE), 1);
		idle();
		assertTrue(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(View.INVISIBLE, ad.getVisibility());
		frame(slot(FRAME_IDLE), 0);
		idle();
		assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(View.VISIBLE, ad.getVisibility());

		// The idle slot keeps its 0 across frames, and with no change the banner is left as it
		// was.
		ad.setVisibility(View.INVISIBLE);
		frame();
		idle();
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void bannerMovesToTheBottomOnItsFirstLoadAndHides() {
		launch();
		View ad = activity.findViewById(R.id.ad);
		// The banner's layout puts it at the bottom, centred.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		activity.hideAdmob();
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void interstitialsAreCachedAndTheStartupOneTurnsTiltOffUntilClosed() {
		ActivityController<SneeziesMatch> controller = launch();
		// The startup interstitial is up and tilt is off while it shows; the Game Over one is
		// already cached.
		assertTrue(activity.showingInterstitial);
		assertFalse(tiltListening());
		assertTrue(Chartboost.hasInterstitial("Game Over"));
		// Its window takes the focus: the game stands still.
		activity.onWindowFocusChanged(false);
		// With focus lost, a frame leaves the timer where it was.
		double time = gameData.timer;
		frame();
		assertEquals(time, gameData.timer, 0);

		// Back closes the ad without the exit dialog, turns tilt back on and lets time run again.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(activity.showingInterstitial);
		assertTrue(tiltListening());
		frame();
		assertTrue(gameData.timer > time);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The shown startup ad left the cache; a pause and resume caches it again.
		assertFalse(Chartboost.hasInterstitial("Startup"));
		controller.pause().resume();
		assertTrue(Chartboost.hasInterstitial("Startup"));
	}

	@Test
	public void backSoonAfterATouchIsIgnoredElseTheGameSavesAndAsksToExit() {
		launch();
		// The first Back closes the startup ad.
		key(KeyEvent.KEYCODE_BACK);
		// The frame copies 42 into the record that the exit path saves.
		frame(slot(FRAME_RECORD), 42);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Back right after a touch does nothing.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 600 ms after the touch, Back saves the record under key "4" and asks to exit; the
		// positive button kills the process.
		advance(600);
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		assertEquals(42, settings().getInt("4", 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void menuGoesToTheViewUnlessJustTouched() {
		launch();
		RecordingView view = recordView();
		advance(600);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, view.menus);
		// Menu right after a touch is not passed on to the view.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, view.menus);
	}

	@Test
	public void pauseTurnsTiltOffAndSavesResumeTurnsItOnAndClearsTheIdleTimer() {
		ActivityController<SneeziesMatch> controller = launch();
		key(KeyEvent.KEYCODE_BACK);
		// Idle 1 sets the keep-screen-on flag, which resume must clear.
		frame(slot(FRAME_IDLE), 1);
		idle();
		// Pausing unregisters tilt and saves the settings, key "0" among them.
		controller.pause();
		assertFalse(tiltListening());
		assertTrue(settings().contains("0"));

		// Resuming registers tilt again and clears the idle timer and its window flag.
		controller.resume();
		idle();
		assertTrue(tiltListening());
		assertFalse(gameData.isIdleTimerDisabled);
		assertFalse(windowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}
}

/*
 * Exercises GameShared through a launched activity. It covers frame sound requests with pitch and
 * volume, the sneeze and pop rotations, the coin repeat gap, music against window focus and the on
 * switches, and the saving of settings, record and coins.
 */
package com.calreza.SneeziesMatch.android;

import static com.calreza.SneeziesMatch.android.GameShared.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSharedTest extends GameTestBase {

	@Test
	public void frameSoundsTakePitchAndVolumeAndLoopsStartAndStop() {
		launch();
		// Value 2 plays at rate 0.9 and at the starting volume of 0.8, from the volume slot's
		// initial 800.
		frame(SOUND_MATCH, 2);
		assertEquals(0.9f, lastPlay().rate, 1e-6);
		assertEquals(0.8f, lastPlay().leftVolume, 1e-6);
		// The volume slot is in thousandths: 500 is 0.5.
		gameData.frameSettings[slot(FRAME_VOLUME)] = 500;
		frame(SOUND_MATCH, 1);
		assertEquals("a plain request plays once", 2, plays().size());
		assertEquals(1f, lastPlay().rate, 0);
		assertEquals(0.5f, lastPlay().leftVolume, 1e-6);
		// A volume outside 0 to 1 is ignored.
		gameData.frameSettings[slot(FRAME_VOLUME)] = 1500;
		frame(SOUND_MATCH, 1);
		assertEquals(0.5f, lastPlay().leftVolume, 1e-6);

		int count = plays().size();
		// A second loop request adds no play; -1 makes the pool loop without end, and stopSound
		// zeroes the slot's ref.
		gameData.loopSound(SOUND_TICK);
		gameData.loopSound(SOUND_TICK);
		assertEquals(count + 1, plays().size());
		assertEquals(-1, lastPlay().loop);
		gameData.stopSound(SOUND_TICK);
		assertEquals(0, gameData.stopRefs[SOUND_TICK]);
	}

	@Test
	public void pitchRisesByAStepPerValueUpTo1_4() {
		launch();
		// Rates follow 0.8 + 0.05 per value: 3 gives 0.95, 12 gives 1.4, and 40 is held at 1.4.
		frame(SOUND_MATCH, 3);
		assertEquals(0.95f, lastPlay().rate, 1e-6);
		frame(SOUND_MATCH, 12);
		assertEquals(1.4f, lastPlay().rate, 1e-6);
		frame(SOUND_MATCH, 40);
		assertEquals(1.4f, lastPlay().rate, 1e-6);
	}

	/** Each call plays the sound asked for, then the slot of its group that the rotation lands on. */
	void assertRotation(int first, int count) {
		for (int n = 0; n < 20; n++) {
			// Cleared each round, so each of the 20 rounds counts only its own call's slots.
			Arrays.fill(gameData.stopRefs, 0);
			int before = plays().size();
			gameData.playSound(first);
			assertEquals(before + 2, plays().size());
			int rotated = first == SOUND_SNEEZE1 ? gameData.sneezeIndex : gameData.popIndex;
			assertTrue(rotated >= 0 && rotated < count);
			assertEquals(1, gameData.stopRefs[first + rotated]);
			// When the rotation lands on slot 0, both plays hit the first slot, so only one ref is
			// set.
			assertEquals(rotated == 0 ? 1 : 2, Arrays.stream(gameData.stopRefs).sum());
		}
	}

	@Test
	public void sneezeAndPopAddARotatedSlotOfTheirGroup() {
		launch();
		assertRotation(SOUND_SNEEZE1, 4);
		assertRotation(SOUND_POP1, 5);
	}

	@Test
	public void coinsAlternateWithBonusCoinsAndKeepTheirRepeatGap() {
		launch();
		advance(200);
		frame(SOUND_COIN, 1);
		assertEquals(1, plays().size());
		// A second coin request 20 ms later plays the bonus coin instead.
		frame(SOUND_COIN, 1);
		assertEquals(2, plays().size());
		assertEquals(1, gameData.stopRefs[SOUND_BONUS_COIN]);
		// 20 ms later both coins are within their 0.1 s gap.
		frame(SOUND_COIN, 1);
		assertEquals(2, plays().size());
		advance(100);
		// 120 ms after the blocked request both sounds are past their gap, and the count goes from
		// 2 to 4.
		frame(SOUND_COIN, 1);
		assertEquals(4, plays().size());
	}

	@Test
	public void musicStartsStopsAndPausesWithTheWindowOnlyWhenStarted() {
		launch();
		MediaPlayer player = gameData.audioPlayer;
		gameData.setMusicVolume(0.3f);
		assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);
		// Losing focus pauses the music and regaining it resumes it, but only while the music
		// counts as started.
		activity.onWindowFocusChanged(false);
		assertFalse(player.isPlaying());
		activity.onWindowFocusChanged(true);
		assertTrue(player.isPlaying());

		gameData.stopMusic();
		assertFalse(player.isPlaying());
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertFalse(player.isPlaying());
		gameData.startMusic();
		assertTrue(player.isPlaying());
	}

	@Test
	public void musicOnResumesOnlyMusicThatShouldPlay() {
		launch();
		gameData.setMusicOn(false);
		assertFalse(gameData.audioPlayer.isPlaying());
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertFalse(gameData.audioPlayer.isPlaying());
		gameData.setMusicOn(true);
		assertTrue(gameData.audioPlayer.isPlaying());

		// After stopMusic, switching music off and on again does not restart it.
		gameData.stopMusic();
		gameData.setMusicOn(false);
		gameData.setMusicOn(true);
		assertFalse(gameData.audioPlayer.isPlaying());
	}

	@Test
	public void soundOnLoadsTheSoundsWhenNeverLoaded() {
		launch();
		// false under key "2" makes the next launch skip loading the sounds, so requests play
		// nothing until setSoundOn(true) loads them.
		settings().edit().putBoolean("2", false).commit();
		launch();
		assertFalse(gameData.soundLoaded);
		frame(SOUND_MATCH, 1);
		assertEquals(0, plays().size());
		gameData.setSoundOn(true);
		assertTrue(gameData.soundLoaded);
		frame(SOUND_MATCH, 1);
		assertEquals(1, plays().size());
	}

	@Test
	public void settingsAreSavedOnPauseAndReadAtTheNextStart() {
		ActivityController<SneeziesMatch> controller = launch();
		frame(slot(FRAME_VOLUME), 500);
		gameData.setSoundOn(false);
		gameData.setMusicOn(false);
		// Pausing saves, and the next launch reads volume, sound and music back.
		controller.pause();

		launch();
		assertEquals(0.5f, gameData.soundVolume, 0);
		assertEquals(500, gameData.frameSettings[slot(FRAME_VOLUME)]);
		assertFalse(gameData.soundOn);
		assertFalse(gameData.musicOn);
	}

	@Test
	public void recordAndCoinsComeFromTheFrameAndAreKept() {
		ActivityController<SneeziesMatch> controller = launch();
		gameData.frameSettings[slot(FRAME_RECORD)] = 42;
		gameData.frameSettings[slot(FRAME_EARNEDCOINS)] = 7;
		// The frame copies record and coins from their slots; a coin bonus of 3 becomes a
		// coinsToAdd of -3.
		frame(slot(FRAME_COINBONUS), 3);
		assertEquals(42, gameData.record);
		assertEquals(7, gameData.earnedCoins);
		assertEquals(-3, gameData.coinsToAdd);
		// Stopping the activity also saves, and the next launch restores both slots.
		controller.stop();

		launch();
		assertEquals(42, gameData.frameSettings[slot(FRAME_RECORD)]);
		assertEquals(7, gameData.frameSettings[slot(FRAME_EARNEDCOINS)]);
	}

	@Test
	public void storeTextureIsMadeOnceUntilTheNextReload() {
		launch();
		// On the default screen the store art is 128 pixels wide, and a second load keeps the same
		// object.
		gameData.loadStoreTexture(gl.gl);
		Texture2D store = gameData.storeTexture;
		assertEquals(128, store.width);
		gameData.loadStoreTexture(gl.gl);
		assertSame(store, gameData.storeTexture);
	}
}

/*
 * Holds state shared between the game and the Android side: textures, screen metrics, sound and
 * music playback, saved settings, and the int array frameSettings that update reads each frame.
 * initFrameSettings seeds that array from saved values. update, given the frame time, then reads
 * the array back: nonzero sound slots trigger SoundPool playback, the volume, idle and record
 * slots are applied, and a one-shot command slot opens a web page, requests an ad or calls the
 * activity. A sound plays only once enough accumulated time has passed since it last played. The
 * constructor reads settings from SharedPreferences, and saveState writes them back under the same
 * keys.
 */
package com.calreza.SneeziesMatch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calreza.SneeziesMatch.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	/**
	 * Set by loadTextures to the GL10 used for the latest texture load.
	 */
	public GL10 openGL;
	public Context context;
	
	/* One play request per sound, followed by the frame settings (offset by SOUND_COUNT) */
	public int[] frameSettings = new int[SOUND_COUNT + FRAME_SETTINGS];
	
	public Texture2D mainTexture = null;
	public Texture2D storeTexture = null;
	
	public float screenFactor = 1.0f;
	public float screenMaxX = 480.0f;
	public float screenMaxY = 320.0f;
	public float screenLeft = 0;
	public float screenBottom = 0;
	
	/**
	 * At most 30 streams play at once, all on the music stream.
	 */
	SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Sample IDs returned by soundPool.load, indexed by the SOUND_* constants; they stay zero
	 * until loadSounds fills them.
	 */
	public int[] soundRefs = new int[SOUND_COUNT];
	/**
	 * Stream ID of the latest play of each sound, or 0; loopSound starts a loop only while its
	 * slot is 0, and stopSound clears the slot after stopping the stream.
	 */
	public int[] stopRefs = new int[SOUND_COUNT];
	/**
	 * Value of timer when each sound last played, compared against minRepeatTimes to throttle
	 * repeats.
	 */
	double soundTimers[] = new double[SOUND_COUNT];
	/**
	 * Minimum gap between two plays of one sound, in the units of the dt passed to update; 0 lets
	 * the sound play on every request.
	 */
	double minRepeatTimes[] = new double[SOUND_COUNT];
	
	public float[] gameFontConfig;
	
	/**
	 * Sum of every dt passed to update; this is the clock used for sound throttling.
	 */
	double timer;
	/**
	 * Multiplies musicVolume when loadMusic sets the player volume.
	 */
	float volumeLevel = 1f;
	
	/**
	 * Copied back from the record slot on every update and saved by saveState.
	 */
	public int record;
	
	/**
	 * Last value applied by idleTimerDisabled, so update acts only when the requested state
	 * changes.
	 */
	boolean isIdleTimerDisabled = false;
	
	/**
	 * Seeded into the coin bonus slot by initFrameSettings; update subtracts whatever that slot
	 * holds.
	 */
	int coinsToAdd = 0;
	int earnedCoins = 0;
	
	/** On every ad request a random number between 0-1 is picked; an ad is requested if it is lower than 1/interstitial
	 * and either this number is 2 or more than 2 requests have been skipped since the last ad. */
	public int interstitial = 2;
	/** How many ad requests have been skipped since the last ad. */
	int requests = 0;
	
	/* Sounds */
	public static final int SOUND_BASIC = 0,
		SOUND_MATCH = 1, SOUND_MATCH2 = 2, SOUND_TICK = 3, SOUND_UIPANEL = 4, SOUND_WARNING = 5, SOUND_PAIR = 6, SOUND_SPINSTART = 7, SOUND_GAMEOVER = 8, SOUND_COMBOBOOST = 9,
		SOUND_BUY = 10, SOUND_TOOEXPENSIVE = 11, SOUND_BOUNCE = 12, SOUND_HEY = 13, SOUND_DUST = 14, SOUND_CHUTE = 15,
		SOUND_POP1 = 16, SOUND_POP2 = 17, SOUND_POP3 = 18, SOUND_POP4 = 19, SOUND_POP5 = 20,
		SOUND_SNEEZE1 = 21, SOUND_SNEEZE2 = 22, SOUND_SNEEZE3 = 23, SOUND_SNEEZE4 = 24, SOUND_BOMB_SNEEZE = 25,
		SOUND_COIN = 26, SOUND_BONUS_COIN = 27, SOUND_POWER = 28, SOUND_COLLECTOR = 29, SOUND_COLLECTOR_FULL = 30,
		SOUND_COUNT = 31;
	/**
	 * soundLoaded becomes true only after loadSounds gets through every file without an
	 * IOException.
	 */
	boolean soundOn = true, musicOn = true, soundLoaded;
	/**
	 * setSoundVolume keeps soundVolume within 0..1, and the volume frame slot mirrors it in
	 * thousandths.
	 */
	float soundVolume = 0.8f, musicVolume = 0.6f;
	boolean scoreSoundStarted;
	
	/**
	 * Created by loadMusic; null until then, and null again after a failed load.
	 */
	MediaPlayer audioPlayer;
	
	/** Whether the music should be playing (set by startMusic(), cleared by stopMusic()). */
	boolean musicShouldPlay;
	
	/** Whether the music player is currently playing. */
	boolean musicStarted;
	
	/** True when we have some music ready to be used. */
	boolean musicLoaded;
	
	boolean cantStartMusic;
	
	/** Spreads sounds. */
	int coinSoundIndex;

	/** Spreads sounds. */
	int sneezeIndex;

	/** Spreads sounds. */
	int popIndex;
	
	/* Frame Settings, stored in frameSettings after the SOUND_COUNT sound slots */
	public static final int FRAME_IDLE = 0, FRAME_RECORD = 1, FRAME_COMMAND = 2, FRAME_COMMANDDATA = 3, FRAME_COINBONUS = 4, FRAME_EARNEDCOINS = 5, FRAME_VOLUME = 6, FRAME_SETTINGS = 7;
	
	/**
	 * Values outside 0..1 are ignored and the previous volume stays; playSound passes soundVolume
	 * to each play, so a change affects only sounds started afterwards.
	 */
	void setSoundVolume(float value){
		if(value <= 1 && value >= 0){
			soundVolume = value;
		}
	}
	
	/**
	 * Updates the live player only once music is loaded; otherwise loadMusic picks up the value
	 * when it runs.
	 */
	void setMusicVolume(float value){
		musicVolume = value;
		if(musicLoaded){
			audioPlayer.setVolume(musicVolume, musicVolume);
		}
	}
	
	boolean musicOn(){
		return musicOn;
	}
	
	boolean soundOn(){
		return soundOn;
	}
	/**
	 * Loads the samples lazily the first time sound is switched on if they were skipped at
	 * startup; context must already be set.
	 */
	void setSoundOn(boolean value){
		if(value && !soundOn && !soundLoaded)
			loadSounds(context);
		soundOn = value;
	}
	
	/** Starts the music if it is on, loading it first if needed, and remembers that it should play. */
	void startMusic(){
		// musicShouldPlay is set even while music is off, so a later setMusicOn(true) knows to
		// start playback.
		if(musicOn()){
			if(musicLoaded == false){
				loadMusic();
			}
			audioPlayer.start();
			musicStarted = true;
		}
		musicShouldPlay = true;
	}
	
	/**
	 * Only pauses, so the player stays prepared; it clears musicShouldPlay even when music is off,
	 * so a later setMusicOn(true) stays silent.
	 */
	void stopMusic(){
		if(musicStarted && musicOn()){
			audioPlayer.pause();
			musicStarted = false;
		}
		musicShouldPlay = false;
	}
	
	/**
	 * Example: music is playing and gets switched off. stopMusic pauses it and clears
	 * musicShouldPlay, the saved value is restored, musicOn becomes false, and startMusic then
	 * only records the intent. Switching music on again later calls start on the loaded player.
	 */
	void setMusicOn(boolean val){
		if(musicOn() != val){
			if(musicOn && val == false && musicLoaded){
				/* the player would be started next time so we have to stop it anyway */
				boolean rememberShouldPlay = musicShouldPlay;
				stopMusic();
				musicShouldPlay = rememberShouldPlay;
			}
			musicOn = val;
			if(musicShouldPlay){
				startMusic();
			}
		}
	}
	
	/**
	 * Releases any previous player first, so only one MediaPlayer holds the track; prepare() is
	 * synchronous, so this call blocks until the track is ready.
	 */
	void loadMusic(){
		if(audioPlayer != null){
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
			
			musicLoaded = false;
			musicStarted = false;
		}
		audioPlayer = new MediaPlayer();
		
		try {
			AssetFileDescriptor aFD = context.getResources().openRawResourceFd(R.raw.the_silence);
			audioPlayer.setDataSource(aFD.getFileDescriptor(), aFD.getStartOffset(), aFD.getLength());
			// The descriptor can be closed once setDataSource has returned.
			aFD.close();

			audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			audioPlayer.prepare();
			
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is dropped and musicLoaded stays false.
			audioPlayer = null;
		}
		if(audioPlayer != null){
			audioPlayer.setLooping(true);
			audioPlayer.setVolume(volumeLevel*musicVolume, volumeLevel*musicVolume);
			musicLoaded = true;
		}
	}
	
	/**
	 * Loads the sounds from the disk.
	 */
	private void loadSounds(Context context) {
		// One IOException stops the remaining loads and leaves soundLoaded false, so setSoundOn
		// may try the whole list again later.
		try {
			AssetFileDescriptor aFD;
			{
				aFD = context.getAssets().openFd("audio/click.ogg"); //Basic
				soundRefs[SOUND_BASIC] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/match.ogg");//MATCH
				soundRefs[SOUND_MATCH] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/match2.ogg");//MATCH2
				soundRefs[SOUND_MATCH2] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/tick.ogg");//TICK
				soundRefs[SOUND_TICK] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/ui_notify.ogg");//UIPANEL
				soundRefs[SOUND_UIPANEL] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/warning.ogg");//WARNING
				soundRefs[SOUND_WARNING] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/pair.ogg");//PAIR
				soundRefs[SOUND_PAIR] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/spinstart.ogg");//START
				soundRefs[SOUND_SPINSTART] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/gameover.ogg");//GAMEOVER
				soundRefs[SOUND_GAMEOVER] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/combo_boost.ogg");//COMBO
				soundRefs[SOUND_COMBOBOOST] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/buy.ogg");//BUY
				soundRefs[SOUND_BUY] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/too_expensive.ogg");//TOOEXPENSIVE
				soundRefs[SOUND_TOOEXPENSIVE] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/bounce.ogg");//BOUNCE
				soundRefs[SOUND_BOUNCE] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/hey.ogg");//HEY
				soundRefs[SOUND_HEY] = soundPool.load(aFD, 1);
				
				
				aFD = context.getAssets().openFd("audio/DustDrop.ogg");//DUSTDROP
				soundRefs[SOUND_DUST] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/ParachuteOpen.ogg");//PARACHUTE
				soundRefs[SOUND_CHUTE] = soundPool.load(aFD, 1);
				
				aFD = context.getAssets().openFd("audio/Pop1.ogg");//POP1
				soundRefs[SOUND_POP1] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Pop2.ogg");//POP2
				soundRefs[SOUND_POP2] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Pop3.ogg");//POP3
				soundRefs[SOUND_POP3] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Pop4.ogg");//POP4
				soundRefs[SOUND_POP4] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Pop5.ogg");//POP5
				soundRefs[SOUND_POP5] = soundPool.load(aFD, 1);
				
				aFD = context.getAssets().openFd("audio/Sneeze.ogg");//SNEEZE1
				soundRefs[SOUND_SNEEZE1] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Sneeze2.ogg");//SNEEZE2
				soundRefs[SOUND_SNEEZE2] = soundPool.load(aFD, 1);
				// SNEEZE3 and SNEEZE4 reuse the two sneeze files, which gives the random pick in
				// playSound four slots, each with its own repeat timer.
				aFD = context.getAssets().openFd("audio/Sneeze.ogg");//SNEEZE3
				soundRefs[SOUND_SNEEZE3] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/Sneeze2.ogg");//SNEEZE4
				soundRefs[SOUND_SNEEZE4] = soundPool.load(aFD, 1);

				aFD = context.getAssets().openFd("audio/bomb_sneeze.ogg");//BOMBSNEEZE
				soundRefs[SOUND_BOMB_SNEEZE] = soundPool.load(aFD, 1);

				aFD = context.getAssets().openFd("audio/coin.ogg");//COIN
				soundRefs[SOUND_COIN] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/bonuscoin.ogg");//BONUSCOIN
				soundRefs[SOUND_BONUS_COIN] = soundPool.load(aFD, 1);
				
				aFD = context.getAssets().openFd("audio/collector.ogg");//COLLECTOR
				soundRefs[SOUND_COLLECTOR] = soundPool.load(aFD, 1);
				aFD = context.getAssets().openFd("audio/collector_full.ogg");//COLLECTOR_FULL
				soundRefs[SOUND_COLLECTOR_FULL] = soundPool.load(aFD, 1);

				
				aFD = context.getAssets().openFd("audio/powerup.ogg");//POWERUP
				soundRefs[SOUND_POWER] = soundPool.load(aFD, 1);
			}

			soundLoaded = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Settings keys are the numbers 0, 2, 3, 4 and 5 formatted as strings; saveState writes the
	 * same keys, so both places must change together.
	 */
	public GameShared(Context context){
		this.context = context;
		
		SharedPreferences settings = context.getSharedPreferences("com.calreza.SneeziesMatch.settings", Context.MODE_PRIVATE);
		soundVolume = settings.getFloat(String.format("%d", 0), 0.8f);
		soundOn = settings.getBoolean(String.format("%d", 2), true);
		musicOn = settings.getBoolean(String.format("%d", 3), true);
		record = settings.getInt(String.format("%d", 4), 0);
		earnedCoins = settings.getInt(String.format("%d", 5), 0);
		
		this.musicStarted = false;
		this.musicLoaded = false;
		this.musicShouldPlay = false;
		this.cantStartMusic = false;
		// Samples load only when sound starts out on; otherwise setSoundOn loads them later.
		if(soundOn())
			loadSounds(context);

		for(int n = 0; n < SOUND_COUNT; n++){
			soundTimers[n] = 0;
			minRepeatTimes[n] = 0;
		}
			
		// Throttled sounds: with 1.2 for COLLECTOR_FULL, a request 0.5 after the last play is
		// dropped, while a request 1.2 or more after it plays.
		minRepeatTimes[SOUND_COIN] = 0.1f;
		minRepeatTimes[SOUND_BONUS_COIN] = 0.1f;
		minRepeatTimes[SOUND_COLLECTOR] = 0.1f;
		minRepeatTimes[SOUND_COLLECTOR_FULL] = 1.2f;
		minRepeatTimes[SOUND_POWER] = 1f;
		
		coinSoundIndex = 0;
		sneezeIndex = 0;
		popIndex = 0;
		
		// gameFontConfig is null if the asset can't be opened or read.
		gameFontConfig = loadFontConfig("gamefontconfig.txt");
	}
	
	/**
	 * Joins all lines with spaces, splits on single spaces and parses up to 72 floats. Extra
	 * tokens are ignored and missing ones stay 0. A failure before the array exists returns null,
	 * and a parse failure after that returns the partly filled array.
	 */
	private float[] loadFontConfig(String filename) {
		float[] config = null;
		try {
			InputStreamReader reader = new InputStreamReader(this.context.getAssets().open(filename));
			
			String ln;
			StringBuffer buf = new StringBuffer();
			BufferedReader br = new BufferedReader(reader);
			ln = br.readLine();
			while(ln != null)
			{
				buf.append(ln+" ");
				ln = br.readLine();
			}
			
			String content = buf.toString();
			br.close();
			reader.close();
			
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(content);
			int j = 0;
			
			config = new float[72];
			
			for (String s : splitter) {
				if(j < 72){
					config[j] = (new Float(s)).floatValue();
					j++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return config;
	}
	
	/**
	 * Both casts are made, so context must be an Activity and a SneeziesMatch. The window flag
	 * changes are posted to the UI thread, as Android requires, while the ad calls and the stored
	 * flag run on the calling thread.
	 */
	public void idleTimerDisabled(final boolean value)
	{
		if(value)
		{
			((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {
	            	((Activity)GameShared.this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            	Log.d("DT", "IdleTimerOff");
	            }
			});
			((SneeziesMatch)context).hideAd();
		}else
		{
			((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {
	            	((Activity)GameShared.this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            	Log.d("DT", "IdleTimerOn");
	            }
			});
			((SneeziesMatch)context).showAd();
		}
		isIdleTimerDisabled = value;
	}
	
	/**
	 * commit() writes synchronously and blocks until the preferences are stored.
	 */
	public void saveState()
	{
		SharedPreferences settings = context.getSharedPreferences("com.calreza.SneeziesMatch.settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = settings.edit();
		mPrefsEditor.putFloat(String.format("%d", 0), soundVolume);
		mPrefsEditor.putBoolean(String.format("%d", 2), soundOn);
		mPrefsEditor.putBoolean(String.format("%d", 3), musicOn);
		mPrefsEditor.putInt(String.format("%d", 4), record);
		mPrefsEditor.putInt(String.format("%d", 5), earnedCoins);
		mPrefsEditor.commit();
	}
	
	/**
	 * Leaves musicStarted as it is, so resume can tell whether music was playing.
	 */
	public void pause(){
		if(audioPlayer != null)
			audioPlayer.pause();
	}
	
	/**
	 * Music paused through stopMusic has musicStarted false and stays silent here.
	 */
	public void resume(){
		if(audioPlayer != null && musicStarted)
			audioPlayer.start();
	}
	
	/**
	 * A loop count of -1 repeats the sound until stopSound is called; while a stream ID is
	 * recorded, no second loop starts.
	 */
	public void loopSound(int index)
	{
		if(stopRefs[index] == 0){
			try{
				// With sound off nothing plays and the slot stays 0.
				if(soundOn())
					stopRefs[index] = soundPool.play(soundRefs[index], soundVolume, soundVolume, 1, -1, 1.0f);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void stopSound(int index)
	{
		if(stopRefs[index] != 0){
			try{
				soundPool.stop(stopRefs[index]);
				stopRefs[index] = 0;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * pitch is the SoundPool playback rate, where 1.0 is normal speed; soundTimers updates only
	 * when the sound actually plays.
	 */
	public void playSound(int index, float pitch)
	{
		if(soundOn() && timer - soundTimers[index] >= minRepeatTimes[index]){
			stopRefs[index] = soundPool.play(soundRefs[index], soundVolume, soundVolume, 1, 0, pitch);
			soundTimers[index] = timer;
		}
	}
	
	/**
	 * Plays the requested sound subject to throttling; for SNEEZE1, POP1 and COIN it then also
	 * plays one sibling sound chosen below.
	 */
	public void playSound(int index)
	{
		if(soundOn()){
			if(timer - soundTimers[index] >= minRepeatTimes[index]){
				stopRefs[index] = soundPool.play(soundRefs[index], soundVolume, soundVolume, 1, 0, 1.0f);
				soundTimers[index] = timer;
			}
			/* Add some randomness */
			if(index == SOUND_SNEEZE1){
				// Adds 0 to 3 to the previous pick, mod 4: with sneezeIndex 2 and a random 3,
				// (2+3)%4 = 1 selects SNEEZE2.
				int roundRobin = (sneezeIndex + (int)(Math.random()*4)) % 4;
				sneezeIndex = roundRobin;
				
				if(timer - soundTimers[roundRobin + index] >= minRepeatTimes[roundRobin + index]){
					stopRefs[index + roundRobin] = soundPool.play(soundRefs[index + roundRobin], soundVolume, soundVolume, 1, 0, 1f);
					soundTimers[index + roundRobin] = timer;
				}else
				{
					// Falls back to the first of the four whose repeat gap has passed; if none
					// has, nothing extra plays.
					for(int n = 0; n < 4; n++){
						if(timer - soundTimers[index + n] >= minRepeatTimes[index + n]){
							stopRefs[index + n] = soundPool.play(soundRefs[index + n], soundVolume, soundVolume, 1, 0, 1f);
							soundTimers[index + n] = timer;
							return;
						}
					}
				}
			}else if(index == SOUND_POP1){
				// Same scheme over five pops: popIndex 4 plus a random 2 gives 6%5 = 1, which is
				// POP2.
				int roundRobin = (popIndex + (int)(Math.random()*5)) % 5;
				popIndex = roundRobin;
				if(timer - soundTimers[roundRobin + index] >= minRepeatTimes[roundRobin + index]){
					stopRefs[index + roundRobin] = soundPool.play(soundRefs[index + roundRobin], soundVolume, soundVolume, 1, 0, 1f);
					soundTimers[index + roundRobin] = timer;
				}else{
					// Find first free
					for(int n = 0; n < 5; n++){
						if(timer - soundTimers[index + n] >= minRepeatTimes[index + n]){
							stopRefs[index + n] = soundPool.play(soundRefs[index + n], soundVolume, soundVolume, 1, 0, 1f);
							soundTimers[index + n] = timer;
							return;
						}
					}
				}
			}else if(index == SOUND_COIN){
				// Alternates between COIN and BONUS_COIN on successive calls, each still held to
				// its own 0.1 throttle.
				if(this.coinSoundIndex == 0){
					if(timer - soundTimers[index] >= minRepeatTimes[index]){
						stopRefs[index] = soundPool.play(soundRefs[index], soundVolume, soundVolume, 1, 0, 1f);
						soundTimers[index] = timer;
					}
					coinSoundIndex = 1;
				}else{
					if(timer - soundTimers[index+1] >= minRepeatTimes[index+1]){
						stopRefs[index+1] = soundPool.play(soundRefs[index+1], soundVolume, soundVolume, 1, 0, 1f);
						soundTimers[index+1] = timer;
					}
					coinSoundIndex = 0;
				}
			}
		}
	}
	
	public void loadTextures(GL10 gl)
	{
		openGL = gl;
		
		boolean loadBackground = false;
		{
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Chooses the larger texture when the display is wider than 320 pixels.
            if(display.getWidth() > 320){
				Texture2D newtexture = new Texture2D(R.drawable.main_texture2x, gl, context, false, true);
				// On a reload only the GL name moves into the existing mainTexture, so objects
				// already holding it keep working; the temporary's name is set to -1 to detach it.
				if(mainTexture == null)
					mainTexture = newtexture;
				else{
					/* Dont change pointer */
					mainTexture.name = newtexture.name;
					newtexture.name = -1;
					loadBackground = true;
				}
            }else
	        {
				Texture2D newtexture = new Texture2D(R.drawable.main_texture2x_small, gl, context, false, false);
				if(mainTexture == null)
					mainTexture = newtexture;
				else{
					/* Dont change pointer */
					mainTexture.name = newtexture.name;
					newtexture.name = -1;
					loadBackground = true;
				}
	        }
		}
		// Cleared so that loadStoreTexture creates the store texture again on its next call.
		storeTexture = null;
		// Only a reload, where mainTexture already existed, calls returnFromBackground.
		if(loadBackground)
			ViewManager.getInstance().returnFromBackground();
	}
	
	public void loadStoreTexture(GL10 gl)
	{
		if(storeTexture == null){
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if(display.getWidth() > 320){
            	storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false);
            }else
            {
            	storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false);
            }
		}
	}
	
	/**
	 * Must run before the first update, because update copies the record and earned-coins slots
	 * back into the fields, and unseeded zeros would overwrite the saved values. Volume goes in as
	 * thousandths, so 0.8 becomes 800.
	 */
	public void initFrameSettings()
	{
		frameSettings[SOUND_COUNT + FRAME_RECORD] = record;
		frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
		frameSettings[SOUND_COUNT + FRAME_COINBONUS] = coinsToAdd;
		frameSettings[SOUND_COUNT + FRAME_EARNEDCOINS] = earnedCoins;
		frameSettings[SOUND_COUNT + FRAME_VOLUME] = (int)(soundVolume*1000);
	}
	
	public void update(float dt)
	{
		timer += dt;
		
		// The volume slot holds thousandths, so 650 becomes 0.65; values outside 0..1000 are
		// ignored by setSoundVolume.
		if(soundVolume != frameSettings[SOUND_COUNT + FRAME_VOLUME]*0.001f){
			setSoundVolume(frameSettings[SOUND_COUNT + FRAME_VOLUME]*0.001f);
		}
		
		// Any nonzero slot plays its sound. A value of 1 or less plays at normal pitch, 2 to 12
		// play at 0.9 plus 0.05 per step above 2 (6 gives 1.1), and anything above 12 plays at
		// 1.4.
		for(int n = 0; n < SOUND_COUNT; n++){
			if(frameSettings[n] != 0){
				if(frameSettings[n] > 1){
					float v = 0.9f;
					if(frameSettings[n] > 12)
						v = 1.4f;
					else
						v += (frameSettings[n] - 2)*(1f/20f);
					playSound(n, v);
				}else
				{
					playSound(n);
				}
			}
		}
		// A nonzero idle slot keeps the screen on and hides the ad; idleTimerDisabled runs only
		// when the state changes.
		boolean shouldDisableIdleTimer = frameSettings[SOUND_COUNT + FRAME_IDLE] != 0;
		if(shouldDisableIdleTimer != isIdleTimerDisabled)
			idleTimerDisabled(shouldDisableIdleTimer);
		
		record = frameSettings[SOUND_COUNT + FRAME_RECORD];
		
		// Each command runs once and the slot is then reset to 0; values with no case are just
		// cleared.
		if(frameSettings[SOUND_COUNT + FRAME_COMMAND] != 0){
			switch(frameSettings[SOUND_COUNT + FRAME_COMMAND]){
				case 1:
					/* Open app store */
					Intent storeIntent = new Intent(Intent.ACTION_VIEW);
					storeIntent.setData(Uri.parse("http://market.android.com/search?q=pub:Example+Publisher"));
					context.startActivity(storeIntent);
					break;
				case 5:
					// Example: with interstitial 2, every request has a 1 in 2 chance. With
					// interstitial 4, at least three requests must be skipped first, and then each
					// request has a 1 in 4 chance.
					if(Math.random() < (1f/interstitial) && (interstitial == 2 || requests > 2)){
						((SneeziesMatch)context).requestAd();
						requests = 0;
					}else{
						requests++;
					}
					break;
				case 6:
					((SneeziesMatch)context).adColonyVideo();
					break;
				case 8:
					/* Facebook */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://m.facebook.com/examplepublisher?v=feed"));
					context.startActivity(intent);
					break;
				case 3:
					((SneeziesMatch)context).turdPolished(frameSettings[SOUND_COUNT + FRAME_COMMANDDATA]);
					break;
			}
			frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
		}
		
		// coinsToAdd is reduced by the coin bonus slot value on every update, and earnedCoins is
		// overwritten from its slot.
		coinsToAdd -= frameSettings[SOUND_COUNT + FRAME_COINBONUS];
		earnedCoins = frameSettings[SOUND_COUNT + FRAME_EARNEDCOINS];
	}
	
	public void render(GL10 gl)
	{
		
	}
}

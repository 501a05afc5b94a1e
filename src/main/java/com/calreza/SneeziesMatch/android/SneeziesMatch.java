/*
 * Runs the game in a full-screen portrait activity that hosts the OpenGL surface and passes touch,
 * key and accelerometer input to the ViewManager singleton. It also drives two kinds of ads
 * through the activity lifecycle. A banner AdView from the layout is loaded once in onCreate, then
 * shown or hidden by Runnables posted to a Handler. Chartboost interstitials for the "Startup" and
 * "Game Over" locations are cached and shown from onStart, onResume and requestAd. Shared flags
 * tie these parts together: the Chartboost delegate switches tilt and interstitial state, and
 * onPause, onStop and onResume use isRunning so the sensor and GL view change state once per
 * transition.
 */
package com.calreza.SneeziesMatch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calreza.SneeziesMatch.android.free.R;

public class SneeziesMatch extends Activity implements SensorEventListener {

	static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	
	static final String ZONE_ID  = "YOUR_ADCOLONY_ZONE_ID";
		
	GLSurfaceView view = null;
	
	/**
	 * Starts true so the first onResume after onCreate skips registering the sensor again, since
	 * onCreate already did; onPause or onStop clears it.
	 */
	boolean isRunning = true;
	
	private Handler mHandler = new Handler();
	
	/**
	 * When true, the guarded Chartboost lifecycle calls, interstitial requests and the banner
	 * show/hide Runnables are skipped.
	 */
	boolean suppressAds = false;
	
	/**
	 * Sets the banner's first visibility in loadBackupAd and records the last show or hide
	 * request.
	 */
	boolean adShowing = true;
	
	boolean haveAmazon = false;
	
	/**
	 * Tracks whether this activity is registered as accelerometer listener, so tiltOn neither
	 * registers twice nor unregisters when not registered.
	 */
	boolean tilting = false;
	
	/**
	 * True between didDisplayInterstitial and didCloseInterstitial; onResume shows no Startup
	 * interstitial while it is set.
	 */
	boolean showingInterstitial = false;
	
	/**
	 * Set on an interstitial click and cleared by the next onResume, so returning from the clicked
	 * ad skips one Startup interstitial.
	 */
	boolean clickedInterstitial = false;
	
	/**
	 * Lets the banner's gravity be moved only on the first load that happens while it is visible.
	 */
	boolean firstAd = true;
	
	private AdView adView;
	
	/**
	 * Reference to this activity for the anonymous delegate, listener and dialog classes; assigned
	 * before the Chartboost delegate is installed.
	 */
	SneeziesMatch baseContext;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Registered at SENSOR_DELAY_NORMAL here, while tiltOn registers again at
		// SENSOR_DELAY_GAME.
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);			
		tilting = true;
         
	    setContentView(R.layout.main);
		
	    // Must follow setContentView, because loadBackupAd looks up the AdView by id in the
	    // inflated layout.
	    loadBackupAd();
	    
	    view = findViewById(R.id.glSurface);
	    // False asks GLSurfaceView for a config without a depth buffer.
	    view.setEGLConfigChooser(false);
	    view.setRenderer(new OpenGLRenderer(view.getContext()));

		this.startup(ViewManager.getInstance().gameData.earnedCoins);
		
		baseContext = this;
		
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        
        if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO){
      	  Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
      	  Chartboost.setDelegate(new ChartboostDelegate()
      	  {
      	    @Override
      	    public boolean shouldRequestInterstitial(String location)
      	    {
      	      Log.d("hpf", "cache request " + location.toString());
      	      return !suppressAds;
      	    }
      	    
      	    @Override
      	    public boolean shouldDisplayInterstitial(String location) {
      	      Log.d("hpf", "interstitial received");
      	      // Interstitials are declined while the game's idle-timer-disabled flag is set, as
      	      // well as when ads are suppressed.
      	      return !ViewManager.getInstance().gameData.isIdleTimerDisabled && !suppressAds;
      	    }

      	    @Override
    		public boolean shouldRequestMoreApps(String location) {
      	      return true;
    		}

			@Override
			public void didCloseInterstitial(String location) {
      	      Log.d("hpf", "closed");
      	      // When an interstitial closes, ViewManager is told and the accelerometer is
      	      // registered again.
      	      ViewManager.getInstance().showedInterstitial();
      	    baseContext.tiltOn(true);
      	    showingInterstitial = false;
      		}

			@Override
			public void didDisplayInterstitial(String location) {
				// Tilt input stops while an interstitial covers the game.
				baseContext.tiltOn(false);
				showingInterstitial = true;
			}

			@Override
			public void didClickInterstitial(String location) {
				clickedInterstitial = true;
			}
      	  });
      	  Chartboost.onCreate(this);
      	  // With auto caching off, only the explicit cacheInterstitial calls in onStart, onResume
      	  // and requestAd fill the cache.
      	  Chartboost.setAutoCacheAds(false);
      	  Chartboost.setShouldPrefetchVideoContent(false);
      	Chartboost.setShouldRequestInterstitialsInFirstSession(true);
      	  Log.d("hpf", "chartboost setup");
        }
        
        // The hardware volume keys adjust the music stream for the whole activity.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }
	
	@Override
	 public void onConfigurationChanged(Configuration conf) {
	   super.onConfigurationChanged(conf);
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onKeyDown compares against this time to ignore back and menu presses that come within
		// 500 ms of a touch.
		lastTouchTime = SystemClock.uptimeMillis();
		return ViewManager.getInstance().touchEvent(event);  
	}
	
	@Override
	protected void onStart()
	{
	  super.onStart();
	  if (!suppressAds)
	  {
		  Chartboost.onStart(this);
		  // Both locations are cached before they are needed, so later show calls can succeed.
		  if (!Chartboost.hasInterstitial("Game Over"))
			  Chartboost.cacheInterstitial("Game Over");
		  if (!Chartboost.hasInterstitial("Startup"))
			  Chartboost.cacheInterstitial("Startup");
	  }
	}
	
	@Override
	protected void onResume()
	{
		// Only undoes work done by onPause or onStop; a resume without an earlier pause leaves the
		// sensor and GL view alone.
		if (!isRunning)
		{
			isRunning = true;
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);			
			tilting = true;
			if (view != null)
			{
			  view.onResume();
			}
			ViewManager.getInstance().gameData.idleTimerDisabled(false);
		}
		super.onResume();
		if (!suppressAds)
		{
		  Chartboost.onResume(this);
		  if (!Chartboost.hasInterstitial("Game Over"))
			  Chartboost.cacheInterstitial("Game Over");
		  // Every normal resume shows a cached Startup interstitial, or caches one for next time.
		  // If an interstitial is showing or was just clicked, none is shown, and the click flag
		  // is reset so the following resume behaves normally again.
		  if (!clickedInterstitial && !showingInterstitial)
		  {
			  if (Chartboost.hasInterstitial("Startup"))
			    Chartboost.showInterstitial("Startup");
			  else
				  Chartboost.cacheInterstitial("Startup");
		  }
		  else
			  clickedInterstitial = false;
		}
		if (adView != null)
		  adView.resume();
	}
	
	@Override
	protected void onDestroy()
	{
	  if (adView != null)
		adView.destroy();
		super.onDestroy();
		if (!suppressAds)
		  Chartboost.onDestroy(this);
	}
	
	@Override
	protected void onPause()
	{
		// onPause and onStop can both run, so isRunning makes only the first one unregister tilt
		// and pause the GL view; saveState runs in both.
		if (isRunning)
		{
			isRunning = false;
			tiltOn(false);
			if (view != null)
			{
			  view.onPause();
			}
		}
		
		ViewManager.getInstance().saveState();

		if (adView != null)
		  adView.pause();
		super.onPause();
		if (!suppressAds)
		  Chartboost.onPause(this);
	}

	@Override
	protected void onStop()
	{
		if (isRunning)
		{
			isRunning = false;
			tiltOn(false);
			if (view != null)
			{
			  view.onPause();
			}
		}
		
		ViewManager.getInstance().saveState();
		
		super.onStop();
		if (!suppressAds)
		  Chartboost.onStop(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus moves away when dialogs or interstitials cover the window, and the game pauses and
		// resumes with it.
		if (hasFocus)
		{
			ViewManager.getInstance().resume();
		}
		else
		{
			ViewManager.getInstance().pause();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		ViewManager.getInstance().input.onSensorChanged(event);
	}
	
	long lastTouchTime = 0;
	
	public void startup(int coins)
	{
	}
	
	public void turdPolished(int level)
	{
	}

	private void exitApp()
	{
	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	  alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which)
		  {
			if (!suppressAds)
			  Chartboost.onStop(baseContext);
		    // The whole process is ended after Chartboost is stopped, rather than the activity
		    // being finished.
		    android.os.Process.killProcess(android.os.Process.myPid());
		  }
	  });            
      
	  alertDialog.setNegativeButton("No", null);
      alertDialog.setMessage("Do you want to exit?");
      alertDialog.setTitle("Sneezies Match");
      alertDialog.show();
	}
	
	@Override
	public void onBackPressed()
	{
	  // The system back handling runs only when Chartboost did not take the press.
	  if (suppressAds || !Chartboost.onBackPressed())
	    super.onBackPressed();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        switch(keyCode) 
        { 
            case KeyEvent.KEYCODE_BACK: 
            	if (suppressAds || !Chartboost.onBackPressed())
            	{
                  long time = SystemClock.uptimeMillis();
                  // For example, a touch at 10000 ms followed by back at 10300 gives 300, so the
                  // press is ignored; back at 10600 gives 600, so it is handled. When goBack
                  // returns false, the state is saved and the exit dialog appears; the key is
                  // consumed in every case.
                  if ((time - lastTouchTime) > 500)
                  {
            	    if (!ViewManager.getInstance().goBack())
            	    {
            	      ViewManager.getInstance().saveState();
            	      exitApp();
            	    }
                  }
            	}
            	return true; 
            case KeyEvent.KEYCODE_MENU:
            {
              long time = SystemClock.uptimeMillis();
              if ((time - lastTouchTime) > 500)
              {
            	// Menu presses use the same 500 ms touch gap before ViewManager opens its menu.
            	ViewManager.getInstance().getMenu();
              }
            }
            return true;
        } 

        return super.onKeyDown(keyCode, event); 
    }
	
	private void tiltOn(boolean val)
	{
		// Idempotent toggle guarded by tilting; unregistering removes every sensor this activity
		// listens to.
		if (val && !tilting)
		{
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(baseContext, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
			tilting = true;
		}
		else if (!val && tilting)
		{
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(baseContext);
			tilting = false;
		}
	}

	public void loadBackupAd()
	{
		// Runs once; later calls do nothing after the AdView is found.
		if (adView == null)
		{
	      adView = findViewById(R.id.ad);
      
	      if (adShowing)
		    adView.setVisibility(View.VISIBLE);
	      else
		    adView.setVisibility(View.INVISIBLE);
     
	      AdRequest adRequest = new AdRequest.Builder()
	          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	          .addTestDevice("YOUR_TEST_DEVICE_ID")
	    	.tagForChildDirectedTreatment(true)
	        .build();

	      adView.loadAd(adRequest);

	      adView.setAdListener(new AdListener(){
	      	@Override
	      	public void onAdLoaded()
	      	{
		    	// On the first load while visible, the banner is moved to bottom-center and the
		    	// parent is asked to lay out again.
		    	if (firstAd && adView.getVisibility() == View.VISIBLE)
		    	{
		    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)adView.getLayoutParams();
		    		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		    		adView.setLayoutParams(lp);
		    		adView.getParent().requestLayout();
		    		firstAd = false;
		    	}
	      	}
	      });
      }
	}
	 
	public void hideAdmob()
	{
	  // Changes visibility on the calling thread and leaves adShowing unchanged, unlike hideAd.
	  if (adView != null && adView.getVisibility() == View.VISIBLE)
		adView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The Handler is created when the activity is built, so posting these Runnables makes them run
	 * on the UI thread even when showAd or hideAd is called from another thread.
	 */
	final Runnable mShowAd = new Runnable()
	{
		public void run()
		{
		  if (!suppressAds)
		  {
			if (adView != null && (adView.getVisibility() != View.VISIBLE))
			{
			  adView.setVisibility(View.VISIBLE);
			  adView.getParent().requestLayout();
			}
			adShowing = true;
		  }
		}
	};
	  
	final Runnable mHideAd = new Runnable()
	{
		public void run()
		{
		  if (!suppressAds)
		  {
			if (adView != null && (adView.getVisibility() == View.VISIBLE))
			{
			  adView.setVisibility(View.INVISIBLE);
			}
			adShowing = false;
		  }
		}
	};
	
	public void showAd()
	{
		mHandler.post(mShowAd);
	}
	
	public void hideAd()
	{
		mHandler.post(mHideAd);
	}
	
	public void requestAd()
	{
	  if (!suppressAds)
	  {
		// Posted so Chartboost is called on the UI thread.
		mHandler.post(new Runnable()
		{
		  public void run()
          {
			// A missing Game Over interstitial is only cached on this call; it can be shown on a
			// later call.
			if (!Chartboost.hasInterstitial("Game Over"))
			{
		      Chartboost.cacheInterstitial("Game Over");
			}
			else if (!ViewManager.getInstance().gameData.isIdleTimerDisabled)
			{
			  Chartboost.showInterstitial("Game Over");
			  // The counter stops at 5: from 4 it becomes 5 and requests resets to 0; at 5,
			  // neither changes.
			  if (ViewManager.getInstance().gameData.interstitial < 5)
			  {
			    ViewManager.getInstance().gameData.interstitial++;
			    ViewManager.getInstance().gameData.requests = 0;
			  }
			}
            // The Startup location is cached again if it is missing, so onResume has one ready.
            if (!Chartboost.hasInterstitial("Startup"))
            {
              Chartboost.cacheInterstitial("Startup");
            }
          }
		});
	  }
	}
	
	public void adColonyVideo()
	{
		// No video is played; a notice dialog is shown on the UI thread instead.
		mHandler.post(new Runnable()
		{
		  public void run()
	            {
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(SneeziesMatch.this);
	        	alertDialog.setPositiveButton("OK", null);
	        	alertDialog.setMessage("No videos available, sorry. Please try again later.");
	        	alertDialog.setTitle("Socks");
	        	alertDialog.show();
	            }
		});
	}
		
}

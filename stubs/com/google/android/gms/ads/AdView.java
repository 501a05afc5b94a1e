package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the AdMob banner: an empty view that reports each load as done, with no network. */
public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener value) {
		listener = value;
	}

	/** Reports onAdLoaded on the main looper, to the listener set by then. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/**
	 * These are empty here, while the real banner pauses, resumes or frees its ad.
	 */
	public void pause() {}
	public void resume() {}
	public void destroy() {}
}

package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: no real ads and nothing from the network. An interstitial is
 * cached per location when the delegate allows the request, shown from the cache when the delegate
 * allows the display, and closed by Back, which tells the delegate.
 */
public class Chartboost {
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();
	private static String showing;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		cached.clear();
		showing = null;
	}

	public static void setDelegate(ChartboostDelegate value) {
		delegate = value;
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location))
			cached.add(location);
	}

	public static void showInterstitial(String location) {
		if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
			cached.remove(location);
			showing = location;
			delegate.didDisplayInterstitial(location);
		}
	}

	/** Closes the interstitial on screen, if any, and reports whether it did. */
	public static boolean onBackPressed() {
		if (showing == null)
			return false;
		String closed = showing;
		showing = null;
		delegate.didCloseInterstitial(closed);
		return true;
	}

	/**
	 * These lifecycle hooks are empty in this stub, while the real SDK needs them to manage its ad
	 * screens.
	 */
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	/**
	 * Ignored here, so a location is cached only through cacheInterstitial, unlike the real SDK,
	 * which can cache ads on its own.
	 */
	public static void setAutoCacheAds(boolean value) {}
	public static void setShouldPrefetchVideoContent(boolean value) {}
	public static void setShouldRequestInterstitialsInFirstSession(boolean value) {}
}

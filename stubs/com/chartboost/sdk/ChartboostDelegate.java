package com.chartboost.sdk;

/** Stand-in for the Chartboost SDK's delegate: what the stand-in Chartboost asks and tells. */
public interface ChartboostDelegate {
	boolean shouldRequestInterstitial(String location);
	boolean shouldDisplayInterstitial(String location);
	boolean shouldRequestMoreApps(String location);
	void didCloseInterstitial(String location);
	void didDisplayInterstitial(String location);
	void didClickInterstitial(String location);
}

package com.google.android.gms.ads;

/** Stand-in for the AdMob ad request; the stand-in AdView loads nothing from it. */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		/**
		 * The device id is dropped here, while the real builder records it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean value) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

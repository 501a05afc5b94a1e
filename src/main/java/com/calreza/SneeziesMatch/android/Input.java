/*
 * Looks up the active view from ViewManager on every event, so a view switch takes effect at the
 * next reading.
 */
package com.calreza.SneeziesMatch.android;

import android.hardware.SensorEvent;

/** Hands accelerometer readings to the active view, and a sudden jump as a shake. */
public class Input {
	/** Change between two readings, summed over the axes in m/s², that counts as a shake. */
	static final float SHAKE_THRESHOLD = 15f;
	
	Vec3 lastValues;
	
	public void onSensorChanged(SensorEvent event){
		Vec3 values = new Vec3(event.values[0], event.values[1], event.values[2]);
		IView view = ViewManager.getInstance().view;
		view.accelerometer(values);
		// The first reading has nothing to compare with. Example: (3, 0, 9.8) then (20, 0, 9.8)
		// changes by 17, which is above 15, so the view shakes.
		if(lastValues != null && Math.abs(values.x - lastValues.x) + Math.abs(values.y - lastValues.y) + Math.abs(values.z - lastValues.z) > SHAKE_THRESHOLD)
			view.shake();
		lastValues = values;
	}
}

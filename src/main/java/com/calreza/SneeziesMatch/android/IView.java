/*
 * Screen interface: render draws through GL10 and update advances by dt, while the other methods
 * deliver input and lifecycle events.
 */
package com.calreza.SneeziesMatch.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView {
		void render(GL10 gl);
		void update(float dt);
		boolean touchEvent(CachedTouchEvent event);
		void noLongerActive();
		void updateDimensions();
		void shake();
		void resetView();
		void accelerometer(Vec3 values);
		boolean goBack();
		boolean getMenu();
}

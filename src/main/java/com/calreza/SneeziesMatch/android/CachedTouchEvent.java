/*
 * Holds one touch event's action, location and distance.
 */
package com.calreza.SneeziesMatch.android;

public class CachedTouchEvent {
	int action;
	int getAction() {return action;}
	void setAction(int act) {action = act;}
	
	CGPoint location;
	public float distance;
}

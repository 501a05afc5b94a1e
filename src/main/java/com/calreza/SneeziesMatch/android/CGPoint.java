/*
 * A mutable pair of float coordinates; make fills a new one and toString prints it as "(x, y)".
 */
package com.calreza.SneeziesMatch.android;

public class CGPoint {
	public float x;
	public float y;
	
	public static CGPoint make(float x, float y){
		CGPoint point = new CGPoint();
		point.x = x;
		point.y = y;
		return point;
	}
	
	public String toString(){
		return "("+x+", "+y+")";
	}
}

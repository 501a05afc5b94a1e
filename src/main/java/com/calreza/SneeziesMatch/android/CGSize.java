/*
 * A mutable width and height; make fills a new one and toString prints them as "(width, height)".
 */
package com.calreza.SneeziesMatch.android;

public class CGSize {
	public float width;
	public float height;
	
	public static CGSize make(float width, float height){
		CGSize size = new CGSize();
		size.width = width;
		size.height = height;
		return size;
	}
	
	public String toString(){
		return "("+width+", "+height+")";
	}
}

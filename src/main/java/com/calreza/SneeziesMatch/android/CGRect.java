/*
 * Mutable rectangle built from a CGPoint origin and a CGSize size; the setters and offset write
 * into those existing objects instead of replacing them.
 */
package com.calreza.SneeziesMatch.android;

public class CGRect {
	public CGSize size;
	public CGPoint origin;
	
	/**
	 * Shared and mutable, so callers that change a rectangle should get one from zero() or make()
	 * instead.
	 */
	private static final CGRect ZERO_RECT = new CGRect(0, 0, 0, 0);
	
	public static CGRect getZero(){
		return ZERO_RECT;
	}
	
	public static CGRect zero(){
		return new CGRect(0,0,0,0);
	}
	
	public static CGRect make(float x, float y, float w, float h){
		return new CGRect(x, y, w, h);
	}
	
	public CGRect(){
		this(0,0,0,0);
	}
	/**
	 * Allocates its own point and size, then copies the values, so later changes to rect don't
	 * affect the copy.
	 */
	public CGRect(CGRect rect){
		this(0,0,0,0);
		this.set(rect);
	}
	private CGRect(float x, float y, float w, float h){
		size = CGSize.make(w, h);
		origin = CGPoint.make(x, y);
	}
	
	public void set(float x, float y, float w, float h){
		origin.x = x;
		origin.y = y;
		size.width = w;
		size.height = h;
	}
	
	/**
	 * Edges are inclusive: for origin (0,0) and size 10x10, the point (10,5) counts as inside.
	 */
	public boolean containsPoint(CGPoint point){
		return (origin.x <= point.x && origin.x + size.width >= point.x && origin.y <= point.y && origin.y + size.height >= point.y);
	}
	
	public void set(CGRect rect){
		set(rect.origin, rect.size);
	}
	public void set(CGPoint p, CGSize s){
		origin.x = p.x;
		origin.y = p.y;
		size.width = s.width;
		size.height = s.height;
	}
	public void offset(CGPoint point){
		origin.x += point.x;
		origin.y += point.y;
	}
	public String toString(){
		return origin.toString()+" "+size.toString();
	}
	/**
	 * Compares the origin as well as the size, using exact float equality.
	 */
	public static boolean equalToSize(CGRect r1, CGRect r2){
		return (r1.size.width == r2.size.width && r1.size.height == r2.size.height && r1.origin.x == r2.origin.x && r1.origin.y == r2.origin.y);
	}
}

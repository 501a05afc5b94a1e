/*
 * Checks CGRect's hit test, its copy and set methods, and the difference between a new zero rect
 * and the shared one.
 */
package com.calreza.SneeziesMatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CGRectTest {

	@Test
	public void containsPointCountsTheEdgesAndNothingForANegativeSize() {
		// Spans x 10 to 40 and y 20 to 60, edges included.
		CGRect rect = CGRect.make(10, 20, 30, 40);
		assertTrue(rect.containsPoint(CGPoint.make(10, 20)));
		assertTrue(rect.containsPoint(CGPoint.make(40, 60)));
		assertFalse(rect.containsPoint(CGPoint.make(40.5f, 30)));
		assertFalse(rect.containsPoint(CGPoint.make(20, 19.5f)));
		// Width -5 would span x 5 to 10 if flipped, yet the point at 8 is still outside.
		assertFalse(CGRect.make(10, 20, -5, 40).containsPoint(CGPoint.make(8, 30)));
	}

	@Test
	public void copiesShareNothingAndEqualToSizeComparesTheOriginToo() {
		CGRect rect = CGRect.make(1, 2, 3, 4);
		CGRect copy = new CGRect(rect);
		// offset moves only the copy, to (6, 8).
		copy.offset(CGPoint.make(5, 6));
		assertEquals(1f, rect.origin.x, 0);
		assertEquals(8f, copy.origin.y, 0);
		// The sizes match but the origins differ, so equalToSize still says no.
		assertFalse(CGRect.equalToSize(rect, copy));
		copy.set(rect);
		assertTrue(CGRect.equalToSize(rect, copy));
		copy.set(0, 0, 3, 4);
		assertFalse(CGRect.equalToSize(rect, copy));

		// zero() is a new rect each time; getZero() is one shared rect.
		assertNotSame(CGRect.zero(), CGRect.zero());
		assertSame(CGRect.getZero(), CGRect.getZero());
		assertTrue(CGRect.equalToSize(CGRect.zero(), CGRect.getZero()));
	}
}

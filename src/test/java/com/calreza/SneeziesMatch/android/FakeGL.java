/*
 * Answers every GL10 call with null. glGenTextures writes names counting up from 1 into the array
 * at the given offset, and glBindTexture appends the name to bound, so tests can see what was
 * drawn with.
 */
package com.calreza.SneeziesMatch.android;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** GL is a device: this GL10 stand-in hands out texture names and records the names bound. */
final class FakeGL {
	int nextName = 1;
	final List<Integer> bound = new ArrayList<Integer>();
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures"))
					((int[]) args[1])[(Integer) args[2]] = nextName++;
				else if (method.getName().equals("glBindTexture"))
					bound.add((Integer) args[1]);
				return null;
			});
}

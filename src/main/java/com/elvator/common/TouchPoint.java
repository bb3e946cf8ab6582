package com.elvator.common;

/**
 * One sample of a finger's path: where it was and when.
 */
public class TouchPoint {
	private final int x;
	private final int y;
	private final long t;

	public TouchPoint(int x, int y, long t) {
		this.x = x;
		this.y = y;
		this.t = t;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	long getTime() {
		return t;
	}
}

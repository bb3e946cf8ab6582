package com.elvator.common;

/**
 * One sample of a finger's path: where it was and when.
 */
public class TouchPoint {
	private final int x;
	private final int y;
	private final long time;

	public TouchPoint(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	long getTime() {
		return time;
	}
}

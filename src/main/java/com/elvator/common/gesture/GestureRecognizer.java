/*
 * Recognises gestures by tracking one stroke at a time: a down or hover-enter event records where
 * and when the stroke began and clears the moved flag, and move events are ignored until such a
 * start has been seen. Move events mark the stroke as moved once it leaves the touch slop, and
 * report the finger moving only after the swipe time has passed. An up or hover-exit event ends
 * the stroke and onStrokeEnd classifies it. The last tap's time and place outlive the stroke, so
 * that the next tap can pair with it into a double tap.
 */
package com.elvator.common.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a one-finger stroke (touch or hover) into a gesture id: swipe up 1 (previous), swipe down
 * 2 (next), swipe left 3 (back), swipe right 4 (confirm), tap 20, double tap 21, long press 23
 * (menu), finger moving 25 (once the stroke is too slow for a swipe).
 */
public class GestureRecognizer {
	public static final int GESTURE_PREVIOUS = 1;
	public static final int GESTURE_NEXT = 2;
	public static final int GESTURE_BACK = 3;
	public static final int GESTURE_CONFIRM = 4;
	public static final int GESTURE_TAP = 20;
	public static final int GESTURE_DOUBLE_TAP = 21;
	public static final int GESTURE_LONG_PRESS = 23;
	public static final int GESTURE_MOVE = 25;

	/**
	 * Milliseconds: a stroke lasting longer than this can no longer be a swipe.
	 */
	private static final long SWIPE_TIME = 500;
	/**
	 * Milliseconds an unmoved stroke must last to count as a long press.
	 */
	private static final long LONG_PRESS_TIME = 1000;

	/**
	 * A recognised gesture.
	 */
	public static class Gesture {
		public final int id;
		public final float x;
		public final float y;

		Gesture(int id, float x, float y) {
			this.id = id;
			this.x = x;
			this.y = y;
		}
	}

	private final int touchSlop;
	private final int doubleTapSlop;
	private final int swipeDistance;
	private float downX, downY;
	private long downTime;
	private boolean moved = false;
	private boolean down = false;
	/**
	 * Zero means there is no earlier tap for the next tap to pair with.
	 */
	private long lastTapTime = 0;
	private float lastTapX, lastTapY;

	public GestureRecognizer(Context context) {
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		doubleTapSlop = config.getScaledDoubleTapSlop();
		// With a touch slop of 24 px, for example, a swipe must cover at least 96 px.
		swipeDistance = touchSlop * 4;
	}

	/**
	 * @return the gesture this event completes, or null
	 */
	public Gesture onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_HOVER_ENTER:
			down = true;
			moved = false;
			downX = x;
			downY = y;
			downTime = event.getEventTime();
			return null;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_HOVER_MOVE:
			if (!down)
				return null;
			// Once set, moved stays true for the rest of the stroke, even if the finger comes back
			// near its start.
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)
				moved = true;
			// A stroke still short enough to be a swipe is not reported as moving.
			if (event.getEventTime() - downTime <= SWIPE_TIME)
				return null;
			return new Gesture(GESTURE_MOVE, x, y);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_HOVER_EXIT:
			if (!down)
				return null;
			down = false;
			return onStrokeEnd(x, y, event.getEventTime());
		// A cancelled stroke yields no gesture, and the next move or up is ignored until a new
		// down arrives.
		case MotionEvent.ACTION_CANCEL:
			down = false;
			return null;
		}
		return null;
	}

	private Gesture onStrokeEnd(float x, float y, long time) {
		float dx = x - downX;
		float dy = y - downY;
		long duration = time - downTime;
		if (!moved) {
			// A long press wins over a tap and clears the pending tap, so the next tap does not
			// pair with it.
			if (duration >= LONG_PRESS_TIME) {
				lastTapTime = 0;
				return new Gesture(GESTURE_LONG_PRESS, x, y);
			}
			// Pairs only with a tap made within the system double-tap timeout and within the
			// double-tap slop on each axis.
			if (lastTapTime != 0 && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()
					&& Math.abs(x - lastTapX) <= doubleTapSlop && Math.abs(y - lastTapY) <= doubleTapSlop) {
				lastTapTime = 0;
				return new Gesture(GESTURE_DOUBLE_TAP, x, y);
			}
			lastTapTime = time;
			lastTapX = x;
			lastTapY = y;
			return new Gesture(GESTURE_TAP, x, y);
		}
		lastTapTime = 0;
		// Example: with swipeDistance 96, dx -120 and dy 30 over 300 ms passes this test and,
		// being mostly horizontal with dx below zero, becomes back.
		if (duration > SWIPE_TIME || Math.max(Math.abs(dx), Math.abs(dy)) < swipeDistance)
			return null;
		// When |dx| equals |dy|, the stroke counts as vertical.
		if (Math.abs(dx) > Math.abs(dy))
			return new Gesture(dx < 0 ? GESTURE_BACK : GESTURE_CONFIRM, x, y);
		return new Gesture(dy < 0 ? GESTURE_PREVIOUS : GESTURE_NEXT, x, y);
	}
}

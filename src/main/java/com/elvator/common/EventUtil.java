package com.elvator.common;

import android.view.MotionEvent;

/**
 * Lets hover events (touch exploration) drive the touch handlers.
 */
public class EventUtil {
	/**
	 * A new event that the caller recycles: hover enter, move and exit become down, move and up;
	 * any other action is kept.
	 */
	public static MotionEvent toTouchEvent(MotionEvent event) {
		MotionEvent touch = MotionEvent.obtain(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			touch.setAction(MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			touch.setAction(MotionEvent.ACTION_MOVE);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			touch.setAction(MotionEvent.ACTION_UP);
			break;
		}
		return touch;
	}
}

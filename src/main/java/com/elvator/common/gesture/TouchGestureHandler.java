package com.elvator.common.gesture;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises gestures made on a view of an activity and hands each to {@link #onGesture}.
 */
public class TouchGestureHandler implements View.OnTouchListener {
	private final View view;
	private final GestureRecognizer recognizer;

	public TouchGestureHandler(Activity activity, View view) {
		this.view = view;
		this.recognizer = new GestureRecognizer(activity);
	}

	/**
	 * @param gestureId a {@link GestureRecognizer} gesture id
	 */
	protected void onGesture(int gestureId, MotionEvent event) {
	}

	public void setEnabled(boolean enabled) {
		view.setOnTouchListener(enabled ? this : null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GestureRecognizer.Gesture gesture = recognizer.onTouchEvent(event);
		if (gesture != null)
			onGesture(gesture.id, event);
		return true;
	}
}

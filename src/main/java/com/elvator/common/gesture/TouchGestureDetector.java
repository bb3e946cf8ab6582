package com.elvator.common.gesture;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that recognises gestures ({@link GestureRecognizer}) and runs the action set for
 * each gesture id.
 */
public class TouchGestureDetector implements View.OnTouchListener {
	public interface ActionListener {
		void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture gesture);
	}

	private final GestureRecognizer recognizer;
	private final SparseArray<ActionListener> actions = new SparseArray<ActionListener>();

	public TouchGestureDetector(Context context) {
		recognizer = new GestureRecognizer(context);
	}

	public void setAction(int gestureId, ActionListener listener) {
		actions.put(gestureId, listener);
	}

	/**
	 * Takes every event of the stroke, so it always answers true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GestureRecognizer.Gesture gesture = recognizer.onTouchEvent(event);
		if (gesture != null) {
			ActionListener listener = actions.get(gesture.id);
			if (listener != null)
				listener.onTouchActionPerformed(event, gesture);
		}
		return true;
	}
}

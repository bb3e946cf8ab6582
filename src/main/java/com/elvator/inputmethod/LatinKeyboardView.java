/*
 * A keyboard view that turns off key previews and passes every touch, shifted into screen
 * coordinates, to the voice-input controller's draw view while the keyboard is shown.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("HandlerLeak")
public class LatinKeyboardView extends KeyboardView {
	private int[] location = new int[2];

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPreviewEnabled(false);
		setFocusable(true);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPreviewEnabled(false);
		setFocusable(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {//触屏事件，只处理手势
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The screen offset is captured only on ACTION_DOWN and reused for the rest of that
			// gesture.
			this.getLocationOnScreen(location);
		}
		// Offsetting a copy leaves the original event untouched; the copy is recycled below.
		MotionEvent screenEvent = MotionEvent.obtain(event);
		screenEvent.offsetLocation(location[0], location[1]);

		if (VoiceInputController.isKeyboardShown()) {
			DrawView drawView = VoiceInputController.getInstance().getDrawView();
			if (drawView != null) {
				drawView.onTouchEvent(screenEvent);
			}
		}

		screenEvent.recycle();
		// Always consumes the event, so KeyboardView's own key handling never sees touches.
		return true;
	}
}

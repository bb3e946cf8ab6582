/*
 * Subclasses add their views to the vertical content layout and usually call addButtons. Every
 * close goes through onOk, which dismisses and sends true, or through cancel, whose listener sends
 * false. The resultSent flag lets only the first of these reach the result listener.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.support.Fusion;

/**
 * A dialog filling the screen that ends with a yes/no result: its OK button (or a swipe right)
 * answers true, its cancel button, back or a swipe left false.
 */
public class FullScreenDialog extends Dialog {
	public interface onResultListener {
		void onResult(boolean result);
	}

	protected final LinearLayout content;
	private onResultListener resultListener;
	/**
	 * Makes the listener fire at most once per dialog. For example, if cancel runs after onOk has
	 * already sent true, the later false is dropped.
	 */
	private boolean resultSent = false;

	public FullScreenDialog(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		setContentView(content);
		// The gestures mirror the buttons. A confirm gesture goes through onOk, so a subclass's
		// checks still apply, and a back gesture goes through cancel, so the cancel listener
		// reports false.
		new TouchGestureHandler(activity, content) {
			@Override
			protected void onGesture(int gestureId, android.view.MotionEvent event) {
				if (gestureId == GestureRecognizer.GESTURE_CONFIRM)
					onOk();
				else if (gestureId == GestureRecognizer.GESTURE_BACK)
					cancel();
			}
		}.setEnabled(true);
		// The cancel button, the back gesture and the back key all reach this listener through
		// Dialog.cancel. dismiss() does not call it.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendResult(false);
			}
		});
	}

	public void setOnResultListener(onResultListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Adds the OK and cancel buttons (ids {@code android.R.id.button1} and {@code button2}).
	 */
	protected void addButtons(String okLabel) {
		Button ok = new Button(getContext());
		ok.setId(android.R.id.button1);
		ok.setText(okLabel != null ? okLabel : getContext().getString(android.R.string.ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
		content.addView(ok);
		Button cancel = new Button(getContext());
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		content.addView(cancel);
	}

	/**
	 * OK chosen; subclasses may refuse it.
	 */
	protected void onOk() {
		// dismiss does not call the cancel listener, so this path sends only true.
		dismiss();
		sendResult(true);
	}

	protected void speak(String text) {
		Fusion.syncTTS(text);
	}

	private void sendResult(boolean result) {
		if (resultSent)
			return;
		resultSent = true;
		// With no listener set, the result is still marked as sent and is then dropped.
		if (resultListener != null)
			resultListener.onResult(result);
	}
}

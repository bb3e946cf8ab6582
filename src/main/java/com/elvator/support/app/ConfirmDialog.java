package com.elvator.support.app;

import android.app.Activity;
import android.widget.TextView;

/**
 * Asks the user to confirm a message; the message is spoken when it opens.
 */
public class ConfirmDialog extends FullScreenDialog {
	private ConfirmDialog(Activity activity, String message, String okLabel) {
		super(activity);
		TextView text = new TextView(activity);
		text.setText(message);
		content.addView(text);
		addButtons(okLabel);
	}

	public static ConfirmDialog open(Activity activity, String message, onResultListener listener) {
		return open(activity, message, null, listener);
	}

	/**
	 * @param okLabel label of the OK button, null for the system's "OK"
	 */
	public static ConfirmDialog open(Activity activity, String message, String okLabel, onResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity, message, okLabel);
		dialog.setOnResultListener(listener);
		dialog.show();
		dialog.speak(message);
		return dialog;
	}
}

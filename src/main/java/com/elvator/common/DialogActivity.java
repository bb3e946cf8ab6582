/*
 * Builds the dialog's layout in code: the prompt text, then an OK and a Cancel button. The buttons
 * and a touch gesture handler on the same layout all end the activity through one close helper,
 * which sets the result. The prompt is spoken on every resume rather than once at creation.
 */
package com.elvator.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.support.Fusion;

/**
 * Asks to confirm the text given in the extra "PromptString", which is spoken; confirming ends
 * with RESULT_OK, cancelling or back with RESULT_CANCELED.
 */
public class DialogActivity extends TouchFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves the prompt null, so the text view is empty and nothing is spoken.
		mEnterString = getIntent().getStringExtra("PromptString");
		mContextHelpString = mEnterString;
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(mEnterString);
		content.addView(text);
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(RESULT_OK);
			}
		});
		content.addView(ok);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(RESULT_CANCELED);
			}
		});
		content.addView(cancel);
		setContentView(content);
		// Only the confirm and back gestures act; any other gesture is ignored and the dialog
		// stays open.
		new TouchGestureHandler(this, content) {
			@Override
			protected void onGesture(int gestureId, android.view.MotionEvent event) {
				if (gestureId == GestureRecognizer.GESTURE_CONFIRM)
					close(RESULT_OK);
				else if (gestureId == GestureRecognizer.GESTURE_BACK)
					close(RESULT_CANCELED);
			}
		}.setEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to the dialog repeats the prompt.
		if (mEnterString != null)
			Fusion.syncTTS(mEnterString);
	}

	private void close(int result) {
		// The result is set before finish so the caller receives it when the activity closes.
		setResult(result);
		finish();
	}
}

package com.elvator.common;

import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A touch form built around one edit field; the right soft key saves and closes it.
 */
public class InputTouchFormActivity extends TouchFormActivity {
	protected EditText mEditText;

	public void attachEditText(EditText editText) {
		this.mEditText = editText;
	}

	/**
	 * Saves the edited text and closes the form; this one only closes it.
	 */
	protected void saveAndClose() {
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT && mEditText != null) {
			saveAndClose();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

/*
 * Stacks a title, a single edit field and the OK and cancel buttons. setValidator sets the field's
 * line and length rules. show speaks the title together with the limit. onOk speaks the
 * validator's error and keeps the dialog open instead of closing it.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks the user for a line of text; OK is accepted only when the validator accepts the text.
 */
public class InputDialog extends FullScreenDialog {
	private final String title;
	private final EditText input;
	private Validator validator;

	public InputDialog(Activity activity, String title) {
		super(activity);
		this.title = title;
		TextView text = new TextView(activity);
		text.setText(title);
		content.addView(text);
		input = new EditText(activity);
		content.addView(input);
		addButtons(null);
	}

	public void setInput(String text) {
		input.setText(text);
		// Puts the caret after the text, so typing continues at the end.
		input.setSelection(input.getText().length());
	}

	public String getInput() {
		return input.getText().toString();
	}

	public void setInputType(int type) {
		input.setInputType(type);
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
		// The validator must not be null: it is called here at once.
		input.setSingleLine(!validator.isMultiLine());
		// A negative length adds no filter. For example, 20 installs a filter that stops input at
		// 20 characters.
		if (validator.getMaxLength() >= 0)
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(validator.getMaxLength())});
	}

	@Override
	public void show() {
		super.show();
		input.requestFocus();
		String limit = validator != null ? validator.getLimitString() : null;
		// For example, title "Name" with limit "up to 20 letters" is spoken as "Name,up to 20
		// letters". A null or empty limit speaks only the title.
		speak(limit == null || limit.length() == 0 ? title : title + "," + limit);
	}

	@Override
	protected void onOk() {
		if (validator != null) {
			String error = validator.isValid(getInput());
			// A rejected input is spoken, and returning early means no dismiss and no result, so
			// the user can edit and try again.
			if (error != null) {
				speak(error);
				return;
			}
		}
		super.onOk();
	}
}

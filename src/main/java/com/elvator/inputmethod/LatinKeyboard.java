package com.elvator.inputmethod;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard the input view is given; its keys only size the view, since touches go to the
 * overlay DrawView.
 */
public class LatinKeyboard extends Keyboard {
	public LatinKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}

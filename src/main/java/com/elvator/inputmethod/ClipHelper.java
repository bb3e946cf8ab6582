package com.elvator.inputmethod;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * The system clipboard's text, and the edited field's text, read from the field when it is asked
 * for.
 */
public class ClipHelper {
	private static ClipHelper instance;

	private InputMethodService service;
	private String editorText = "";

	public static synchronized ClipHelper getInstance() {
		if (instance == null) {
			instance = new ClipHelper();
		}
		return instance;
	}

	/**
	 * Called with the running keyboard, whose input connection reaches the edited field.
	 */
	public void init(Context context) {
		if (context instanceof InputMethodService) {
			service = (InputMethodService) context;
		}
	}

	/**
	 * The clipboard's text, or null when it holds none.
	 */
	public String getClipText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}

	/**
	 * The field's text; "" for an empty field. Without a connection to the field, the text last
	 * read or saved.
	 */
	public String getEditorText() {
		refresh();
		return editorText;
	}

	/**
	 * The text the editor wrote back to the field, with the cursor at the given offset.
	 */
	public void saveEditedText(String fullText, int cursor) {
		editorText = fullText;
	}

	/*
	 * The keyboard calls these hooks after it changes the field. The text is read only when it is
	 * asked for, so typing costs no extra read of the field.
	 */
	public void onTextCommitted() {
	}

	public void onTextCleared() {
	}

	public void onDelete() {
	}

	public void onInputShown() {
	}

	/**
	 * Reads the field's text again.
	 */
	public void refresh() {
		InputConnection ic = service == null ? null : service.getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
		if (et == null) {
			return;
		}
		editorText = et.text == null ? "" : et.text.toString();
	}
}

/*
 * Holds the touch keys of a layout and returns the key under a touch point, checking a paste key
 * before the others.
 */
package com.elvator.inputmethod.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elvator.inputmethod.kc.R;

import java.util.ArrayList;

public class TouchKeyMap {
	
	/**
	 * Static, so every TouchKeyMap shares one paste key with its bounds, texts and availability.
	 */
	private static final KeyInfo pasteKey = new KeyInfo(new RectF(), '\u1b16');
	
	/**
	 * Starts inverted, so contains is false; addKey does not grow it, so keys can be found only
	 * after bounds has been set through the Rect returned by getBounds.
	 */
	private final Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	
	private final ArrayList<KeyInfo> keys = new ArrayList<>();

	private int keyTop;
			
	public KeyInfo findKeyAt(int x, int y) {
		if (pasteKey.pasteAvailable && pasteKey.bounds.contains(x, y)) {
			return pasteKey;
		}
		if (bounds.contains(x, y)) {
			// Returns the first key, in the order added, whose bounds hold the point.
			for (KeyInfo key: keys) {
				if (key.bounds.contains(x, y)) {
					return key;
				}
			}
		}
		return null;
	}

	public ArrayList<KeyInfo> getKeys() {
		return keys;
	}

	public void onFingerDown(int i) {
	}

	public void onFingerUp(int i) {
	}

	public void onFingerMove(int i) {
	}
	
	public void setPasteRegion(Context context, float minX, float minY, float maxX, float maxY, String pasteStr) {
		pasteKey.bounds.set(minX, minY, maxX, maxY);
		pasteKey.hintText = context.getString(R.string.paste_2);
		pasteKey.actionText = context.getString(R.string.paste_1) + pasteStr;
		// Available only for a non-empty string that differs from the one stored last; calling
		// twice with the same string leaves it unavailable the second time.
		pasteKey.pasteAvailable = !TextUtils.isEmpty(pasteStr) && !TextUtils.equals(pasteStr, pasteKey.pastedText);
		pasteKey.pastedText = pasteStr;
	}

	public void addKey(KeyInfo key) {
		keys.add(key);
	}

	public Rect getBounds() {
		return bounds;
	}

	public KeyInfo getPasteKey() {
		return pasteKey;
	}

	public int getKeyTop() {
		return keyTop;
	}

	public void setKeyTop(int keyTop) {
		this.keyTop = keyTop;
	}
}

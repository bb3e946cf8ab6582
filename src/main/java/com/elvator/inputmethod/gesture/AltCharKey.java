package com.elvator.inputmethod.gesture;

import android.graphics.RectF;

/**
 * Key that carries an alternate character alongside its alpha.
 */
public class AltCharKey extends KeyInfo {
	public final char altChar;
	public AltCharKey(RectF rectF, char altChar, char alpha) {
		super(rectF, alpha);
		this.altChar = altChar;
	}
}

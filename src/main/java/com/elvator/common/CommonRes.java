package com.elvator.common;

import com.elvator.support.R;

/**
 * Drawables the list rows use.
 */
public class CommonRes {
	public static final int multi_selected = R.drawable.multi_selected;
}

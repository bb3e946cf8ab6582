package com.elvator.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.support.R;

/**
 * Default look of the list rows, following the list theme
 * ({@link ListTouchFormActivity#LISTTOUCHFORMTHEME}).
 */
public class ListItemStyle {
	private static Integer defBackgroundColor = null;

	/**
	 * Forgets the default row background, so that the next row takes it from the current theme.
	 */
	public static void resetDefBackground() {
		defBackgroundColor = null;
	}

	static boolean isDarkTheme() {
		return ListTouchFormActivity.LISTTOUCHFORMTHEME != ListTouchFormActivity.LISTTOUCHFORMTHEME_2;
	}

	static Drawable getDefBackground(Context context) {
		if (defBackgroundColor == null)
			defBackgroundColor = context.getResources().getColor(
					isDarkTheme() ? R.color.common_list_bg : R.color.common_list_bg_2);
		return new ColorDrawable(defBackgroundColor);
	}
}

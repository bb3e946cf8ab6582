/*
 * Holds a row's data and the hooks a row view is built from. The base hooks return null for
 * background, fonts, icon drawable and icon size, or WRAP_CONTENT for height. The static getDef*
 * methods give theme-dependent defaults for these. The spoken text is built from the overridable
 * title and description getters, so a subclass that changes those also changes what is spoken.
 */
package com.elvator.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.elvator.common.speech.CustomSpeaker;

/**
 * One row of a list: a title, an optional description and an optional icon.
 */
public class ListItem extends BaseListItem {
	/**
	 * Text size in pixels and colour of a row's text.
	 */
	public static class TextStyle {
		public float size;
		public int color;

		public TextStyle(float size, int color) {
			this.size = size;
			this.color = color;
		}
	}

	public int itemId;
	protected CharSequence title;
	protected CharSequence description;
	protected int iconId;
	/**
	 * Starts unselected for every new row.
	 */
	private boolean multiSelected = false;

	/**
	 * @param iconId drawable id of the icon, -1 for none
	 */
	public ListItem(int itemId, CharSequence title, CharSequence description, int iconId, CustomSpeaker custSpeaker) {
		super(custSpeaker);
		this.itemId = itemId;
		this.title = title;
		this.description = description;
		this.iconId = iconId;
	}

	@Override
	protected String getDfCommonSpeakString(Context context) {
		CharSequence title = getTransFormedCommonTitle();
		CharSequence des = getCommonDescription();
		if (des == null || des.length() == 0)
			return title == null ? "" : title.toString();
		return title + "," + des;
	}

	public Drawable getBackground(Context context) {
		return null;
	}

	public CharSequence getTransFormedCommonTitle() {
		return title;
	}

	public TextStyle getTitleFont(Context context) {
		return null;
	}

	public TextStyle getDesFont(Context context) {
		return null;
	}

	/**
	 * Height of a row that carries a second description.
	 */
	public int getItemHeight2(Context context) {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public CharSequence getCommonDescription() {
		return description;
	}

	public CharSequence getCommonDescription2() {
		return null;
	}

	public boolean isMultiSelected() {
		return multiSelected;
	}

	public void setMultiSelected(boolean multiSelected) {
		this.multiSelected = multiSelected;
	}

	public Drawable getCommonIcon(Context context) {
		return null;
	}

	public int getCommonIconId() {
		return iconId;
	}

	/**
	 * @return null for the default size
	 */
	public Rect getIconSize(Context context) {
		return null;
	}

	public static Drawable getDefBackground(Context context) {
		return ListItemStyle.getDefBackground(context);
	}

	public static TextStyle getDefTitleFont(Context context) {
		// 22 sp is converted to pixels, so size is in px; the colour is white on the dark theme
		// and black on the light one.
		return new TextStyle(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				context.getResources().getDisplayMetrics()),
				ListItemStyle.isDarkTheme() ? Color.WHITE : Color.BLACK);
	}

	/**
	 * 18 sp in px, light grey on the dark theme and dark grey on the light one.
	 */
	public static TextStyle getDefDesFont(Context context) {
		return new TextStyle(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()),
				ListItemStyle.isDarkTheme() ? Color.LTGRAY : Color.DKGRAY);
	}

	/**
	 * A 48 dp square placed at the origin, for example 96 px at a display density of 2.0.
	 */
	public static Rect getDefIconSize(Context context) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		return new Rect(0, 0, size, size);
	}
}

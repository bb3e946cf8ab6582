package com.elvator.common;

import com.elvator.support.R;

/**
 * Layouts of the list rows; the index of each is the row's view type.
 */
public class ListRes {
	public static final int normal_list_item_base = R.layout.normal_list_item_base;
	public static final int normal_list_item_icon = R.layout.normal_list_item_icon;
	public static final int normal_list_item_description = R.layout.normal_list_item_description;
	public static final int normal_list_item_icon_description = R.layout.normal_list_item_icon_description;
	public static final int common_list_item_icon_description2 = R.layout.common_list_item_icon_description2;
}

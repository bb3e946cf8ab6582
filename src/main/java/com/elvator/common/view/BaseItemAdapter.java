package com.elvator.common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over list rows; subclasses build each row in
 * {@link #getView(int, boolean, View, ViewGroup, boolean)}.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
	/**
	 * @param selected whether the row is the list's selected row
	 * @param flag     reserved, false
	 */
	public abstract View getView(int position, boolean selected, View convertView, ViewGroup parent, boolean flag);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean selected = parent instanceof android.widget.AdapterView
				&& ((android.widget.AdapterView<?>) parent).getSelectedItemPosition() == position;
		return getView(position, selected, convertView, parent, false);
	}
}

/*
 * Keeps the title, both description and icon views of one row, looked up by id once so that
 * rebinding the row needs no further lookups. A view is null where the row's layout has no such
 * id. The type field holds whatever value the caller stores with setType.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.support.R;

/**
 * The views of one list row, found once when the row is inflated.
 */
public class ItemViewHolder {
	private int type;
	private final TextView titleView;
	private final TextView descriptionView;
	private final TextView description2View;
	private final ImageView iconView;

	public ItemViewHolder(View row) {
		titleView = (TextView) row.findViewById(R.id.item_title);
		descriptionView = (TextView) row.findViewById(R.id.item_description);
		description2View = (TextView) row.findViewById(R.id.item_description2);
		iconView = (ImageView) row.findViewById(R.id.item_icon);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	public TextView getDescription2View() {
		return description2View;
	}

	public ImageView getIconView() {
		return iconView;
	}
}

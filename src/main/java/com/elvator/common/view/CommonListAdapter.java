/*
 * Turns a list of ListItem objects into row views, picking one of five layouts per row from the
 * content each item has. getItemViewType encodes that content as a number (1 for an icon, 2 for a
 * description, both add up to 3, and 4 for a second description). getView inflates a row for that
 * number or reuses a recycled one, then fills title, descriptions and icon. Whenever an item gives
 * no background, font or icon size, ListItem's defaults are used. Each row carries an
 * ItemViewHolder tag recording its type, so a recycled row is reused only for the same type.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.CommonRes;
import com.elvator.common.ListRes;
import com.elvator.common.view.ListItem.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter extends BaseItemAdapter {
	/**
	 * Indexed by the number from getItemViewType, so the order must stay: 0 title only, 1 icon, 2
	 * description, 3 icon and description, 4 the layout with a second description.
	 */
	protected static final int[] itemLayouts = {
		ListRes.normal_list_item_base,
		ListRes.normal_list_item_icon,
		ListRes.normal_list_item_description,
		ListRes.normal_list_item_icon_description,
		ListRes.common_list_item_icon_description2
	};

	protected List<? extends ListItem> items = null;
	protected LayoutInflater inflater = null;
	private Context context = null;

	public CommonListAdapter(Context context, List<? extends ListItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public CommonListAdapter(Context context, int[] itemTitleIDs) {
		this(context, CommonListAdapter.buildItems(context, itemTitleIDs));
	}

	/**
	 * Applies the given style to the text view.
	 *
	 * @return the old style
	 */
	private TextStyle applyTextStyle(TextView textView, TextStyle textStyle) {
		// Changes nothing and returns null if either argument is null; the saved size comes from
		// getTextSize in pixels, matching the pixel unit used when applying, and only the default
		// text colour is saved.
		if (textView == null || textStyle == null)
			return null;
		TextStyle oldStyle = new TextStyle(textView.getTextSize(),
				textView.getTextColors().getDefaultColor());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.size);
		textView.setTextColor(textStyle.color);
		return oldStyle;
	}

	/**
	 * Resolves each string resource id to its text and wraps the pair in a ListItem, giving one
	 * item per id in the same order.
	 */
	private static List<ListItem> buildItems(Context context, int[] itemTitleIDs) {
		List<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < itemTitleIDs.length; i++)
			items.add(new ListItem(itemTitleIDs[i], context.getResources()
					.getString(itemTitleIDs[i]), null, -1, null));
		return items;
	}

	@Override
	public View getView(int position, boolean selected, View convertView,
			ViewGroup parent, boolean flag) {
		// An out-of-range position returns the given view unchanged, which may be null.
		if (getCount() <= position)
			return convertView;

		ListItem item = items.get(position);
		ItemViewHolder holder = null;
		boolean needInflate = true;
		int type = getItemViewType(position);

		// A recycled view is assumed to carry an ItemViewHolder tag; if its recorded type differs,
		// a fresh view is inflated because the layouts have different child views.
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();

			if (holder.getType() == type)
				needInflate = false;
		}

		if (needInflate) {
			convertView = inflater.inflate(itemLayouts[type], parent, false);
			holder = new ItemViewHolder(convertView);
			holder.setType(type);
			convertView.setTag(holder);
		}

		// Set on every bind, since a recycled row would otherwise keep the previous row's
		// background.
		Drawable background = item.getBackground(context);
		convertView.setBackgroundDrawable(background == null ? ListItem
				.getDefBackground(context) : background);
		CharSequence title = item.getTransFormedCommonTitle();

		holder.getTitleView().setText(title.toString());
		TextStyle itemFont = item.getTitleFont(context);
		itemFont = (itemFont == null ? ListItem.getDefTitleFont(context)
				: itemFont);
		applyTextStyle(holder.getTitleView(), itemFont);

		// The type number is taken apart step by step: 4 sets the taller row height and the second
		// description, then becomes 3 so the description and icon are filled too. Example: 3 fills
		// the description and becomes 1, then decrements to 0 and fills the icon; 2 becomes 0 and
		// then -1, so no icon.
		if (type == 4) {
			convertView.getLayoutParams().height = item.getItemHeight2(context);
			type = 3;
			holder.getDescription2View().setText(item.getCommonDescription2().toString());
			itemFont = item.getDesFont(context);
			itemFont = (itemFont == null ? ListItem.getDefDesFont(context)
					: itemFont);
			applyTextStyle(holder.getDescription2View(), itemFont);
		}

		if (type - 2 >= 0) {
			type -= 2;
			// A null description is shown as empty text.
			holder.getDescriptionView().setText(item.getCommonDescription() == null ? "" : item.getCommonDescription().toString());
			itemFont = item.getDesFont(context);
			itemFont = (itemFont == null ? ListItem.getDefDesFont(context)
					: itemFont);
			applyTextStyle(holder.getDescriptionView(), itemFont);
		}
		if (--type >= 0) {
			ImageView icon = holder.getIconView();
			// Multi-selected items show the multi_selected drawable in place of their own icon;
			// otherwise, if getCommonIcon gives null, the icon id is tried, and a missing resource
			// leaves the drawable null, clearing the image.
			Drawable drawable = item.isMultiSelected() ? context.getResources().getDrawable(CommonRes.multi_selected) : item.getCommonIcon(context);
			if (drawable == null) {
				try {
					drawable = context.getResources().getDrawable(item.getCommonIconId());
				} catch (Resources.NotFoundException e) {
				}
			}
			icon.setImageDrawable(drawable);

			// The icon's existing layout params are resized in place from the item's rectangle, or
			// from the default when the item gives none.
			Rect iconSize = item.getIconSize(context);
			iconSize = (iconSize == null ? ListItem.getDefIconSize(context)
					: iconSize);
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = iconSize.width();
			lp.height = iconSize.height();
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();			
		}
		return 0;
	}

	@Override
	public BaseListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for a position past the end or a null entry, rather than throwing.
		if (getCount() <= position
				|| items.get(position) == null)
			return -1;
		return items.get(position).itemId;
	}

	@Override
	public int getItemViewType(int position) {
		ListItem item = items.get(position);
		// A non-empty second description wins over everything else and gives 4; otherwise an icon
		// (object or id other than -1) adds 1 and a non-empty description adds 2.
		if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0)
			return 4;

		int type = 0;

		if (item.getCommonIcon(context) != null || item.getCommonIconId() != -1)
			type += 1;

		if (item.getCommonDescription() != null && item.getCommonDescription().toString().length() != 0)
			type += 2;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return itemLayouts.length;
	}

}

package com.elvator.support.ui;

import com.elvator.common.CommandItem;
import com.elvator.common.view.ListItem;

import java.util.List;

/**
 * One page of a {@link CommonListActivity}: fills the activity's list, names the prompt spoken on
 * entering, and handles the clicked rows.
 */
public class CommonListFragment {
	protected final CommonListActivity mActivity;

	public CommonListFragment(CommonListActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * @param list the activity's {@code mItemList}, empty when this is called
	 */
	public void fillListView(List<ListItem> list) {
	}

	public String getPromptText() {
		return null;
	}

	/**
	 * Called for a clicked row that is clickable.
	 */
	public void onCmdItemClicked(CommandItem cmdItem) {
	}

	/**
	 * The rows shown, the activity's live list.
	 */
	public List<ListItem> getListModel() {
		return mActivity.mItemList;
	}

	/**
	 * Redraws the rows as they are now.
	 */
	public void refreshModel() {
		mActivity.mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the list again and redraws it.
	 */
	public void refreshFragment() {
		mActivity.mItemList.clear();
		fillListView(mActivity.mItemList);
		refreshModel();
	}

	public CommonListActivity getActivity() {
		return mActivity;
	}
}

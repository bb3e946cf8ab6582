package com.elvator.support.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.ListItem;
import com.elvator.support.Fusion;

/**
 * A list activity whose pages are {@link CommonListFragment}s: each entered page is one list level,
 * and back returns to the page before.
 */
public class CommonListActivity extends ListTouchFormActivity {

	public void enter(final CommonListFragment fragment) {
		ItemListHandler filler = new ItemListHandler() {
			@Override
			public void fillItemList() {
				mItemList.clear();
				fragment.fillListView(mItemList);
			}
		};
		ListLevel level = new ListLevel(null, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = mItemList.get(position);
				if (item instanceof CommandItem && ((CommandItem) item).isClickable())
					fragment.onCmdItemClicked((CommandItem) item);
			}
		}, filler, filler);
		String prompt = fragment.getPromptText();
		level.setStrings(prompt, prompt);
		notifyNewLevelEnter(this, level);
	}

	/**
	 * Returns to the page before; leaving the first page closes the activity.
	 */
	public void back() {
		notifyBackToPreviousLevel(this);
	}

	/**
	 * Shows and speaks a prompt.
	 */
	public void setPrompt(String prompt) {
		setTitle(prompt);
		Fusion.syncTTS(prompt);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}

package com.elvator.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListItem;
import com.elvator.support.R;
import com.elvator.support.Fusion;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity showing one list, moved by touch gestures and keys, whose rows are spoken. The list
 * goes through levels: entering a level fills {@link #mItemList} and speaks the level's prompt;
 * going back returns to the level before and fills the list again.
 */
public class ListTouchFormActivity extends Activity {
	public static final int LISTTOUCHFORMTHEME_1 = 1;
	public static final int LISTTOUCHFORMTHEME_2 = 2;
	/** The list theme in use: {@link #LISTTOUCHFORMTHEME_1} dark, {@link #LISTTOUCHFORMTHEME_2} light. */
	public static int LISTTOUCHFORMTHEME = LISTTOUCHFORMTHEME_1;

	/**
	 * Fills {@link #mItemList} for a level.
	 */
	public interface ItemListHandler {
		void fillItemList();
	}

	/**
	 * One level of the list: its rows come from string ids (each row a
	 * {@code CommandItem(id, getString(id))}) or, without ids, from a loader when the level is
	 * entered and a refresher when it is returned to.
	 */
	public static class ListLevel {
		private final int[] cmdStrIds;
		private final AdapterView.OnItemClickListener listener;
		private final ItemListHandler loader;
		private final ItemListHandler refresher;
		private String title;
		private String prompt;
		private CommandItem.Callback callback;

		public ListLevel(int[] cmdStrIds, AdapterView.OnItemClickListener listener, ItemListHandler loader, ItemListHandler refresher) {
			this.cmdStrIds = cmdStrIds;
			this.listener = listener;
			this.loader = loader;
			this.refresher = refresher;
		}

		/**
		 * @param title  shown as the screen title
		 * @param prompt spoken when the level is shown
		 */
		public void setStrings(String title, String prompt) {
			this.title = title;
			this.prompt = prompt;
		}
	}

	public List<ListItem> mItemList = new ArrayList<ListItem>();
	public BaseAdapter mListAdapter;
	/** Number of levels entered; 1 is the first level. */
	public int mCurrentLevel = 0;
	protected CommonGestureListView mListView;
	private final List<ListLevel> levels = new ArrayList<ListLevel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		mListView = (CommonGestureListView) findViewById(R.id.list);
		mListView.refreshTheme();
		mListView.setItemsData(mItemList);
		mListAdapter = (BaseAdapter) mListView.getAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (levels.isEmpty())
					return;
				ListLevel level = levels.get(levels.size() - 1);
				if (level.listener != null)
					level.listener.onItemClick(parent, view, position, id);
			}
		});
	}

	public void notifyNewLevelEnter(Activity activity, ListLevel level) {
		notifyNewLevelEnter(activity, level, null);
	}

	/**
	 * @param callback told about each row of the new level, or null
	 */
	public void notifyNewLevelEnter(Activity activity, ListLevel level, CommandItem.Callback callback) {
		level.callback = callback;
		levels.add(level);
		mCurrentLevel = levels.size();
		showLevel(level, level.loader);
	}

	/**
	 * Returns to the level before; leaving the first level closes the activity.
	 */
	public void notifyBackToPreviousLevel(Activity activity) {
		if (!levels.isEmpty())
			levels.remove(levels.size() - 1);
		mCurrentLevel = levels.size();
		if (levels.isEmpty()) {
			activity.finish();
			return;
		}
		ListLevel level = levels.get(levels.size() - 1);
		showLevel(level, level.refresher);
	}

	private void showLevel(ListLevel level, ItemListHandler handler) {
		if (level.cmdStrIds != null) {
			mItemList.clear();
			for (int id : level.cmdStrIds)
				mItemList.add(new CommandItem(id, getString(id)));
		} else if (handler != null) {
			handler.fillItemList();
		}
		if (level.callback != null) {
			for (ListItem item : mItemList) {
				if (item instanceof CommandItem)
					level.callback.onItemCreated((CommandItem) item);
			}
		}
		mListAdapter.notifyDataSetChanged();
		mListView.resetCurrent();
		mListView.setSelection(0);
		if (level.title != null)
			setTitle(level.title);
		if (level.prompt != null)
			Fusion.syncTTS(level.prompt);
	}
}

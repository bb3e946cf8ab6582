package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.support.Fusion;
import com.elvator.support.R;

import java.util.List;

/**
 * A list moved by touch gestures and keys, speaking the row it lands on: touching or moving over a
 * row selects it, a double tap clicks it, swipes up and down select the previous and next row.
 * Gesture ids with a listener set ({@link #setGestureListener}) go to that listener instead.
 */
public class CommonGestureListView extends ListView {
	public interface GestureListener {
		void onGesture(MotionEvent event, View fromView);
	}

	private final SparseArray<GestureListener> gestureListeners = new SparseArray<GestureListener>();
	private final GestureRecognizer recognizer;
	private boolean extendsTouchFormActivity = true;
	private int current = -1;

	public CommonGestureListView(Context context) {
		this(context, null);
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		recognizer = new GestureRecognizer(context);
	}

	public void setGestureListener(int gestureId, GestureListener listener) {
		gestureListeners.put(gestureId, listener);
	}

	public void setItemsData(List<? extends ListItem> items) {
		setAdapter(new CommonListAdapter(getContext(), items));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		current = -1;
	}

	/**
	 * @param flag true when the list fills a {@link ListTouchFormActivity}, whose back the back
	 *             gesture then runs
	 */
	public void setExtendsTouchFormActivity(boolean flag) {
		extendsTouchFormActivity = flag;
	}

	/**
	 * Takes background and divider from the current list theme.
	 */
	public void refreshTheme() {
		boolean dark = ListItemStyle.isDarkTheme();
		setBackgroundResource(dark ? R.color.common_list_bg : R.color.common_list_bg_2);
		setDivider(getResources().getDrawable(dark ? R.color.common_list_divider : R.color.common_list_divider_2));
		setDividerHeight(1);
	}

	/**
	 * Forgets the selected row, as when the list gets new rows.
	 */
	public void resetCurrent() {
		current = -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GestureRecognizer.Gesture gesture = recognizer.onTouchEvent(event);
		if (gesture != null)
			onGesture(gesture, event);
		return true;
	}

	private void onGesture(GestureRecognizer.Gesture gesture, MotionEvent event) {
		GestureListener listener = gestureListeners.get(gesture.id);
		if (listener != null) {
			listener.onGesture(event, this);
			return;
		}
		switch (gesture.id) {
		case GestureRecognizer.GESTURE_TAP:
		case GestureRecognizer.GESTURE_MOVE:
			int pos = pointToPosition((int) gesture.x, (int) gesture.y);
			if (pos != INVALID_POSITION && (pos != current || gesture.id == GestureRecognizer.GESTURE_TAP))
				selectItem(pos);
			break;
		case GestureRecognizer.GESTURE_DOUBLE_TAP:
			clickItem(current);
			break;
		case GestureRecognizer.GESTURE_PREVIOUS:
			selectItem(current <= 0 ? 0 : current - 1);
			break;
		case GestureRecognizer.GESTURE_NEXT:
			selectItem(current + 1);
			break;
		case GestureRecognizer.GESTURE_BACK:
			if (extendsTouchFormActivity && getContext() instanceof Activity)
				((Activity) getContext()).onBackPressed();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			selectItem(current <= 0 ? 0 : current - 1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			selectItem(current + 1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A row is opened on the key's release, so the release does not reach what the click
		// brings up or uncovers.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			clickItem(current);
			return true;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digit n opens row n; 0 opens row 10.
			int pos = keyCode == KeyEvent.KEYCODE_0 ? 9 : keyCode - KeyEvent.KEYCODE_1;
			if (getAdapter() != null && pos < getAdapter().getCount()) {
				current = pos;
				clickItem(pos);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void selectItem(int pos) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || pos < 0 || pos >= adapter.getCount())
			return;
		current = pos;
		setSelection(pos);
		Object item = adapter.getItem(pos);
		if (item instanceof BaseListItem)
			Fusion.syncTTS(((BaseListItem) item).getCommonSpeakString(getContext()));
	}

	private void clickItem(int pos) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || pos < 0 || pos >= adapter.getCount())
			return;
		performItemClick(getChildAt(pos - getFirstVisiblePosition()), pos, adapter.getItemId(pos));
	}
}

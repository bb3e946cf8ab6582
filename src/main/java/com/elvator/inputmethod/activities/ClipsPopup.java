/*
 * Shows the stored clips in a system overlay list over the keyboard, pastes the chosen clip into
 * the current input connection, and closes the list on other keys. A single shared instance is
 * used: show() loads the rows and adds the overlay, the keyboard forwards key events to
 * handleKeyEvent(), and onItemClick() or hide() removes it. Fields set by show(), namely the
 * context, the item list and the list view, are read by the later calls, so show() must run before
 * hide() or onItemClick(). Holding the Up or Down key is turned into repeated moves through a
 * delayed runnable.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvator.common.CommandItem;
import com.elvator.common.view.ListItem;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClipsPopup implements AdapterView.OnItemClickListener {
	private Context context;
	private PopupWindow popupWindow;
	private CommonGestureListView listView;
	
	/**
	 * Runs the repeat runnable on the looper of the thread that first created the instance.
	 */
	private final Handler handler = new Handler();
	/**
	 * A stack of every overlay root added by show(). dismiss() empties it, and isListShowing()
	 * treats an empty stack as closed.
	 */
	private final LinkedList<LinearLayout> layouts = new LinkedList<LinearLayout>();
	private final List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Holds the next synthetic repeat event while Up or Down is held down. Null means no repeat is
	 * running, and it also selects the 500 ms first delay over the 50 ms later delay.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Ignores a key-up that arrives before any key-down, so releasing the key that opened the
	 * popup does not close it. show() sets it back to true, so it applies to the first event after
	 * each opening.
	 */
	private boolean firstKeyPending = true;
	
	private static ClipsPopup instance;
	
	private ClipsPopup() {}
	
	/**
	 * Built on the first call and reused after that, so the items, layouts and key state carry
	 * over from one opening to the next.
	 */
	public static ClipsPopup getInstance() {
		if(instance == null) {
			instance = new ClipsPopup();
		}
		return instance;
	}
	
	/**
	 * Lists the stored clips, newest first, and a last row (id -1) that opens the clips editor, in
	 * an overlay window over the keyboard.
	 */
	public void show(Context context) {
		this.context = context;
		items.clear();
		// Column 0 of each row is read as the id and column 1 as the clip text.
		Cursor c = CommonphrasesProvider.queryClips();
		while (c.moveToNext()) {
			items.add(new CommandItem(c.getInt(0), c.getString(1)));
		}
		c.close();
		// The -1 id marks this row, and onItemClick() opens the clips editor for it instead of
		// pasting.
		items.add(new CommandItem(-1, context.getString(R.string.clipboard_manager)));

		LinearLayout layout = (LinearLayout) View.inflate(context, com.elvator.support.R.layout.list, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.TRANSLUCENT;
		// FLAG_NOT_FOCUSABLE keeps key input away from the overlay itself, so the list moves only
		// through the events that handleKeyEvent() passes to it.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
		// Pushed, not replaced, so that dismiss() also removes older overlays if show() ran again
		// before a dismiss.
		layouts.push(layout);

		listView = (CommonGestureListView) layout.findViewById(com.elvator.support.R.id.list);
		listView.setItemsData(items);
		listView.setOnItemClickListener(this);
		firstKeyPending = true;
		InputSettings.getInstance().speak(context.getString(R.string.clipboard_manager));
	}

	/**
	 * Uses the context saved by show(), not a context passed in.
	 */
	public void hide() {
		this.dismiss(context);
		
		InputSettings.getInstance().speakImmediately(context.getString(R.string.back));
    }
	
	public void dismiss(Context context) {
    	if(layouts.size() > 0) {
    		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		
    		// Removes overlays newest first until the stack is empty. If no window manager is
    		// returned, the layouts stay stacked.
    		while(wm != null) { 
    			LinearLayout layout = layouts.poll();
    			
    			if(layout == null) {
    				break;
    			}
    			
    			wm.removeView(layout);
    		}
    		
    		// Clearing the view makes isListShowing() false, so a pending repeat runnable does
    		// nothing.
    		listView = null;
    	}
    	
    	if(popupWindow != null && popupWindow.isShowing()) {
    		popupWindow.dismiss();
    	}
    	
    	popupWindow = null;
	}
	
	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			// Posts the saved event back through handleKeyEvent(). That sends another DOWN, so the
			// repeat keeps itself going until a key-up or a dismiss.
			if(lastKeyEvent != null && isListShowing()) {
				handleKeyEvent(context, lastKeyEvent);
			}
		}
	};
	
	/**
	 * Returns true when the event is used. It returns false only for a key-up with no key-down
	 * before it since opening, so that event passes on to the caller.
	 */
	public boolean handleKeyEvent(Context context, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_UP) {
			this.lastKeyEvent = null;
			// Any key-up stops the repeat, even a key-up for a different key.
			handler.removeCallbacks(repeatRunnable);
		}
		
		if(firstKeyPending && (event.getAction() == KeyEvent.ACTION_UP)) {
			return false;
		} else {
			firstKeyPending = false;
		}
		
		int keyCode = event.getKeyCode();
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_STAR:
			// DEL and STAR are in the case list but excluded here, so they fall through to hide(),
			// as do the listed keys when no list view exists.
			if(listView != null && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_STAR) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					listView.onKeyDown(keyCode, event);
					
					// 处理方向键持续按下
					if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						// Example: a press at t=1000 queues a repeat at t=1500 with repeat count
						// 1. When it runs, lastKeyEvent is set, so the next one is queued at
						// t=1550 with count 2.
						int delay = lastKeyEvent == null ? 500 : 50;
						lastKeyEvent = KeyEvent.changeTimeRepeat(event, event.getEventTime() + delay, event.getRepeatCount() + 1);
						handler.postDelayed(repeatRunnable, delay);
					}
					
					return true;
				} else if(event.getAction() == KeyEvent.ACTION_UP) {
					listView.onKeyUp(keyCode, event);
					return true;
				}
			}
		}

		// Volume Down leaves the list open. Every key not handled above, and every event that fell
		// through, closes it and counts as used.
		if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			hide();
		}
		return true;
	}
	
	public boolean isListShowing() {
		return layouts.size() > 0 && listView != null;
	}
	
	/**
	 * 单击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list given to setItemsData() in show(), so the clip rows come
		// first and the editor row comes last.
		CommandItem item = (CommandItem) items.get(position);
		if(item.cmdStrId == -1) {
			ClipsSettings.start(context);
		} else {
			InputSettings.getInstance().speakImmediately(context.getString(R.string.pasted));
			InputConnection ic = InputSettings.getInstance().getSoftKeyboard().getCurrentInputConnection();
			CharSequence text = item.cmdStr;
			// The text goes to the input connection that the soft keyboard holds at the moment of
			// the click.
			SoftKeyboard.commitTextWithEffect(ic, null, text, 1);
		}
		this.dismiss(context);
	}
}

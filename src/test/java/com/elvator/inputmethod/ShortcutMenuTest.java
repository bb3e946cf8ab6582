/*
 * Drives the keyboard's shortcut menu and clips popup through KeyboardHost, a keyboard bound to an
 * editable field. A touch held above the keys opens the menu, D-pad keys move through its entries
 * and Enter acts on the chosen one. Each move is checked against the last line spoken. Results are
 * read from the field's text and cursor, the clipboard, and whether the helper or popup is still
 * showing. The common-phrases provider is registered before every test, since the phrase and clip
 * lists are read from it.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.elvator.common.CommandItem;
import com.elvator.common.DeviceUtil;
import com.elvator.inputmethod.activities.ClipsPopup;
import com.elvator.inputmethod.activities.CommonphrasesProvider;
import com.elvator.inputmethod.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutMenuTest {
	@Before
	public void setUp() {
		// Each test gets a fresh provider under this authority, and the static queries and addClip
		// calls below go through it.
		Robolectric.setupContentProvider(CommonphrasesProvider.class, "com.elvator.inputmethod");
	}

	private static void touch(KeyboardHost host, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		host.inputView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static KeyboardHost withText(String text, int cursor) {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.field.setText(text);
		host.field.setSelection(cursor);
		return host;
	}

	/**
	 * A finger held still above the keys opens the shortcut menu; then it is lifted.
	 */
	private static void longPress(KeyboardHost host, Runnable whileHeld) {
		// Half of DeviceUtil.candidateTop keeps y above that top edge; for example, a top of 400
		// gives y = 200.
		int y = DeviceUtil.candidateTop / 2;
		touch(host, MotionEvent.ACTION_DOWN, 160, y);
		// The finger stays down while the host idles with 1600, so the checks in whileHeld see the
		// menu already open before the lift.
		host.idle(1600);
		whileHeld.run();
		touch(host, MotionEvent.ACTION_UP, 160, y);
		host.idle(300);
	}

	private static String last(KeyboardHost host) {
		// Returns the newest spoken line, and throws if nothing has been spoken yet.
		return host.spoken().get(host.spoken().size() - 1);
	}

	@Test
	public void longPressOpensMenuAndSpeaksTitle() {
		KeyboardHost host = withText("hello", 5);
		longPress(host, () -> {
			assertTrue(host.keyboard.isHelperActive());
			// The menu title is spoken when the menu opens, and the first Down speaks the entry
			// after it.
			assertTrue(host.spoken().contains(host.keyboard.getString(R.string.shortcut_action_lis)));
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(host.keyboard.getString(R.string.delete_all), last(host));
		});
	}

	@Test
	public void copyAllPutsFieldTextOnClipboard() {
		KeyboardHost host = withText("hello", 5);
		longPress(host, () -> {});
		// Five Downs land on the broadcast entry and one Up steps back to copy all; the spoken
		// names confirm the menu order these moves rely on.
		for (int i = 0; i < 5; i++)
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(host.keyboard.getString(R.string.broadcast_current_c), last(host));
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(host.keyboard.getString(R.string.copy_all), last(host));
		host.key(KeyEvent.KEYCODE_ENTER);
		ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
		// Acting on an entry also closes the menu.
		assertTrue(!host.keyboard.isHelperActive());
	}

	@Test
	public void commonPhraseIsInsertedWithCursorAfterIt() {
		// The provider's first row, with its text in column 1, is the phrase expected at the top
		// of the common-phrases list.
		Cursor c = CommonphrasesProvider.queryCommonphrases();
		c.moveToFirst();
		String phrase = c.getString(1);
		c.close();
		// With the cursor at 2 in abcd, the phrase goes between ab and cd, and the cursor ends
		// just after it, at 2 plus the phrase length.
		KeyboardHost host = withText("abcd", 2);
		longPress(host, () -> {});
		for (int i = 0; i < 3; i++)
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(host.keyboard.getString(R.string.common_phrases), last(host));
		host.key(KeyEvent.KEYCODE_ENTER);
		// Enter on common phrases opens the phrase list and speaks its title; one Down then
		// reaches the first phrase.
		assertEquals(host.keyboard.getString(R.string.list_of_frequently), last(host));
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(phrase, last(host));
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("ab" + phrase + "cd", host.text());
		assertEquals(2 + phrase.length(), host.field.getSelectionStart());
	}

	@Test
	public void clipsPopupFromPasteKeyPastesChosenClip() {
		// Clips come back newest first, so second is row 0.
		CommonphrasesProvider.addClip("first");
		CommonphrasesProvider.addClip("second");
		// This host also takes IME_ACTION_SEND, so the listener below would record any editor
		// action that Enter set off.
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND, "com.example.chat");
		List<Integer> actions = new ArrayList<>();
		host.field.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
		host.field.setText("ab");
		host.field.setSelection(1);
		// These two taps bring up the clips popup, as the next assertion requires.
		host.tap('편');
		host.tap('\u1b15');
		assertTrue(ClipsPopup.getInstance().isListShowing());
		ListView list = ReflectionHelpers.getField(ClipsPopup.getInstance(), "listView");
		// Three rows are shown for the two clips added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("second", ((CommandItem) list.getAdapter().getItem(0)).cmdStr);
		// Enter chooses the row on its release, which then reaches no editor action.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Two Downs and then Enter pick first, the row after second.
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("afirstb", host.text());
		assertEquals(List.of(), actions);
		// The clip is pasted at cursor 1 as a + first + b, and the cursor ends after the clip at 1
		// + 5 = 6.
		assertEquals(6, host.field.getSelectionStart());
		assertTrue(!ClipsPopup.getInstance().isListShowing());
	}
}

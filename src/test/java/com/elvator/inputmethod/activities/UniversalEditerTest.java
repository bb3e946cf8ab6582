/*
 * Drives the find-and-replace editor activity end to end under Robolectric. open builds a
 * KeyboardHost, asks UniversalEditer.start to launch the editor on the field's text, then builds
 * the activity that launch recorded and returns its first dialog. The tests answer each input
 * dialog by setting its text and pressing the positive button. The host field holds the shared
 * state, and tests idle the host before reading the editor's writes back from it. The last test
 * builds the editor straight from an intent and checks that it stays alive while the phrase
 * settings are open but finishes once it is left.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvator.common.CommandItem;
import com.elvator.inputmethod.KeyboardHost;
import com.elvator.inputmethod.kc.R;
import com.elvator.support.app.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniversalEditerTest {
	/**
	 * Set by open or by a test itself; JUnit makes a new instance per test, so each test gets its
	 * own host.
	 */
	private KeyboardHost host;

	/** Opens the editor on the field's text, as the edit panel does. */
	private InputDialog open(String text, boolean replace) {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.field.setText(text);
		// start only records an intent on the application; getNextStartedActivity takes that
		// intent so buildActivity launches the same editor with the same extras, and setup runs it
		// through resume.
		UniversalEditer.start(host.keyboard, host.field.getText(), replace);
		Robolectric.buildActivity(UniversalEditer.class, shadowOf(host.app).getNextStartedActivity()).setup();
		// The find prompt is the dialog shown during setup, so it is the latest one at this point.
		return (InputDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(InputDialog dialog, String text) {
		dialog.setInput(text);
		// button1 is the dialog's positive button, so this confirms the answer the way a user
		// would.
		dialog.findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void findPutsTheFieldCursorAfterTheMatch() {
		// "beta" starts at index 6 and is 4 characters long, so a cursor after the match sits at 6
		// + 4 = 10, and the text stays as it was.
		answer(open("alpha beta gamma", false), "beta");
		host.idle(600);
		assertEquals("alpha beta gamma", host.text());
		assertEquals(10, host.field.getSelectionStart());
	}

	@Test
	public void replaceOfTwoMatchesReplacesBothAfterConfirming() {
		InputDialog find = open("one two one", true);
		answer(find, "one");
		// The replacement prompt follows the find prompt, so it is now the latest dialog.
		answer((InputDialog) ShadowDialog.getLatestDialog(), "1");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.list);
		list.performItemClick(null, 0, 0);
		// The down, move and up events share down time t, so the list reads them as one rightward
		// drag of 290 pixels in 100 ms.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 100, 0));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		host.idle(600);
		// Both matches of "one", at 0 and 8, become "1", while "two" between them is left
		// untouched.
		assertEquals("1 two 1", host.text());
	}

	@Test
	public void emptyFindIsRefusedWithItsMessage() {
		InputDialog find = open("one two", false);
		answer(find, "");
		host.idle(100);
		// An empty answer leaves the find dialog open, and the refusal reaches the user only as
		// spoken text.
		assertTrue(find.isShowing());
		assertTrue(host.spoken().contains(host.app.getString(R.string.input_cannot_be_emp)));
	}

	/** Clicks the row of the editor's overlay menu whose command is the given string. */
	private static void menu(UniversalEditer editer, int command) {
		// The shadowed window manager lists every view added to it; the command overlay is the
		// most recent, hence the last entry.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(editer.getSystemService(Context.WINDOW_SERVICE))).getViews();
		ListView list = (ListView) views.get(views.size() - 1).findViewById(com.elvator.support.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by comparing each CommandItem's cmdStrId with the given string
			// resource id.
			if (((CommandItem) list.getItemAtPosition(i)).cmdStrId == command) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A missing row fails the test here instead of letting later assertions run against the
		// wrong screen.
		throw new AssertionError("no menu row " + command);
	}

	@Test
	public void editingPhrasesKeepsTheEditorWhichStillClosesWhenLeft() {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// The PARAM_ORIGINAL_TEXT extra supplies the editor's text directly, without going through
		// start.
		Intent intent = new Intent(host.app, UniversalEditer.class).putExtra("PARAM_ORIGINAL_TEXT", "alpha beta");
		ActivityController<UniversalEditer> editor = Robolectric.buildActivity(UniversalEditer.class, intent).setup();
		editor.get().showCommandMenu();
		// The insert-phrases row leads to the edit row, and that row starts CommonphrasesSettings.
		menu(editor.get(), R.string.menu_insert_commonphrases);
		menu(editor.get(), R.string.menu_edit_commonphrases);
		assertEquals(CommonphrasesSettings.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
		// Stopping while the phrase settings are open must not finish the editor.
		editor.pause().stop();
		assertFalse(editor.get().isFinishing());
		// After the editor comes back, a plain pause finishes it.
		editor.restart().start().resume().pause();
		assertTrue(editor.get().isFinishing());
	}
}

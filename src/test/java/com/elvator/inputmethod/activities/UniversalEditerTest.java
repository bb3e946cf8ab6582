package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elvator.inputmethod.KeyboardHost;
import com.elvator.inputmethod.kc.R;
import com.elvator.support.app.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UniversalEditerTest {
	private KeyboardHost host;

	/** Opens the editor on the field's text, as the edit panel does. */
	private InputDialog open(String text, boolean replace) {
		host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.field.setText(text);
		UniversalEditer.start(host.keyboard, host.field.getText(), replace);
		Robolectric.buildActivity(UniversalEditer.class, shadowOf(host.app).getNextStartedActivity()).setup();
		return (InputDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(InputDialog dialog, String text) {
		dialog.setInput(text);
		dialog.findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void findPutsTheFieldCursorAfterTheMatch() {
		answer(open("alpha beta gamma", false), "beta");
		host.idle(600);
		assertEquals("alpha beta gamma", host.text());
		assertEquals(10, host.field.getSelectionStart());
	}

	@Test
	public void replaceOfTwoMatchesReplacesBothAfterConfirming() {
		InputDialog find = open("one two one", true);
		answer(find, "one");
		answer((InputDialog) ShadowDialog.getLatestDialog(), "1");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.list);
		list.performItemClick(null, 0, 0);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 100, 0));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		host.idle(600);
		assertEquals("1 two 1", host.text());
	}

	@Test
	public void emptyFindIsRefusedWithItsMessage() {
		InputDialog find = open("one two", false);
		answer(find, "");
		host.idle(100);
		assertTrue(find.isShowing());
		assertTrue(host.spoken().contains(host.app.getString(R.string.input_cannot_be_emp)));
	}
}

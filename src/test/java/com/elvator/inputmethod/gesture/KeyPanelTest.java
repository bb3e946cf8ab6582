/*
 * Exercises the keyboard's key panels through KeyboardHost. The tests tap keys by their character,
 * send hardware keys, and dispatch raw touch events to the input view. Between actions they idle
 * the host's clock, then check the field text, the spoken announcements, the clipboard, and the
 * key events that reach the field. vic is the process-wide VoiceInputController, and its current
 * mode is checked by number after panel switches. withText places the cursor at the end of the
 * text, so deletions, cuts and counts act on everything before it.
 */
package com.elvator.inputmethod.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnectionWrapper;

import com.elvator.common.DeviceUtil;
import com.elvator.inputmethod.KeyboardHost;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyPanelTest {
	/**
	 * The same singleton the keyboard switches, so its mode reflects the taps of the current test.
	 */
	private final VoiceInputController vic = VoiceInputController.getInstance();

	private static void touch(KeyboardHost host, int action, int x, int y) {
		// Each event gets the current uptime as both down and event time; the tests separate
		// events by idling the host or sleeping between calls.
		long t = SystemClock.uptimeMillis();
		host.inputView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static KeyboardHost withText(int inputType, String text) {
		KeyboardHost host = new KeyboardHost(inputType, "com.example.notes");
		host.field.setText(text);
		// For "abcdefgh" the cursor lands at 8, after the last character, so deletes remove from
		// the end.
		host.field.setSelection(text.length());
		return host;
	}

	@Test
	public void letterDigitAndSymbolCommit() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.tap('영');
		host.tap('a');
		host.tap('수');
		host.tap('5');
		host.tap('기');
		host.tap('\u2002');
		host.tap('-');
		// Seven taps leave only three characters, so the other four taps commit nothing to the
		// field.
		assertEquals("a5-", host.text());
		assertTrue(vic.isCurrentMode(2));
		// A space from '#' refreshes the symbol panel: its keys go back to page 0.
		host.tap('기');
		host.tap('\u2002');
		host.key(KeyEvent.KEYCODE_POUND);
		// The refresh runs on the host's clock, so it has to be idled before keyAt can find the
		// '!' key.
		host.idle(2000);
		assertNotNull(host.keyAt('!'));
	}

	@Test
	public void modeRowSwitchesPanelsOrSaysWhy() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, "com.example.bank");
		host.tap('편');
		assertTrue(vic.isCurrentMode(7));
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.edit_panel)));
		host.tap('한');
		// A second tap in the same mode leaves the mode where it was, and the reason is spoken
		// instead.
		assertTrue(vic.isCurrentMode(7));
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.conversion_is_not_a)));
	}

	@Test
	public void heldDeleteRepeatsAndReleaseAddsNone() throws InterruptedException {
		KeyboardHost host = withText(InputType.TYPE_CLASS_TEXT, "abcdefgh");
		host.tap('편');
		int[] xy = host.keyAt('\u1b00');
		// The finger drifts a little, as a finger does, so holding it repeats the key but opens no menu.
		touch(host, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(host, MotionEvent.ACTION_MOVE, xy[0] + 25, xy[1]);
		host.idle(1750);
		Thread.sleep(10); // the panels time a touch by the wall clock
		touch(host, MotionEvent.ACTION_UP, xy[0] + 25, xy[1]);
		host.idle(500);
		// Eight characters down to five means that one hold deleted three, and the release deleted
		// none.
		assertEquals("abcde", host.text());
	}

	@Test
	public void cursorKeysMoveWhenTheEditorGivesNoExtractedText() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.tencent.mobileqq");
		host.field.setText("abc");
		host.field.setSelection(3);
		// Swaps the keyboard's stored input connection for a wrapper that reports no extracted
		// text but forwards every other call to the real connection.
		ReflectionHelpers.setField(host.keyboard, "mStartedInputConnection", new InputConnectionWrapper(host.keyboard.getCurrentInputConnection(), false) {
			@Override
			public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
				return null;
			}
		});
		List<Integer> keys = new ArrayList<Integer>();
		// Records the code of each key-down and always returns false because of the trailing &&
		// false, so the field still handles every key.
		host.field.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keys.add(keyCode) && false);
		host.tap('편');
		host.tap('\u1b02');
		host.tap('\u1b03');
		// Without extracted text the cursor keys reach the field as DPAD key events, left and then
		// right.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), keys);
	}

	@Test
	public void editPanelCutsCountsAndPastes() {
		KeyboardHost host = withText(InputType.TYPE_CLASS_TEXT, "hello world");
		host.tap('편');
		host.tap('\u1b10');
		host.tap('\u1b11');
		ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// After the two taps the clipboard holds the whole text and the field is empty.
		assertEquals("hello world", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("", host.text());
		host.tap('\u1b12');
		// Counting an empty field reports 0 lines and 0 words.
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.line_and_word_info, 0, 0)));
		host.tap('\u1b07');
		assertEquals("hello world", host.text());
	}

	@Test
	public void leftSwipeSendsOneLeftKey() {
		KeyboardHost host = withText(InputType.TYPE_CLASS_TEXT, "abc");
		List<Integer> keys = new ArrayList<Integer>();
		// Key-downs are stored as positive codes and key-ups as negative ones, so a single press
		// shows up as a pair, code then -code.
		host.field.setOnKeyListener((v, keyCode, event) -> keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? keyCode : -keyCode) && false);
		int y = DeviceUtil.candidateTop / 2;
		// The finger travels 150 pixels left across several moves, yet exactly one left key press
		// is expected.
		touch(host, MotionEvent.ACTION_DOWN, 250, y);
		touch(host, MotionEvent.ACTION_MOVE, 180, y);
		touch(host, MotionEvent.ACTION_MOVE, 110, y);
		touch(host, MotionEvent.ACTION_UP, 100, y);
		host.idle(500);
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, -KeyEvent.KEYCODE_DPAD_LEFT), keys);
	}
}

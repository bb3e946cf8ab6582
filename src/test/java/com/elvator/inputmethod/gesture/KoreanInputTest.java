/*
 * Checks Korean entry through the keyboard in three ways: the two-beolsik layout on letter keys,
 * the 12-key layout, and hardware keypad entry. Keys are tapped by their character, and the host
 * is idled past the commit delay. composing reports whether the field still holds a composing
 * span, which tells text still being composed from text committed after the pause. twoBeolsik
 * writes process-wide InputSettings before it taps to switch panels.
 */
package com.elvator.inputmethod.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;

import com.elvator.inputmethod.KeyboardHost;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KoreanInputTest {
	private static void touch(KeyboardHost host, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		host.inputView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void tap(KeyboardHost host, String keys) {
		for (char key : keys.toCharArray())
			host.tap(key);
	}

	private static boolean composing(KeyboardHost host) {
		// getComposingSpanStart returns -1 when the text has no composing span, so any value of 0
		// or more means composition is in progress.
		return BaseInputConnection.getComposingSpanStart(host.field.getText()) >= 0;
	}

	private static KeyboardHost twoBeolsik() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// Both settings are written before the panel-switching taps, so the Korean panel reads
		// them when it is shown.
		InputSettings.getInstance().putBoolean("KoreanInputUse12KeyLayout", false);
		// The candidate row gets its delete key.
		InputSettings.getInstance().putBoolean("DrawDelete", true);
		tap(host, "영한");
		return host;
	}

	@Test
	public void twoBeolsikComposesAndCommitsAfterDelay() {
		KeyboardHost host = twoBeolsik();
		tap(host, "gks");
		assertEquals("한", host.text());
		assertTrue(composing(host));
		host.idle(2000);
		// The text is the same before and after the 2000 ms idle; only the composing span is gone,
		// which shows the syllable was committed.
		assertEquals("한", host.text());
		assertTrue(!composing(host));
	}

	@Test
	public void twoBeolsikDeleteWhileComposingDeletesTheComposedSyllable() {
		KeyboardHost host = twoBeolsik();
		tap(host, "gksrmf\u0010");
		assertEquals("\ud55c", host.text());
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.delete) + "\uae00"));
		// The two-finger left swipe deletes through refreshEditor.
		tap(host, "rk");
		VoiceInputController.getInstance().getCurrentKeyboard().refreshEditor(true);
		tap(host, "k");
		assertEquals("\ud55c\u314f", host.text());
	}

	@Test
	public void twelveKeyComposesSyllables() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		tap(host, "88125");
		tap(host, "4221");
		// Both tap sequences stay composed until the idle commits them together.
		host.idle(2000);
		assertEquals("한겨", host.text());
		assertTrue(!composing(host));
	}

	@Test
	@Config(qualifiers = "12key")
	public void keypadTwiceTimesOutToSecondLetter() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		tap(host, "영");
		// Under the 12key qualifier these arrive as hardware keypad presses; pressing 2 twice and
		// then timing out commits the key's second letter.
		host.key(KeyEvent.KEYCODE_2);
		host.key(KeyEvent.KEYCODE_2);
		assertTrue(composing(host));
		host.idle(2000);
		assertEquals("b", host.text());
		assertTrue(!composing(host));
	}

	@Test
	public void shiftGivesDoubleConsonantAndSpeaksJamo() {
		KeyboardHost host = twoBeolsik();
		tap(host, "\t");
		// After the tab-character tap, keypad keys 7 and 3 together give the double consonant.
		host.key(KeyEvent.KEYCODE_7);
		host.key(KeyEvent.KEYCODE_3);
		assertEquals("ㄲ", host.text());
		// Keypad entry leaves the shift on; a touched key is announced by its shifted jamo, or
		// its plain one when it has none.
		int[] a = host.keyAt('a');
		touch(host, MotionEvent.ACTION_DOWN, a[0], a[1]);
		assertEquals(KeyHints.jamoNames.get('ㅁ'), host.spoken().get(host.spoken().size() - 1));
		touch(host, MotionEvent.ACTION_UP, a[0], a[1]);
	}
}

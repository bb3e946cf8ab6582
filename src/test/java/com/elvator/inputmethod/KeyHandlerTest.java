/*
 * Exercises the keyboard's key handling through KeyboardHost. Each test builds a fresh host for a
 * field of some input type in a named app, presses hardware keys or taps panel keys, and checks
 * the field's text, the spoken lines, the clipboard, editor actions or the services the keyboard
 * starts. Tests with the 12key qualifier run under a 12-key keypad configuration. Call and DTMF
 * conditions are set through the shadow TelephonyManager, preferences and KeyHandler.setCallFlags
 * before the key is pressed.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyHandlerTest {
	/**
	 * A text-class field with the email-address variation.
	 */
	private static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

	@Test
	public void digitsTypeIntoNumberField() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, "com.example.bank");
		host.key(KeyEvent.KEYCODE_4);
		host.key(KeyEvent.KEYCODE_2);
		assertEquals("42", host.text());
		// Each digit is also spoken on its own.
		assertTrue(host.spoken().containsAll(List.of("4", "2")));
	}

	@Test
	public void shiftTogglesLetterCase() {
		KeyboardHost host = new KeyboardHost(EMAIL, "com.example.mail");
		host.key(KeyEvent.KEYCODE_A);
		host.key(KeyEvent.KEYCODE_SHIFT_LEFT);
		host.key(KeyEvent.KEYCODE_B);
		// Shift between the two keys turns b into B, while a stays lower case.
		assertEquals("aB", host.text());
	}

	@Test
	public void shiftSpaceTypesSpace() {
		KeyboardHost host = new KeyboardHost(EMAIL, "com.example.mail");
		long t = SystemClock.uptimeMillis();
		// The event carries META_SHIFT_ON itself, with no Shift key pressed; the field must still
		// get a plain space.
		host.keyboard.onKeyDown(KeyEvent.KEYCODE_SPACE,
				new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_SHIFT_ON));
		assertEquals(" ", host.text());
	}

	@Test
	public void panelDigitsCommitOnceAndArrowTurnsSymbolPage() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// Panel keys are found by their label; after 기, DPAD_RIGHT turns to a page that has a '-'
		// key.
		host.tap('영');
		host.key(KeyEvent.KEYCODE_2);
		assertEquals("2", host.text());
		host.tap('기');
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertNotNull(host.keyAt('-'));
		// A digit commits the page's symbol, not the digit as well.
		host.key(KeyEvent.KEYCODE_1);
		// The 2 from the first panel, plus the page's '-' for KEYCODE_1.
		assertEquals("2-", host.text());
	}

	@Test
	public void enterOnSearchFieldSearchesAndSpeaksLabelOnce() {
		List<Integer> actions = new ArrayList<>();
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH, "com.example.browser");
		// The listener returns add's result, true, so the action counts as handled.
		host.field.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of(EditorInfo.IME_ACTION_SEARCH), actions);
		// Across the down and up events, the search label must be spoken exactly once.
		assertEquals(1, Collections.frequency(host.spoken(), host.keyboard.getString(R.string.find)));
	}

	@Test
	public void mediaKeyHintSpokenOnce() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.key(KeyEvent.KEYCODE_MEDIA_NEXT);
		// The hint for the media key must be spoken once for its down and up events together.
		assertEquals(1, Collections.frequency(host.spoken(), host.keyboard.getString(R.string.the_latter_song)));
	}

	@Test
	@Config(qualifiers = "12key")
	public void longPressedThreeCopiesAllText() {
		KeyboardHost host = new KeyboardHost(EMAIL, "com.example.mail");
		host.field.setText("hello");
		// The 2000 ms hold makes this a long press: the text is copied while the field stays as it
		// was.
		host.key(KeyEvent.KEYCODE_3, 2000);
		ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("hello", host.text());
		// The prompt is formatted with the copied text and the paste prompt string as its two
		// arguments.
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.replicated_paste_prompt, "hello",
				host.keyboard.getString(R.string.key7_paste_prompt))));
	}

	@Test
	@Config(qualifiers = "12key")
	public void poundAnswersRingingCallWhileKeyboardIsAway() {
		KeyboardHost host = new KeyboardHost(EMAIL, "com.example.mail");
		// The keyboard is hidden before the phone rings, the case this test covers.
		VoiceInputController.getInstance().hideKeyboard();
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.key(KeyEvent.KEYCODE_POUND);
		Intent answer = shadowOf(host.app).getNextStartedService();
		// Other services may be started as well, so intents are skipped until the one with the
		// phone call service action.
		while (answer != null && !"com.elvator.phonepackage.PhoneCallService".equals(answer.getAction()))
			answer = shadowOf(host.app).getNextStartedService();
		assertEquals(1, answer.getIntExtra("Command", 0));
	}

	@Test
	@Config(qualifiers = "12key")
	public void kakaoTalkDoubleF2FiresOnceInThreeTaps() {
		KeyboardHost host = new KeyboardHost(EMAIL, "com.kakao.talk");
		for (int i = 0; i < 3; i++) {
			// Calls onKeyDown and onKeyUp directly, with 100 ms between taps, so
			// KeyboardHost.key's 600 ms idle does not separate them.
			host.keyboard.onKeyDown(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
			host.keyboard.onKeyUp(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));
			host.idle(100);
		}
		int fired = 0;
		// Counts started services whose IMKeyType is 2; three quick taps must give exactly one.
		for (Intent sent; (sent = shadowOf(host.app).getNextStartedService()) != null; )
			if (sent.getIntExtra("IMKeyType", 0) == 2)
				fired++;
		assertEquals(1, fired);
	}

	@Test
	public void dtmfPresetIsSentWithoutHoldingUpKeys() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_PHONE, "com.example.contacts");
		// Turns on DTMF in shortcuts and stores nine digits as preset 5's value.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("SENDDTMF_IN_SHORTCUT", true)
				.putString("dialpad_preset_5_new_value", "123456789").commit();
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Marks the call for KeyHandler; resetStatics in KeyboardHost sets these flags back to
		// false, true.
		KeyHandler.setCallFlags(true, true);
		long start = System.currentTimeMillis();
		host.key(KeyEvent.KEYCODE_5);
		// The key must return within 1.5 s of wall time, so the digits are not sent while the main
		// thread is held; idling 3000 ms then lets them reach the field.
		assertTrue(System.currentTimeMillis() - start < 1500);
		host.idle(3000);
		assertEquals("123456789", host.text());
	}

	@Test
	public void f3ThenZeroTogglesHideKeyboard() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.key(KeyEvent.KEYCODE_F3);
		// F3 then 0 turns hide-keyboard on, and neither key types into the field.
		host.key(KeyEvent.KEYCODE_0);
		assertTrue(InputSettings.getInstance().isHideKeyboard());
		assertEquals("", host.text());
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.hidekeyboard_s)));
	}

	@Test
	public void enterOnEditPanelSelectsAndUnselects() {
		editPanelEnterAndMoves(false);
	}

	@Test
	@Config(qualifiers = "12key")
	public void editPanelKeysOfKeypadPhoneActOnce() {
		editPanelEnterAndMoves(true);
	}

	/**
	 * On the edit panel Enter toggles the selection; on a keypad phone a D-pad move also goes one
	 * place and speaks once.
	 */
	private static void editPanelEnterAndMoves(boolean keypad) {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// With the cursor at 1, between r and e, the first Enter selects and speaks r.
		host.field.setText("red cat");
		host.field.setSelection(1);
		// The key labelled 편 opens the edit panel.
		host.tap('편');
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.selected) + "r"));
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.deselected_1)));
		assertEquals("red cat", host.text());
		if (!keypad)
			return;
		List<Integer> moves = new ArrayList<>();
		// For a down event the listener returns add's true and consumes it; for an up event it
		// returns false, so each key is recorded once.
		host.field.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && moves.add(keyCode));
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(List.of(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT), moves);
		// At 7, the end of "red cat", a further move right must speak the end notice with the
		// count 7, exactly once.
		host.field.setSelection(7);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		String end = host.keyboard.getString(R.string.end_reached) + host.keyboard.getString(R.string.of_characters, 7);
		assertEquals(1, Collections.frequency(host.spoken(), end));
	}
}

package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
	private final VoiceInputController vic = VoiceInputController.getInstance();

	@Test
	public void startShowsGestureKeyboardAndSpeaksItsTitle() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		BaseInputHandler panel = vic.getCurrentKeyboard();
		assertTrue(VoiceInputController.isKeyboardShown());
		assertNotNull(vic.getDrawView());
		assertTrue(host.spoken().contains(panel.getTitle()));
	}

	@Test
	public void tapOnDigitKeyCommitsAndSpeaksIt() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_PHONE, "com.example.contacts");
		host.tap('5');
		assertEquals("5", host.text());
		assertTrue(host.spoken().toString(), host.spoken().contains("5"));
	}

	@Test
	public void backOutsideOwnAppsPutsKeyboardAway() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(VoiceInputController.isKeyboardShown());
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.put_away_keyboard)));
	}

	@Test
	public void focusWhileKeyboardIsAwayShowsIt() throws InterruptedException {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		host.key(KeyEvent.KEYCODE_BACK);
		// A field focused later, while the input view is not shown: only onStartInput comes.
		Thread.sleep(150);
		host.keyboard.onStartInput(host.info, false);
		host.idle(1000);
		assertTrue(VoiceInputController.isKeyboardShown());
	}

	@Test
	public void ownBrowserHidesKeyboardForPasswordButNotForFilterField() {
		new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER, "com.elvator.browser.kc");
		assertTrue(VoiceInputController.isKeyboardShown());
		new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, "com.elvator.browser.kc");
		assertFalse(VoiceInputController.isKeyboardShown());
	}

	@Test
	public void fieldTypeChoosesPanel() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, "com.example.bank");
		assertTrue(vic.isCurrentMode(2));
		assertNotNull(host.keyAt('5'));
		host.field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		host.startInput();
		assertTrue(vic.isLetterMode());
	}
}

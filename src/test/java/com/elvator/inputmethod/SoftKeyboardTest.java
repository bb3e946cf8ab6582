/*
 * Checks the keyboard service through KeyboardHost and VoiceInputController. It covers which panel
 * a field's input type brings up, and when the keyboard is shown or put away: on Back, on a later
 * focus, for password fields and in the app's own browser. It also covers taps that commit and
 * speak a key, listeners that run once per touch, crash handling that hands on to the handler set
 * before it, and unbinding the phone service on destroy. Each test reads the controller's state
 * right after building the host it checks.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
	/**
	 * Taken when the test instance is built, before any host exists; the tests only read it after
	 * building a host.
	 */
	private final VoiceInputController vic = VoiceInputController.getInstance();

	@Test
	public void startShowsGestureKeyboardAndSpeaksItsTitle() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		BaseInputHandler panel = vic.getCurrentKeyboard();
		assertTrue(VoiceInputController.isKeyboardShown());
		assertNotNull(vic.getDrawView());
		// The panel's title must be among the lines spoken when input starts.
		assertTrue(host.spoken().contains(panel.getTitle()));
	}

	@Test
	public void tapOnDigitKeyCommitsAndSpeaksIt() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_PHONE, "com.example.contacts");
		// In a phone-class field, tapping the 5 key commits the digit and speaks it.
		host.tap('5');
		assertEquals("5", host.text());
		// On failure, the message shows every line spoken.
		assertTrue(host.spoken().toString(), host.spoken().contains("5"));
	}

	@Test
	public void backOutsideOwnAppsPutsKeyboardAway() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// Back in another app's field puts the keyboard away and says so.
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
		// Passing false for restarting marks this as a new field, not a restart of the same one.
		host.keyboard.onStartInput(host.info, false);
		host.idle(1000);
		assertTrue(VoiceInputController.isKeyboardShown());
	}

	@Test
	public void passwordFieldShowsKeyboardOverPhoneMainScreen() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "com.example.bank");
		host.key(KeyEvent.KEYCODE_BACK);
		// Records the phone's main screen as the last screen shown; with it, a password field
		// still brings the keyboard back.
		InputSettings.getInstance().putString("com.elvator.phoneapp.lastscreen.screenname", "com.elvator.phonepackage.phone.MainActivity");
		host.keyboard.onStartInput(host.info, false);
		host.idle(1000);
		assertTrue(VoiceInputController.isKeyboardShown());
	}

	@Test
	public void ownBrowserHidesKeyboardForPasswordButNotForFilterField() {
		// A filter field in the browser package keeps the keyboard shown, and a web password field
		// in the same package hides it.
		new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER, "com.elvator.browser.kc");
		assertTrue(VoiceInputController.isKeyboardShown());
		new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, "com.elvator.browser.kc");
		assertFalse(VoiceInputController.isKeyboardShown());
	}

	@Test
	public void fieldTypeChoosesPanel() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, "com.example.bank");
		// A number field sets the controller's mode to 2 and shows a 5 key. Changing the input
		// type and starting input again switches to letters.
		assertTrue(vic.isCurrentMode(2));
		assertNotNull(host.keyAt('5'));
		host.field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		host.startInput();
		assertTrue(vic.isLetterMode());
	}

	/**
	 * A listener set on the panel runs once per event; the voice popup's click runs once per tap.
	 */
	@Test
	public void viewListenersRunOncePerTouch() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		int[] calls = new int[2];
		// Each touch the panel gets adds one. The returned value is false because the count stays
		// positive, so the listener never consumes the touch.
		vic.getDrawView().setOnTouchListener((v, event) -> ++calls[0] < 0);
		long t = SystemClock.uptimeMillis();
		vic.getDrawView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		DrawTextView popupText = new DrawTextView(host.app);
		// The click listener counts taps; a down, a move and an up at one point make a single tap.
		popupText.setClickListener(v -> calls[1]++);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			popupText.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		// One call for the panel's single down event, and one click for the whole gesture on the
		// popup text.
		assertArrayEquals(new int[] { 1, 1 }, calls);
	}

	@Test
	public void crashIsHandedOnToPreviousHandler() {
		// Saved so the finally block can restore it for the tests that follow.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		try {
			// Built after the recording handler is in place, so the crash sent to the current
			// default handler must reach the recorder exactly once.
			new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
			RuntimeException crash = new RuntimeException();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(List.of(crash), handed);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void destroyUnbindsDisconnectedPhoneService() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// Reads the keyboard's private connection by name. The test disconnects it first and then
		// destroys the keyboard, and the connection must still be unbound.
		ServiceConnection connection = ReflectionHelpers.getField(host.keyboard, "serviceConnection");
		connection.onServiceDisconnected(null);
		host.keyboard.onDestroy();
		assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
	}
}

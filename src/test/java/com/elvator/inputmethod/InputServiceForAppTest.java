/*
 * Drives InputServiceForApp as another app would, using start intents with an InputServiceCmd
 * extra and one raw binder call, against a keyboard that KeyboardHost hosts on a plain text field.
 * Each test then checks the field's text, the clipboard, the spoken lines or the service's
 * foreground state. send builds the intent, calls onStartCommand directly and then runs the main
 * looper for 600 ms, so that posted work is done before the assertions.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;

import com.elvator.inputmethod.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputServiceForAppTest {
	/**
	 * Field initializers run in order: clipboard needs host.app, and the service is set up only
	 * after the keyboard is running.
	 */
	private final KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
	private final ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
	private final InputServiceForApp service = Robolectric.setupService(InputServiceForApp.class);

	private void send(String cmd, String extra, Object value) {
		Intent intent = new Intent(host.app, InputServiceForApp.class).putExtra("InputServiceCmd", cmd);
		// The extra must have the type the service reads, so a Character goes in as a char and an
		// Integer as an int; a null value sends the command with no extra.
		if (value instanceof Character)
			intent.putExtra(extra, (char) (Character) value);
		else if (value instanceof Integer)
			intent.putExtra(extra, (int) (Integer) value);
		else if (value != null)
			intent.putExtra(extra, (String) value);
		service.onStartCommand(intent, 0, 1);
		host.idle(600);
	}

	@Test
	public void sendkeyTypesKey() {
		send("sendkey", "sendkey", '5');
		assertEquals("5", host.text());
	}

	@Test
	public void replaceAllReplacesText() {
		host.field.setText("old text");
		send("replaceAll", "ReplaceContent", "new");
		assertEquals("new", host.text());
	}

	@Test
	public void pasteInsertsAtPositionAndSpeaks() {
		host.field.setText("abcd");
		// Built by hand because paste needs two extras; pos 2 inserts between b and c of abcd.
		Intent intent = new Intent(host.app, InputServiceForApp.class).putExtra("InputServiceCmd", "paste")
				.putExtra("content", "XY").putExtra("pos", 2);
		service.onStartCommand(intent, 0, 1);
		host.idle(600);
		assertEquals("abXYcd", host.text());
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.pasted)));
	}

	@Test
	public void copyWithAppendAppendsToClipboard() {
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "one "));
		send("COPY_WITH_APPEND", "content", "two");
		assertEquals("one two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// With no content extra, the clipboard must keep one two.
		send("COPY_WITH_APPEND", null, null);
		assertEquals("one two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void reportClipboardSpeaksItOrItsEmptyNotice() {
		// The clipboard is still empty here, so the empty notice is what should be spoken.
		send("REPORT_CLIPBOARD_CONTENT", null, null);
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.clipboard_content_i_1)));
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "saved words"));
		send("REPORT_CLIPBOARD_CONTENT", null, null);
		assertTrue(host.spoken().contains("saved words"));
	}

	@Test
	public void binderCallTypesPound() throws RemoteException {
		IBinder binder = service.onBind(new Intent());
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// Data in binder order: the interface token, then '#' written as an int and the int 100.
		data.writeInterfaceToken("com.elvator.inputmethod.IInputService");
		data.writeInt('#');
		data.writeInt(100);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		host.idle(600);
		assertEquals("#", host.text());
	}

	@Test
	public void foregroundCommandsReachTheService() {
		// Clearing first makes getNextStartedService return the intent that setForeground starts;
		// Robolectric only records it, so it is handed to the service by hand.
		shadowOf(host.app).clearStartedServices();
		InputServiceForApp.setForeground(host.app, true);
		service.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 1);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		InputServiceForApp.setForeground(host.app, false);
		service.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 2);
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void showkeyboardRestoresKeyboardAfterHide() {
		host.tap('\uc601');
		host.key(KeyEvent.KEYCODE_BACK);
		send("showkeyboard", null, null);
		assertTrue(VoiceInputController.isKeyboardShown());
		// The restored English panel stays once the window is shown.
		assertTrue(VoiceInputController.getInstance().isCurrentMode(4));
	}
}

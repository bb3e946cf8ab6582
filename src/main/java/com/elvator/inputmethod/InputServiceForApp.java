/*
 * Runs an Android service that lets other components drive the active soft keyboard, either by
 * binding and calling the binder or by starting it with an Intent whose "InputServiceCmd" extra
 * names a command. onStartCommand dispatches on that string to show or hide the keyboard, send key
 * codes, replace or paste text, touch the clipboard, toggle call flags, start voice input, or
 * enter and leave foreground mode. Most commands read the current SoftKeyboard from the
 * InputSettings singleton and do nothing while it is null. setForeground is a helper that starts
 * this same service with the foreground command.
 */
package com.elvator.inputmethod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.AppVersions;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.Fusion;

public class InputServiceForApp extends Service {

	/**
	 * Maps dialpad characters to key codes, e.g. '7' gives KEYCODE_0 + 7, which is KEYCODE_7; any
	 * other character falls back to KEYCODE_0.
	 */
	public static int keyCodeOf(char key) {
		if (key >= '0' && key <= '9') {
			return KeyEvent.KEYCODE_0 + (key - '0');
		} else if (key == '*') {
			return KeyEvent.KEYCODE_STAR;
		} else if (key == '#') {
			return KeyEvent.KEYCODE_POUND;
		}
		
		return KeyEvent.KEYCODE_0;
	}

	/**
	 * Goes through startService so that the foreground switch is performed inside onStartCommand
	 * of this service.
	 */
	public static void setForeground(Context context, boolean foreground) {
		Intent intent = new Intent(context, InputServiceForApp.class);
		intent.putExtra("InputServiceCmd", foreground ? "startForeground" : "stopForeground");
		context.startService(intent);
	}

	/**
	 * Binder for bound clients; a character is dropped silently when no soft keyboard is active.
	 */
	InputService2.Stub binder = new InputService2.Stub() {

		@Override
		public void sendCharacter(char ch, int duration) {
			if (InputSettings.getInstance().getSoftKeyboard() != null)
				KeyHandler.sendEditorKey(InputSettings.getInstance().getSoftKeyboard(),
						keyCodeOf(ch));
		}
	};

	/**
	 * Before Android O the builder takes no channel, so only an icon is set; from O on the
	 * "voice_input" channel is created at low importance before it is used.
	 */
	private Notification buildNotification() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_btn_speak_now).build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("voice_input",
				getString(R.string.voice_input), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(this, "voice_input")
				.setSmallIcon(android.R.drawable.ic_btn_speak_now)
				.setContentTitle(getString(R.string.identify_input_meth))
				.setContentText(getString(R.string.voice_input))
				.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SignatureCrypto.decryptString(
				SignatureCrypto.getCertSerial(this, this.getPackageName()),
				"wheSa+bEwXjkJdonfAhi5A==", "EPx1LxnP5st3eSI7O7t5Og==");
		// Sounds are loaded once per service creation with the application context, so they do not
		// hold on to the service itself.
		BaseInputHandler.initSounds(this.getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		final SoftKeyboard sk = InputSettings.getInstance().getSoftKeyboard();
		// A restarted service can receive a null Intent, which carries no command.
		if (startIntent == null) {
			return super.onStartCommand(startIntent, flags, startId);
		}
		
		String cmd = startIntent.getStringExtra("InputServiceCmd");
		
		VoiceInputController controller = null;
		// With no command, the "visibility" extra alone decides; it defaults to true, so a bare
		// Intent shows the keyboard.
		if (cmd == null) {
			controller = sk != null ? VoiceInputController.getInstance() : null;
			if (controller != null) {
				if (startIntent.getBooleanExtra("visibility", true)) {
					controller.showKeyboard();
				} else {
					controller.hideKeyboard();
				}
			}
			return super.onStartCommand(startIntent, flags, startId);
		}

		if (cmd.equals("visibility")) {
			controller = sk != null ? VoiceInputController.getInstance() : null;
			if (controller != null) {
				if (startIntent.getBooleanExtra("visibility", true)) {
					controller.showKeyboard();
				} else {
					controller.hideKeyboard();
				}
			}
		} else if (cmd.equals("showkeyboard")) {
			String app = startIntent.getStringExtra("app");
			if (sk != null) {
				controller = VoiceInputController.getInstance();
				// For "mm", the keyboard is restored only while the controller's input type is a
				// password variation, after its saved modes are reset; otherwise the command
				// returns without restoring.
				if ("mm".equals(app)) {
					if (controller.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
						controller.resetSavedModes();
					} else {
						return super.onStartCommand(startIntent, flags, startId);
					}
				}
				
				if ("mm_luckymoney".equals(app)) {
					controller.resetSavedModes();
				}

				controller.restoreKeyboard();
			}
		} else if (cmd.equals("sendkey")) {
			// A space is the default, so a missing extra sends nothing.
			char key = startIntent.getCharExtra("sendkey", ' ');
			if (key != ' ' && InputSettings.getInstance().getSoftKeyboard() != null) {
				KeyHandler.sendEditorKey(InputSettings.getInstance().getSoftKeyboard(),
						keyCodeOf(key));
			}
		} else if (cmd.equals("sendkeyvalue")) {
			// Zero counts as "no key code", so a missing extra sends nothing.
			int keyCode = startIntent.getIntExtra("keyvalue", 0);
			if (keyCode != 0 && InputSettings.getInstance().getSoftKeyboard() != null) {
				KeyHandler.sendEditorKey(InputSettings.getInstance().getSoftKeyboard(),
						keyCode);
			}
		} else if (cmd.equals("sendKeyDown")) {
			int keyCode = startIntent.getIntExtra("keyCode", 0);
			if (keyCode != 0 && InputSettings.getInstance().getSoftKeyboard() != null) {
				KeyHandler.sendEditorKey(InputSettings.getInstance().getSoftKeyboard(),
						keyCode);
			}
		} else if (cmd.equals("infoContextMenuShown")) {
			// Any non-zero int turns associating on.
			boolean shown = startIntent.getIntExtra("ContextMenuShown", 0) != 0;
			InputSettings.getInstance().setAssociatingEnabled(shown);
		} else if (cmd.equals("replaceAll")) {
			InputMethodService ims = InputSettings.getInstance()
					.getSoftKeyboard();
			if (ims == null)
				return super.onStartCommand(startIntent, flags, startId);
			InputConnection ic = ims.getCurrentInputConnection();
			if (ic == null)
				return super.onStartCommand(startIntent, flags, startId);
			
			// Selects the whole field first, so committing the replacement overwrites everything;
			// an empty field keeps the cursor where it is.
			ExtractedText et = ic.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (et != null && !TextUtils.isEmpty(et.text))
				ic.setSelection(0, et.text.length());

			String repString = startIntent.getStringExtra("ReplaceContent");
			if (repString != null && repString.length() > 0) {
				SoftKeyboard.commitTextWithEffect(ic, null, repString
						.subSequence(0, repString.length()), 1);
			}
		} else if (cmd.equals("senddtmf")) {
			// Both values come from the Intent, with defaults of false for "senddtmf" and true for
			// "hasDtmfShortCut".
			KeyHandler.setCallFlags(
					startIntent.getBooleanExtra("senddtmf", false),
					startIntent.getBooleanExtra("hasDtmfShortCut", true));
		} else if (cmd.equals("openNotificationBar")) { // 打开状态栏通知
			if (sk != null)
				KeyHandler.sendEditorKey(sk, 1000);
		} else if (cmd.equals("COPY_WITH_APPEND")) {
			AppVersions.appendToClipboard(startIntent.getStringExtra("content"), this);
		} else if (cmd.equals("REPORT_CLIPBOARD_CONTENT")) {
			String clipText = ClipHelper.getInstance().getClipText(this);
			// Announces a fixed string instead when the clipboard is empty.
			InputSettings.getInstance().announce(TextUtils.isEmpty(clipText) ? getString(R.string.clipboard_content_i_1) : clipText);
		} else if (cmd.equals("paste")) {
			try {
				String content = startIntent.getStringExtra("content");
				// The cursor is moved to "pos" before committing, so the content is inserted
				// there; a missing "pos" passes -1.
				int pos = startIntent.getIntExtra("pos", -1);
				SoftKeyboard softKeyboard = InputSettings.getInstance()
						.getSoftKeyboard();
				InputConnection ic = softKeyboard.getCurrentInputConnection();
				ic.setSelection(pos, pos);
				if (!TextUtils.isEmpty(content)) {
					SoftKeyboard.commitTextWithEffect(ic, null,
							content, 1);
					Fusion.syncForceTTS(getString(R.string.pasted));
				} else {
					Fusion.syncForceTTS(getString(R.string.back));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cmd.equals("voice_input")) {
			if (sk != null)
				VoiceInputController.getInstance().startVoiceInput();
		} else if (cmd.equals("startForeground")) {
			// The notification id 1 is reused, so repeated start commands update the same
			// notification.
			startForeground(1, buildNotification());
		} else if (cmd.equals("stopForeground")) {
			stopForeground(true);
		}

		return super.onStartCommand(startIntent, flags, startId);
	}

}

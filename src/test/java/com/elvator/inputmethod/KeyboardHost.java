package com.elvator.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.activities.ClipsPopup;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.gesture.CharCommitter;
import com.elvator.inputmethod.gesture.KeyInfo;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.phoneapp.SpeakServiceForApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays the host's part for the keyboard under Robolectric, as Android would: the phone app's
 * speech service bound, SoftKeyboard created and bound to a text field's input connection; then
 * taps on the keyboard window and hardware keys, the field's text and the spoken lines.
 */
public class KeyboardHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final SoftKeyboard keyboard;
	public final EditText field;
	public EditorInfo info;
	private final String packageName;
	public final View inputView;
	private final ShadowTextToSpeech tts;

	/**
	 * Starts the keyboard for a field of this input type in the given app.
	 */
	public KeyboardHost(int inputType, String packageName) {
		this(inputType, 0, packageName);
	}

	public KeyboardHost(int inputType, int imeOptions, String packageName) {
		resetStatics();
		// The editor's app is installed.
		PackageInfo editorApp = new PackageInfo();
		editorApp.packageName = packageName;
		editorApp.applicationInfo = new ApplicationInfo();
		editorApp.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(editorApp);

		keyboard = startKeyboard(app);
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		inputView = keyboard.onCreateInputView();

		// The field, focused in an app's window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		field = new EditText(activity);
		activity.setContentView(field);
		field.requestFocus();
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		this.packageName = packageName;
		startInput();
	}

	/**
	 * What the process has before any screen shows, as Android gives it: the manifest's content
	 * providers created, the phone app's speech service (its stand-in) installed, and the keyboard,
	 * the input method in use, created and speaking through it.
	 */
	public static SoftKeyboard startKeyboard(Application app) {
		try {
			for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
				ShadowContentResolver.getProvider(Uri.parse("content://" + p.authority));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}

		SpeakServiceForApp phone = Robolectric.setupService(SpeakServiceForApp.class);
		Intent bind = new Intent(DisplayInfo.PHONE_SERVICE_ACTION).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SpeakServiceForApp.class), phone.onBind(bind));

		// The update check has run today.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getPackageName() + "LastCheck", String.valueOf(System.currentTimeMillis())).commit();

		SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
		// The window token the system gives the input method.
		ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return keyboard;
	}

	/**
	 * Binds the keyboard to the field as the system does when the field gets focus.
	 */
	public void startInput() {
		info = new EditorInfo();
		InputConnection ic = field.onCreateInputConnection(info);
		info.packageName = packageName;
		ReflectionHelpers.setField(keyboard, "mStartedInputConnection", ic);
		ReflectionHelpers.setField(keyboard, "mInputEditorInfo", info);
		ReflectionHelpers.setField(keyboard, "mInputStarted", true);
		keyboard.onStartInput(info, false);
		keyboard.onStartInputView(info, false);
		idle(1000);
	}

	/**
	 * A process starts with these; Robolectric keeps statics from one test to the next.
	 */
	private static void resetStatics() {
		ReflectionHelpers.setStaticField(KeyInterceptor.class, "instance", null);
		ReflectionHelpers.setStaticField(InputSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(ClipHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ClipsPopup.class, "instance", null);
		ReflectionHelpers.setStaticField(VoiceInputController.class, "keyboardShown", false);
		ReflectionHelpers.setStaticField(VoiceInputController.class, "maskLayouts", new LinkedList<FrameLayout>());
		ReflectionHelpers.setStaticField(VoiceInputController.class, "sharedRecognizer", null);
		ReflectionHelpers.setStaticField(VoiceInputController.class, "pendingSpeech", null);
		VoiceInputController vic = VoiceInputController.getInstance();
		for (String f : new String[] { "popupWindow", "voicePopup", "voiceLayout", "maskView", "drawView", "recognizer",
				"currentKeyboard", "savedKeyboard", "voiceListener", "autoUpdate", "savedModes" })
			ReflectionHelpers.setField(vic, f, null);
		ReflectionHelpers.setField(vic, "voiceActive", false);
		ReflectionHelpers.setField(vic, "savedType", 0);
		vic.clearVoiceText();
		BaseInputHandler.voiceReady = true;
		BaseInputHandler.lastVoiceTime = 0;
		BaseInputHandler.pending = false;
		BaseInputHandler.selectionStart = -1;
		BaseInputHandler.inDialScreen = false;
		CharCommitter.uppercase = false;
		KeyHandler.isNoainDevice = false;
		KeyHandler.setCallFlags(false, true);
	}

	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A finger put down at a screen position of the keyboard window, held there for the given time
	 * and lifted.
	 */
	public void tap(int x, int y, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		inputView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The panels time touches by the wall clock.
		try {
			Thread.sleep(holdMillis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle(holdMillis);
		inputView.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
		idle(600);
	}

	public void tap(int x, int y) {
		tap(x, y, 100);
	}

	/**
	 * A hardware key pressed and held for the given time; what the keyboard does not take goes
	 * to the field.
	 */
	public void key(int keyCode, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0);
		if (!keyboard.onKeyDown(keyCode, down))
			field.dispatchKeyEvent(down);
		idle(holdMillis);
		KeyEvent up = new KeyEvent(t, t + holdMillis, KeyEvent.ACTION_UP, keyCode, 0);
		if (!keyboard.onKeyUp(keyCode, up))
			field.dispatchKeyEvent(up);
		idle(600);
	}

	public void key(int keyCode) {
		key(keyCode, 50);
	}

	/**
	 * The screen position of a key of the panel in use.
	 */
	public int[] keyAt(char alpha) {
		for (KeyInfo k : VoiceInputController.getInstance().getCurrentKeyboard().keyLayout.getKeys()) {
			if (k.alpha == alpha)
				return new int[] { (int) k.bounds.centerX(), (int) k.bounds.centerY() };
		}
		return null;
	}

	public void tap(char alpha) {
		int[] xy = keyAt(alpha);
		tap(xy[0], xy[1]);
	}

	public String text() {
		return field.getText().toString();
	}

	public List<String> spoken() {
		return tts.getSpokenTextList();
	}
}

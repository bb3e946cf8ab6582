package com.elvator.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The settings app's start: opens the app's launcher activity under Robolectric as Android would,
 * the keyboard running as the input method in use so speech reaches the phone app's service (its
 * stand-in), hands the screen in front the keys in property "keys" — by name or number, a single
 * digit is that digit key (digit n opens row n), KEYCODE_BACK leaves a page — and prints after
 * each key the rows shown, the activity a row starts (which is opened and takes the further keys)
 * and the lines spoken.
 * Not a test; it runs only when asked for: mvn -B -q test -Dtest=SettingsStart -Dkeys="..."
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {
	private String rowsShown = "";
	private int spokenShown = 0;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KeyboardHost.startKeyboard(app);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The user gave the storage permissions the app asks for on its first start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Deque<Activity> screens = new ArrayDeque<Activity>();
		screens.push(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		print(screens.peek(), tts.getSpokenTextList());
		for (String item : System.getProperty("keys", "").trim().split("\\s+")) {
			if (item.isEmpty())
				continue;
			int code = KeyEvent.keyCodeFromString(item.matches("\\d") ? "KEYCODE_" + item : item);
			Activity activity = screens.peek();
			long t = SystemClock.uptimeMillis();
			activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
			activity.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("key: " + item);
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				System.out.println("started: " + started);
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName()))
					screens.push(open(started));
			}
			if (activity.isFinishing()) {
				System.out.println("closed: " + activity.getClass().getName());
				screens.remove(activity);
				if (screens.isEmpty())
					break;
			}
			print(screens.peek(), tts.getSpokenTextList());
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The rows of a list screen when they changed, and the lines spoken since the last print.
	 */
	private void print(Activity activity, List<String> spoken) {
		StringBuilder shown = new StringBuilder();
		if (activity instanceof ListTouchFormActivity) {
			List<ListItem> rows = ((ListTouchFormActivity) activity).mItemList;
			for (int i = 0; i < rows.size(); i++) {
				CharSequence description = rows.get(i).getCommonDescription();
				shown.append("row ").append(i + 1).append(": ").append(rows.get(i).getTransFormedCommonTitle())
						.append(description == null || description.length() == 0 ? "" : " (" + description + ")").append('\n');
			}
		}
		if (!shown.toString().equals(rowsShown))
			System.out.print(shown);
		rowsShown = shown.toString();
		for (; spokenShown < spoken.size(); spokenShown++)
			System.out.println("spoken: " + spoken.get(spokenShown));
	}
}

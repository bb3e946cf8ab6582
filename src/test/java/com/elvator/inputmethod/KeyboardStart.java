package com.elvator.inputmethod;

import android.text.InputType;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the keyboard under Robolectric as Android would, for a field of the type in
 * property "field" (text, number or phone) in the app named by "app", hands it the input in
 * "input" — "x,y" taps at screen positions, key codes by name or number ("5", "KEYCODE_BACK"),
 * a touch or key with ":ms" held that long — and prints the field's text and the spoken lines.
 * Not a test; it runs only when asked for: mvn -B -q test -Dtest=KeyboardStart -Dinput="..."
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
	@Test
	public void run() {
		String field = System.getProperty("field", "text");
		int type = field.equals("number") ? InputType.TYPE_CLASS_NUMBER
				: field.equals("phone") ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT;
		KeyboardHost host = new KeyboardHost(type, System.getProperty("app", "com.example.notes"));
		for (String item : System.getProperty("input", "").trim().split("\\s+")) {
			if (item.isEmpty())
				continue;
			String[] key = item.split(":");
			long hold = key.length > 1 ? Long.parseLong(key[1]) : -1;
			if (key[0].contains(",")) {
				String[] xy = key[0].split(",");
				host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), hold < 0 ? 100 : hold);
				continue;
			}
			int code = KeyEvent.keyCodeFromString(key[0].matches("\\d") ? "KEYCODE_" + key[0] : key[0]);
			host.key(code, hold < 0 ? 50 : hold);
		}
		System.out.println("text: " + host.text());
		for (String line : host.spoken())
			System.out.println("spoken: " + line);
	}
}

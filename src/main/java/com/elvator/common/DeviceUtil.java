package com.elvator.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.elvator.support.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Device facts, files, feedback, the spoken names of characters and the touch gestures.
 */
public class DeviceUtil {
	/**
	 * Top of the key area: above it lies the gesture area.
	 */
	public static int candidateTop;

	private static Context appContext;
	private static int screenWidth;

	/**
	 * A finger that stays within this many pixels of where it came down has not moved.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * One-finger swipes end within this time; slower strokes are drags, which step the cursor.
	 */
	private static final long SWIPE_TIME = 300;
	private static final long RETURN_SWIPE_TIME = 600;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
	}

	public static void log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/**
	 * Manufacturer, model and product, e.g. samsung_GT-B5510_GT-B5510.
	 */
	public static String getDeviceKey() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBuildKey() {
		return Build.FINGERPRINT;
	}

	/**
	 * A device with a phone keypad (twelve keys) instead of a full keyboard or none.
	 */
	public static boolean isCommonSpecialDevice() {
		return Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	public static boolean isSlowDevice() {
		return Runtime.getRuntime().availableProcessors() < 2;
	}

	/**
	 * With no home screen to return to, a started task is not put on top of home.
	 */
	public static boolean isNewTaskFlagNeeded() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		return appContext == null || appContext.getPackageManager().resolveActivity(home, 0) == null;
	}

	/**
	 * A keypad without the F2 key, whose editing shortcuts move to the digit keys.
	 */
	public static boolean isDialerMode() {
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_F2);
	}

	public static boolean hasFmRadio() {
		return new File("/dev/radio0").exists() || new File("/dev/fm").exists();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isVoiceInterfaceAvailable() {
		return appContext != null && SpeechRecognizer.isRecognitionAvailable(appContext);
	}

	public static boolean isPackageInstalled(Context context, String pkg) {
		return AppVersions.getPackageInfo(context, pkg) != null;
	}

	/**
	 * Copies the asset into the app's files folder and returns the copy's path, or null when it
	 * cannot be copied.
	 */
	public static String extractAsset(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			copy(in, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			log("DeviceUtil", "extractAsset " + name + ": " + e);
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Hands the APK to the package installer, which asks the user to confirm.
	 */
	public static void installApk(Context context, File file) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// From N on a file URI may not leave the app, so the file goes through an install session.
		final Context app = context.getApplicationContext();
		PackageInstaller installer = app.getPackageManager().getPackageInstaller();
		try {
			int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(id);
			try (InputStream in = new FileInputStream(file); OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
				copy(in, out);
				session.fsync(out);
			}
			String action = app.getPackageName() + ".INSTALL_STATUS";
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent status) {
					if (status.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
						Intent confirm = status.getParcelableExtra(Intent.EXTRA_INTENT);
						confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						c.startActivity(confirm);
					} else {
						app.unregisterReceiver(this);
					}
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(receiver, new IntentFilter(action));
			}
			// The installer fills in the status, so the intent must stay mutable.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT
					| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
			PendingIntent sender = PendingIntent.getBroadcast(app, id, new Intent(action).setPackage(app.getPackageName()), flags);
			session.commit(sender.getIntentSender());
			session.close();
		} catch (IOException e) {
			log("DeviceUtil", "installApk: " + e);
		}
	}

	/**
	 * A short tick for a key or a step.
	 */
	public static void vibrate(Context context) {
		vibrate(context, new long[] { 0, 30 });
	}

	/**
	 * Two ticks: a held digit was taken and the next digit is awaited.
	 */
	public static void prepareFeedback(Context context) {
		vibrate(context, new long[] { 0, 30, 80, 30 });
	}

	private static void vibrate(Context context, long[] pattern) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else {
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Says that a switch is now on or off.
	 */
	public static void notifySwitchChanged(Context context, boolean newState) {
		DisplayInfo.getInstance().speak(context.getString(newState ? R.string.switch_on : R.string.close));
	}

	/**
	 * The text spoken when the character is committed: its name for a symbol or space, else the
	 * character itself.
	 */
	public static String getCharSpeech(Context context, char ch) {
		String name = getCharDescription(context, ch, false, true, false);
		return name != null ? name : String.valueOf(ch);
	}

	/**
	 * The spoken description of a character, or null when it is best spoken as it is (digits,
	 * Korean and Chinese letters, other control characters).
	 * Latin letters are described only with withCase, as the case prefix and the letter
	 * ("UC A"). Symbols are given their Unicode name; with precise, the full-width and ideographic
	 * forms keep that word in the name. With withScript, the name of an ASCII symbol starts with the
	 * English prefix and that of a full-width or CJK symbol with the Chinese one. Every prefix is
	 * two characters followed by a space.
	 */
	public static String getCharDescription(Context context, char ch, boolean withCase, boolean precise, boolean withScript) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			if (!withCase) {
				return null;
			}
			return context.getString(ch <= 'Z' ? R.string.upper_case : R.string.lowercase) + " " + ch;
		}
		// The candidate row's delete, left and right keys are named by what they do.
		int key = "\u0010\u0013\u0014".indexOf(ch);
		if (key >= 0) {
			return context.getString(new int[] { R.string.delete, R.string.move_left, R.string.move_right }[key]).trim();
		}
		if (Character.isLetterOrDigit(ch) || Character.isISOControl(ch)) {
			return null;
		}
		String name = Character.getName(ch);
		if (name == null) {
			return null;
		}
		name = name.toLowerCase(Locale.ENGLISH);
		boolean wide = (ch >= '\u3000' && ch <= '\u303f') || (ch >= '\uff00' && ch <= '\uffef');
		if (wide && !precise && (name.startsWith("fullwidth ") || name.startsWith("ideographic "))) {
			name = name.substring(name.indexOf(' ') + 1);
		}
		if (withScript && (wide || ch < 0x80)) {
			name = context.getString(wide ? R.string.chinese : R.string.english) + " " + name;
		}
		return name;
	}

	/**
	 * Whether the finger went farther than the touch slop from its first sample.
	 */
	public static boolean hasMoved(List<TouchPoint> points) {
		if (points.isEmpty()) {
			return false;
		}
		TouchPoint start = points.get(0);
		for (TouchPoint p : points) {
			if (distance(start, p) > TOUCH_SLOP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two-finger selection: the first finger rests while the second slides away from it (267) or
	 * towards it (268) by at least the gesture distance; 0 otherwise.
	 */
	public static int recognizeMultiTouch(List<TouchPoint> points, List<TouchPoint> secondPoints) {
		if (points.isEmpty() || secondPoints.size() < 2 || hasMoved(points)) {
			return 0;
		}
		TouchPoint anchor = points.get(0);
		int before = distance(anchor, secondPoints.get(0));
		int after = distance(anchor, secondPoints.get(secondPoints.size() - 1));
		if (after - before >= gestureDistance()) {
			return 267;
		}
		if (before - after >= gestureDistance()) {
			return 268;
		}
		return 0;
	}

	private static final int NONE = -1, RIGHT = 0, LEFT = 1, UP = 2, DOWN = 3;

	/**
	 * The gesture a finished touch made, or 0 for none.
	 * One finger, a quick straight swipe: 262 right, 263 left, 264 up, 265 down; a quick stroke
	 * out and back to where it began: 266. With gestureAreaOnly, a one-finger stroke counts only
	 * when it began above candidateTop, since a finger on the keys is choosing a key.
	 * Two fingers moving the same way: 257 right (back), 258 left (delete), 259 up and 260 down
	 * (page); two fingers that lift without moving: 261 (speak the text).
	 */
	public static int recognizeGesture(List<TouchPoint> points, List<TouchPoint> secondPoints, boolean gestureAreaOnly) {
		if (points.isEmpty()) {
			return 0;
		}
		TouchPoint start = points.get(0);
		TouchPoint end = points.get(points.size() - 1);
		if (secondPoints.isEmpty()) {
			if (gestureAreaOnly && start.getY() > candidateTop) {
				return 0;
			}
			long time = end.getTime() - start.getTime();
			int dir = direction(start, end);
			if (dir != NONE) {
				return time <= SWIPE_TIME ? new int[] { 262, 263, 264, 265 }[dir] : 0;
			}
			for (TouchPoint p : points) {
				if (distance(start, p) >= gestureDistance()) {
					return time <= RETURN_SWIPE_TIME ? 266 : 0;
				}
			}
			return 0;
		}
		int dir = direction(start, end);
		if (dir != direction(secondPoints.get(0), secondPoints.get(secondPoints.size() - 1))) {
			return 0;
		}
		return dir == NONE ? 261 : new int[] { 257, 258, 259, 260 }[dir];
	}

	private static int direction(TouchPoint from, TouchPoint to) {
		int dx = to.getX() - from.getX();
		int dy = to.getY() - from.getY();
		if (Math.max(Math.abs(dx), Math.abs(dy)) < gestureDistance()) {
			return NONE;
		}
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx > 0 ? RIGHT : LEFT;
		}
		return dy < 0 ? UP : DOWN;
	}

	/**
	 * An eighth of the screen width, at least 40 px.
	 */
	private static int gestureDistance() {
		return Math.max(screenWidth, 320) / 8;
	}

	private static int distance(TouchPoint a, TouchPoint b) {
		return (int) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}
}

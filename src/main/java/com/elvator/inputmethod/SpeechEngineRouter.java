package com.elvator.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.elvator.common.DisplayInfo;

/**
 * Which speech engine serves voice input, and the keyboard's messages to the speech side.
 */
public class SpeechEngineRouter {
	/** The chosen engine, stored as its ordinal. */
	private static final String KEY_ENGINE = "SpeechEngine";

	/**
	 * The stored engine; IFLY when none (or no valid one) is stored. Never null.
	 */
	public static SpeechEngine getEngine(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int ordinal = prefs.getInt(KEY_ENGINE, SpeechEngine.IFLY.ordinal());
		SpeechEngine[] engines = SpeechEngine.values();
		if (ordinal < 0 || ordinal >= engines.length)
			return SpeechEngine.IFLY;
		return engines[ordinal];
	}

	/**
	 * Stores the engine by its ordinal. 0, which the keyboard passes in its own apps, drops the
	 * stored choice, so getEngine answers IFLY again and voice input keeps running in later fields.
	 */
	public static void selectEngine(Context context, int engine) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		(engine == 0 ? editor.remove(KEY_ENGINE) : editor.putInt(KEY_ENGINE, engine)).commit();
	}

	/**
	 * Tells the speech side whether the keyboard covers the screen (128 shown, 129 hidden, 144
	 * the keyboard's own apps).
	 */
	public static void setTouchExplorationMode(Context context, int mode) {
		try {
			Intent intent = new Intent(DisplayInfo.PHONE_SERVICE_ACTION);
			intent.setPackage(DisplayInfo.PHONE_APP_PACKAGE);
			intent.putExtra("TouchExplorationMode", mode);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A short earcon for an accessibility event (128 = hover enter).
	 */
	public static void playFeedback(Context context, int eventType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null)
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}

package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

import java.io.File;

/**
 * Versions of installed packages, the keyboard's short sound effects, file removal and the
 * clipboard writers.
 */
public class AppVersions {
	/**
	 * The short sounds the keyboard plays, each a tone of the given length.
	 */
	public enum SoundEffectType {
		EFFECT_KEYBOARD(ToneGenerator.TONE_PROP_BEEP, 30),
		EFFECT_TYPE_LINE_SWITCH(ToneGenerator.TONE_CDMA_PIP, 40),
		EFFECT_TYPE_PAGE_SWITCH(ToneGenerator.TONE_PROP_BEEP2, 120),
		EFFECT_TYPE_ERROR(ToneGenerator.TONE_PROP_NACK, 200),
		EFFECT_VOICE_INPUT_START(ToneGenerator.TONE_PROP_PROMPT, 150),
		EFFECT_VOICE_INPUT_END(ToneGenerator.TONE_PROP_ACK, 150),
		EFFECT_KEYBOARD_SHOW(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, 150),
		EFFECT_KEYBOARD_HIDE(ToneGenerator.TONE_CDMA_ABBR_ALERT, 150);

		final int tone;
		final int duration;

		SoundEffectType(int tone, int duration) {
			this.tone = tone;
			this.duration = duration;
		}
	}

	private static ToneGenerator toneGenerator;

	public static String getVersionName(Context context, String pkg) {
		PackageInfo info = getPackageInfo(context, pkg);
		return info == null ? null : info.versionName;
	}

	/**
	 * 0 when the package is not installed.
	 */
	public static int getVersionCode(Context context, String pkg) {
		PackageInfo info = getPackageInfo(context, pkg);
		return info == null ? 0 : info.versionCode;
	}

	static PackageInfo getPackageInfo(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static synchronized void playEffect(SoundEffectType type) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
		}
		toneGenerator.startTone(type.tone, type.duration);
	}

	/**
	 * A null path (an asset that could not be extracted) deletes nothing.
	 */
	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Puts the text on the system clipboard; "" empties the clipboard.
	 */
	public static void copyToClipboard(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (text.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			cm.clearPrimaryClip();
		} else {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	/**
	 * Adds the text after what the clipboard holds; with no text the clipboard stays as it was.
	 */
	public static void appendToClipboard(String text, Context context) {
		if (text == null || text.isEmpty()) {
			return;
		}
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		CharSequence old = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
		copyToClipboard(old == null ? text : old + text, context);
	}
}

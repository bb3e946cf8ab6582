package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityManager;

import com.elvator.common.speech.SpeechMode;
import com.elvator.phoneapp.IPhoneService;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings store, speech front and screen facts. The state is kept once for the
 * process, so this class and its subclass see the same screen size, phone service and
 * preferences; getInstance() answers the subclass's instance once one exists.
 */
public class DisplayInfo {
	/** Action the phone app's speech service answers, for binding and for commands. */
	public static final String PHONE_SERVICE_ACTION = "com.elvator.phoneapp.SpeakServiceForApp";
	/** Package of the phone app. */
	public static final String PHONE_APP_PACKAGE = "com.elvator.phoneapp.kc";

	/** Told when speech becomes available. */
	public interface SpeakCallback {
		void onSpeak();
	}

	private static DisplayInfo instance;

	private static Context context;
	private static SharedPreferences preferences;
	private static SharedPreferences dataSource;

	private static int screenWidth;
	private static int screenHeight;

	private static IPhoneService phoneService;
	private static boolean available = false;
	private static boolean connected = false;
	private static boolean active = false;
	private static final List<SpeakCallback> speakCallbacks = new ArrayList<SpeakCallback>();

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected DisplayInfo() {
		instance = this;
	}

	public static DisplayInfo getInstance() {
		if (instance == null)
			new DisplayInfo();
		return instance;
	}

	/**
	 * Binds the phone app's speech service by its action: the phone app when it is installed,
	 * otherwise the service in this package that stands in for it. False when nothing answers.
	 */
	public static boolean bindPhoneService(Context ctx, ServiceConnection connection) {
		Intent intent = new Intent(PHONE_SERVICE_ACTION);
		intent.setPackage(PHONE_APP_PACKAGE);
		if (ctx.getPackageManager().resolveService(intent, 0) == null)
			intent.setPackage(ctx.getPackageName());
		try {
			return ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the default preferences and keeps the application context.
	 */
	public void load(Context ctx) {
		context = ctx.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The default preferences, null until load has run.
	 */
	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * External store; null when there is none.
	 */
	public SharedPreferences getDataSource() {
		return dataSource;
	}

	private SharedPreferences store() {
		return getDataSource() != null ? getDataSource() : getPreferences();
	}

	public int getInt(String key, int def) {
		SharedPreferences s = store();
		return s == null ? def : s.getInt(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		SharedPreferences s = store();
		return s == null ? def : s.getBoolean(key, def);
	}

	public String getString(String key, String def) {
		SharedPreferences s = store();
		return s == null ? def : s.getString(key, def);
	}

	public void putInt(String key, int value) {
		SharedPreferences s = store();
		if (s != null)
			s.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences s = store();
		if (s != null)
			s.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		SharedPreferences s = store();
		if (s != null)
			s.edit().putString(key, value).commit();
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isLocked() {
		return false;
	}

	/** Always the default preferences, even when a data source is set. */
	public int readInt(String key, int def) {
		SharedPreferences p = getPreferences();
		return p == null ? def : p.getInt(key, def);
	}

	/** Always the default preferences, even when a data source is set. */
	public void writeInt(String key, int value) {
		SharedPreferences p = getPreferences();
		if (p != null)
			p.edit().putInt(key, value).commit();
	}

	/** Always the default preferences, even when a data source is set. */
	public boolean readBoolean(String key, boolean def) {
		SharedPreferences p = getPreferences();
		return p == null ? def : p.getBoolean(key, def);
	}

	/** Always the default preferences, even when a data source is set. */
	public String readString(String key, String def) {
		SharedPreferences p = getPreferences();
		return p == null ? def : p.getString(key, def);
	}

	/*
	 * Values the phone app provides. They come from the store, which falls back to the default
	 * preferences, where some of them (SENDDTMF_IN_SHORTCUT) are also toggled.
	 */
	public String getConfigString(String key, String def) {
		return getString(key, def);
	}

	public boolean getConfigBoolean(String key, boolean def) {
		return getBoolean(key, def);
	}

	public int getConfigInt(String key, int def) {
		return getInt(key, def);
	}

	/**
	 * Forwarding mode: keys go to the phone app as IMKey. Set by the phone app.
	 */
	public boolean isForwardingKeys() {
		return getConfigBoolean("ForwardingKeys", false);
	}

	/** First argument of the stroke engine's start; opaque to the keyboard. */
	public int getStrokeConfig() {
		return 0;
	}

	/** Second argument of the stroke engine's start; opaque to the keyboard. */
	public int getStrokeOptions() {
		return 0;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public int getWidth() {
		return screenWidth;
	}

	public int getHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/** The mask window covers the whole screen. */
	public int getWindowWidth() {
		return screenWidth;
	}

	public int getWindowHeight() {
		return screenHeight;
	}

	/**
	 * Hover events count as touches while touch exploration is on: a finger on the screen then
	 * arrives as hover.
	 */
	public boolean isHoverAsTouch() {
		if (context == null)
			return false;
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
	}

	public void setActive(boolean active) {
		DisplayInfo.active = active;
	}

	/**
	 * Wi-Fi MAC address, or null when it cannot be read.
	 */
	public String getMacAddress() {
		if (context == null)
			return null;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm == null || wm.getConnectionInfo() == null)
			return null;
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * Hands a command to the phone app's service.
	 */
	public void sendCommand(String command, Object arg1, Object arg2) {
		if (context == null)
			return;
		Intent intent = new Intent(PHONE_SERVICE_ACTION);
		intent.setPackage(PHONE_APP_PACKAGE);
		intent.putExtra("ExtraCommand", command);
		if (arg1 != null)
			intent.putExtra("ExtraArg1", String.valueOf(arg1));
		if (arg2 != null)
			intent.putExtra("ExtraArg2", String.valueOf(arg2));
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the bound phone service (null when it went away). A new service makes speech
	 * available again, which the speak callbacks are told.
	 */
	public void setPhoneService(IPhoneService service, Context keyboard, ServiceConnection connection) {
		phoneService = service;
		connected = service != null;
		if (service != null) {
			for (SpeakCallback callback : new ArrayList<SpeakCallback>(speakCallbacks))
				callback.onSpeak();
		}
	}

	public IPhoneService getPhoneService() {
		return phoneService;
	}

	public void setAvailable(boolean available) {
		DisplayInfo.available = available;
	}

	public void setConnected(boolean connected) {
		DisplayInfo.connected = connected;
	}

	public void addSpeakCallback(SpeakCallback callback) {
		if (!speakCallbacks.contains(callback))
			speakCallbacks.add(callback);
	}

	/**
	 * Hands the text to the phone service. Refused (false) while no service is bound or speech
	 * is marked unavailable; a refused text has ended at once, so its callback runs then.
	 */
	private boolean say(String text, int queueMode, final Runnable onDone) {
		IPhoneService service = phoneService;
		if (service == null || !available || !connected) {
			if (onDone != null)
				mainHandler.post(onDone);
			return false;
		}
		ResultReceiver receiver = null;
		if (onDone != null) {
			receiver = new ResultReceiver(mainHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					onDone.run();
				}
			};
		}
		try {
			service.speak(text, queueMode, receiver);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			if (onDone != null)
				mainHandler.post(onDone);
			return false;
		}
	}

	public boolean speak(String text) {
		return say(text, IPhoneService.QUEUE_FLUSH, null);
	}

	public boolean speak(SpeechMode mode, String text) {
		return say(text, IPhoneService.QUEUE_FLUSH, null);
	}

	/**
	 * Speaks, then runs the callback once the text has been spoken (or stopped).
	 */
	public boolean speak(String text, Runnable onDone) {
		return say(text, IPhoneService.QUEUE_FLUSH, onDone);
	}

	/**
	 * Stops what is being spoken and speaks the text now.
	 */
	public boolean speakImmediately(String text) {
		stopSpeaking();
		return say(text, IPhoneService.QUEUE_FLUSH, null);
	}

	/**
	 * Speaks after what is being spoken.
	 */
	public boolean speakQueued(String text) {
		return say(text, IPhoneService.QUEUE_ADD, null);
	}

	public boolean announce(String text) {
		return speak(text);
	}

	/**
	 * Spoken by the phone service, so it outlives the activity that finishes right after.
	 */
	public boolean speakBeforeExit(String text) {
		return speak(text);
	}

	public void stopSpeaking() {
		IPhoneService service = phoneService;
		if (service == null)
			return;
		try {
			service.stopSpeaking();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}

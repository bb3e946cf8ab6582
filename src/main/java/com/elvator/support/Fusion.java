package com.elvator.support;

import android.os.RemoteException;
import android.text.TextUtils;

import com.elvator.common.DisplayInfo;
import com.elvator.phoneapp.IPhoneService;

import java.util.List;

/**
 * Small shared helpers: emptiness tests and speech from places that hold no settings object.
 */
public class Fusion {
	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Speaks now, dropping what is being spoken.
	 */
	public static void syncTTS(String text) {
		DisplayInfo.getInstance().speakImmediately(text);
	}

	/**
	 * Speaks now even while speech is busy or marked unavailable, as long as the phone service is
	 * bound.
	 */
	public static void syncForceTTS(String text) {
		IPhoneService service = DisplayInfo.getInstance().getPhoneService();
		if (service == null)
			return;
		try {
			service.speak(text, IPhoneService.QUEUE_FLUSH, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}

package android.support.v4.content;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Android support library's ContextCompat (served only as an AAR): the members
 * the app calls, handing on to the framework.
 */
public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static File[] getExternalFilesDirs(Context context, String type) {
		return context.getExternalFilesDirs(type);
	}
}

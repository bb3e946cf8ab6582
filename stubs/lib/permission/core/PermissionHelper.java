package lib.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import lib.permission.core.request.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library's helper (the library is not served by a registry): checks
 * and requests runtime permissions through the framework.
 */
public class PermissionHelper {
	/**
	 * @return the given permissions this app does not hold
	 */
	public static List<String> getDeniedPermissions(Context context, String[] permissions) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		}
		return denied;
	}

	public static PermissionRequest with(Activity activity) {
		return new PermissionRequest(activity);
	}
}

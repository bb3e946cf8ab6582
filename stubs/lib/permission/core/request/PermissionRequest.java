package lib.permission.core.request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import lib.permission.core.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library's request builder (the library is not served by a
 * registry). The request goes to the system through a headless fragment added to the activity,
 * which receives the answer, so the activity needs no result method of its own.
 */
public class PermissionRequest {
	private static final String TAG = "lib.permission.core.request";

	private final Activity activity;
	private String[] permissions = new String[0];

	public PermissionRequest(Activity activity) {
		this.activity = activity;
	}

	public PermissionRequest permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * Asks for the permissions unless all are held; the callback hears the outcome.
	 */
	public void request(int requestCode, PermissionResultCallback callback) {
		List<String> denied = PermissionHelper.getDeniedPermissions(activity, permissions);
		if (denied.isEmpty()) {
			callback.onGranted();
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			callback.onDenied(new DeniedPermissions(denied));
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = permissions;
		fragment.requestCode = requestCode;
		fragment.callback = callback;
		FragmentManager manager = activity.getFragmentManager();
		manager.beginTransaction().add(fragment, TAG).commit();
		manager.executePendingTransactions();
	}

	/**
	 * Headless fragment that makes the system request and hands the answer to the callback.
	 */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		int requestCode;
		PermissionResultCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				getFragmentManager().beginTransaction().remove(this).commit();
				return;
			}
			requestPermissions(permissions, requestCode);
		}

		@Override
		public void onRequestPermissionsResult(int code, String[] names, int[] results) {
			if (code != requestCode || callback == null)
				return;
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < names.length; i++) {
				if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED)
					denied.add(names[i]);
			}
			if (names.length == 0)
				denied.addAll(java.util.Arrays.asList(permissions));
			PermissionResultCallback cb = callback;
			callback = null;
			getFragmentManager().beginTransaction().remove(this).commit();
			if (denied.isEmpty())
				cb.onGranted();
			else
				cb.onDenied(new DeniedPermissions(denied));
		}
	}
}

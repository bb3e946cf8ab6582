/*
 * Handles a permission request's result for MainActivity: a grant does nothing, and a denial shows
 * a short toast.
 */
package com.elvator.inputmethod.activities;

import android.widget.Toast;

import com.elvator.inputmethod.kc.R;

import lib.permission.core.request.DeniedPermissions;
import lib.permission.core.request.PermissionResultCallback;

class PermissionCallback implements PermissionResultCallback {

	private final MainActivity activity;

	PermissionCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGranted() {
	}

	@Override
	public void onDenied(DeniedPermissions deniedPermission) {
		// The toast is built on the activity given to the constructor.
		Toast.makeText(activity, activity.getString(R.string.permission_not_allo), Toast.LENGTH_SHORT).show();
	}
}

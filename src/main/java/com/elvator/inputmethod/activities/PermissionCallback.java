package com.elvator.inputmethod.activities;

import android.app.Activity;
import android.widget.Toast;

import b.d.a.a_2;
import b.d.a.c;

import com.elvator.inputmethod.kc.R;

class PermissionCallback implements c {

	private final MainActivity activity;

	PermissionCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
	}

	@Override
	public void a(a_2 deniedPermission) {
		Activity activity = this.activity;
		// Only a short generic toast is shown, and the argument is not used in the message.
		Toast.makeText(activity, activity.getString(R.string.permission_not_allo), Toast.LENGTH_SHORT).show();
	}
}

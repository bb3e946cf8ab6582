/*
 * Asks for microphone permission from a transparent activity with no title bar. Each resume speaks
 * a prompt and requests RECORD_AUDIO with code 100. When the result comes back, it stops the
 * prompt, speaks a warning if the permission is still not granted, and always finishes. So the
 * activity closes whatever the user answers.
 */
package com.elvator.inputmethod.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

public class PermissionActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The title feature is requested before any content is set, and it must be, because window
        // features can't be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        Window window = this.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		InputSettings.getInstance().stopSpeaking();
		// The permission is checked again instead of reading grantResults, so the answer is the
		// current state even if the arrays are empty.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			InputSettings.getInstance().speak(getString(R.string.recording_permissio));
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		InputSettings.getInstance().speak(getString(R.string.please_allow_the_in));
		
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 100);
	}
}

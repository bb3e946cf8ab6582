/*
 * Checks that creating a keyboard host starts the analytics SDK only when the default shared
 * preferences record policy consent. The first host finds no flag and leaves UMConfigure
 * uninitialised. The second host is built after the flag is committed, and it starts the SDK.
 */
package com.elvator.inputmethod.stats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.InputType;

import com.elvator.inputmethod.KeyboardHost;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
	@Test
	public void keyboardStartsAnalyticsOnlyWithStoredConsent() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		assertFalse(UMConfigure.getInitStatus());
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putBoolean("dminputmethod_privacy_policy_agreed", true).commit();
		new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		assertTrue(UMConfigure.getInitStatus());
	}
}

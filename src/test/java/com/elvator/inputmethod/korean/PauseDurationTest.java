/*
 * Checks that PauseDuration constants show their length in seconds as the app's resources word it:
 * MS500 reads "0.5 seconds" and MS2000 reads "2 seconds", so whole numbers show no decimal part.
 */
package com.elvator.inputmethod.korean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseDurationTest {
	@Test
	public void displayTextIsTheNumberAndSeconds() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("0.5 seconds", PauseDuration.MS500.getDisplayText(context));
		assertEquals("2 seconds", PauseDuration.MS2000.getDisplayText(context));
	}
}

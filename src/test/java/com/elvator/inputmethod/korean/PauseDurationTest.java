package com.elvator.inputmethod.korean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elvator.common.StringResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseDurationTest {
	@Test
	public void displayTextIsBuiltFromTheSecondsString() {
		Context context = RuntimeEnvironment.getApplication();
		String seconds = context.getString(StringResourceIds.seconds);
		assertEquals("0.5" + seconds, PauseDuration.MS500.getDisplayText(context));
		assertEquals("2" + seconds, PauseDuration.MS2000.getDisplayText(context));
	}
}

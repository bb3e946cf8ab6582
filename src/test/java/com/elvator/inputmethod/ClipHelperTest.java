/*
 * Checks that ClipHelper.getClipText returns what AppVersions put on the clipboard: copied text as
 * is, appended text joined to the old text with no separator, and after an empty copy a value that
 * TextUtils counts as empty.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.common.AppVersions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipHelperTest {
	@Test
	public void clipTextIsWhatWasCopiedOrAppended() {
		Context context = RuntimeEnvironment.getApplication();
		AppVersions.copyToClipboard("Hello", context);
		assertEquals("Hello", ClipHelper.getInstance().getClipText(context));
		AppVersions.appendToClipboard(" world", context);
		assertEquals("Hello world", ClipHelper.getInstance().getClipText(context));
		AppVersions.copyToClipboard("", context);
		assertTrue(TextUtils.isEmpty(ClipHelper.getInstance().getClipText(context)));
	}
}

/*
 * Checks that StorageUtils.isInCall follows the telephony call state: the shadow TelephonyManager
 * starts with no call, so it reports false, and once the shadow is set off-hook it reports true.
 */
package b.b.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
	@Test
	public void inCallFollowsTheTelephonyCallState() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		assertFalse(StorageUtils.isInCall(context));
		// Only the shadow's state changes here; no call is placed.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(StorageUtils.isInCall(context));
	}
}

/*
 * Tests InputSettings and DisplayInfo against the phone service binder. connection repeats the
 * keyboard's binding callback: it hands one IPhoneService to both singletons and marks the
 * settings available, and unbind clears it after every test. One test checks that keys written
 * through one API read back through the others. One binds SpeakServiceForApp through Robolectric
 * and follows speech down to the TextToSpeech shadow. The last checks that without a service speak
 * returns false but still runs its end callback.
 */
package com.elvator.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.elvator.common.DisplayInfo;
import com.elvator.phoneapp.IPhoneService;
import com.elvator.phoneapp.IPhoneService.PhoneServiceStub;
import com.elvator.phoneapp.SpeakServiceForApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Does what SoftKeyboard's connection does. */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IPhoneService phoneService = PhoneServiceStub.asInterface(service);
			// Both singletons receive the same service, so speech and settings go through one
			// binder.
			DisplayInfo.getInstance().setPhoneService(phoneService, app, this);
			InputSettings.getInstance().setPhoneService(phoneService, app, this);
			InputSettings.getInstance().setAvailable(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/** The phone service is process-wide: leave none behind for other tests. */
	@After
	public void unbind() {
		// A null service detaches it from InputSettings, so later tests start unbound.
		InputSettings.getInstance().setPhoneService(null, app, connection);
	}

	@Test
	public void settingsWrittenUnderOneNameAreReadUnderTheOthers() {
		InputSettings settings = InputSettings.getInstance();
		// Written by the settings page, read for its label through DisplayInfo and by the panels.
		settings.writeInt("CandidateSelectMode", 1);
		// The default 2 would come back if the key were missing, so reading 1 shows both readers
		// share the value written here.
		assertEquals(1, DisplayInfo.getInstance().readInt("CandidateSelectMode", 2));
		assertEquals(1, settings.getInt("CandidateSelectMode", 2));
		// Toggled in the preferences, read as a phone-app config value.
		settings.writeBoolean("SENDDTMF_IN_SHORTCUT", true);
		assertTrue(settings.getConfigBoolean("SENDDTMF_IN_SHORTCUT", false));
	}

	@Test
	public void speechReachesTextToSpeechThroughTheBoundPhoneService() {
		SpeakServiceForApp service = Robolectric.setupService(SpeakServiceForApp.class);
		Intent intent = new Intent(DisplayInfo.PHONE_SERVICE_ACTION).setPackage(app.getPackageName());
		// The shadow maps this intent to the service's binder, so bindService connects in-process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SpeakServiceForApp.class), service.onBind(intent));
		assertTrue(DisplayInfo.bindPhoneService(app, connection));
		// Idling the main looper delivers onServiceConnected, which passes the service to the
		// singletons.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		final boolean[] ended = { false };
		// The bracketed marker splits the text; the spoken list below shows it arrives as two
		// utterances, "one" and "two".
		assertTrue(InputSettings.getInstance().speak("one[p500]two", () -> ended[0] = true));
		// The engine's initialisation is completed by hand, and the speech queued before it is
		// spoken only after.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("one", "two"), tts.getSpokenTextList());
		// The end callback is posted to the main looper, so it runs only on the next idle.
		assertFalse(ended[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ended[0]);
	}

	@Test
	public void withoutPhoneServiceSpeechIsRefused() {
		// Binding to the phone service action now fails, which takes the branch below.
		shadowOf(app).declareActionUnbindable(DisplayInfo.PHONE_SERVICE_ACTION);
		// As SoftKeyboard.onCreate does when binding fails.
		if (!DisplayInfo.bindPhoneService(app, connection)) {
			InputSettings.getInstance().setPhoneService(null, app, connection);
			InputSettings.getInstance().setAvailable(false);
		}
		final boolean[] ended = { false };
		assertFalse(InputSettings.getInstance().speak("one", () -> ended[0] = true));
		shadowOf(Looper.getMainLooper()).idle();
		// The end callback still runs even though speak refused, so a caller waiting on it goes
		// on.
		assertTrue(ended[0]);
	}
}

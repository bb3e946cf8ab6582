/*
 * Exercises voice input by feeding recognizer results to the latest SpeechRecognizer through its
 * shadow, idling the host, then checking the field text, the spoken lines or the broadcasts sent.
 * remoteVoiceInput starts voice input the way another app would, through InputServiceForApp with
 * the voice_input command. The remote cases cover spoken digits sent as a broadcast, the restart
 * key, dropping the words of an abandoned session, and hiding before recognition begins.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.KeyEvent;

import com.elvator.inputmethod.activities.PermissionActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host.
	 */
	private final KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");

	private void recognize(String... words) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
		// Always the newest recognizer, so a session started after an earlier one receives these
		// results.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		host.idle(600);
	}

	private void remoteVoiceInput() {
		InputServiceForApp service = Robolectric.setupService(InputServiceForApp.class);
		// Start flags 0 and start id 1; the extra names the command to run.
		service.onStartCommand(new Intent(host.app, InputServiceForApp.class).putExtra("InputServiceCmd", "voice_input"), 0, 1);
	}

	@Test
	public void voiceKeyCommitsAndSpeaksResult() {
		shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The permission is granted and the first-use flag cleared, so the voice key goes straight
		// to recognition.
		InputSettings.getInstance().writeBoolean("isFirstTimeToUseVoiceInput", false);
		// The keyboard was used in one of the app's own fields before this one.
		host.info.packageName = "com.elvator.browser.kc";
		host.keyboard.onStartInput(host.info, false);
		host.startInput();
		host.tap('음');
		recognize("hello");
		assertEquals("hello", host.text());
		assertTrue(host.spoken().contains("hello"));
	}

	@Test
	public void voiceKeyWithoutPermissionAsksForIt() {
		// Without RECORD_AUDIO, the voice key starts PermissionActivity, which speaks its request
		// once created.
		host.tap('음');
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(PermissionActivity.class, started).setup();
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.please_allow_the_in)));
	}

	@Test
	public void remoteVoiceInputBroadcastsSpokenDigits() {
		remoteVoiceInput();
		host.idle(600);
		// Number words come out as digits: five five five zero one two three gives 5550123.
		recognize("five five five zero one two three");
		Intent sent = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> "com.elvator.phonepackage.action.voiceinput_tel".equals(i.getAction())).findFirst().get();
		assertEquals("5550123", sent.getStringExtra("content"));
	}

	@Test
	public void remoteVoiceInputTakesRestartKey() {
		remoteVoiceInput();
		host.idle(1600);
		host.key(KeyEvent.KEYCODE_POUND);
		assertTrue(host.spoken().contains(host.keyboard.getString(R.string.restart)));
		// Pound acts as restart and types nothing into the field.
		assertEquals("", host.text());
	}

	@Test
	public void restartDropsAbandonedSessionText() {
		remoteVoiceInput();
		host.idle(1600);
		host.keyboard.onKeyUp(KeyEvent.KEYCODE_POUND, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POUND));
		// Stopping the abandoned session gives its result.
		recognize("five");
		host.idle(1600);
		// five belongs to the session dropped by the restart, so only one two is sent, as 12.
		recognize("one two");
		Intent sent = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> "com.elvator.phonepackage.action.voiceinput_tel".equals(i.getAction())).findFirst().get();
		assertEquals("12", sent.getStringExtra("content"));
	}

	@Test
	public void hideRightAfterVoiceStartStartsNoRecognition() {
		remoteVoiceInput();
		VoiceInputController.getInstance().hideKeyboard();
		host.idle(600);
		// Hiding before the idle means no intent was ever given to the recognizer.
		assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
	}
}

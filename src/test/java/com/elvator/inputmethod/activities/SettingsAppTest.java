/*
 * Tests the settings app. It covers MainActivity's list of pages, moving and clicking rows by
 * touch gestures or performItemClick, and toggles and choices written to InputSettings and shown
 * in row descriptions. It also covers the storage permission prompt and the privacy policy viewer.
 * Pages open inside the same MainActivity, where a click replaces its rows, so a test reaches a
 * page by a series of positions: 3 then 3 reaches the key settings. bindSpeech connects the speak
 * service so spoken lines can be read back from the TextToSpeech shadow.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.common.CommandItem;
import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.korean.PauseDuration;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.phoneapp.IPhoneService.PhoneServiceStub;
import com.elvator.phoneapp.SpeakServiceForApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {
	/**
	 * Both storage permissions: startSettings grants them up front, and the prompt must ask for
	 * them together.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final Application app = RuntimeEnvironment.getApplication();

	/** Binds the phone-service stand-in as SoftKeyboard does, so speech reaches TextToSpeech. */
	private ShadowTextToSpeech bindSpeech() {
		// On connect, it hands the binder to DisplayInfo and marks it available, which is the path
		// speech takes to the service.
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DisplayInfo.getInstance().setPhoneService(PhoneServiceStub.asInterface(service), app, this);
				DisplayInfo.getInstance().setAvailable(true);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// The service is created first so its onBind binder can be registered for the bind intent;
		// bindPhoneService then gets that binder back through the shadow.
		SpeakServiceForApp service = Robolectric.setupService(SpeakServiceForApp.class);
		Intent intent = new Intent(DisplayInfo.PHONE_SERVICE_ACTION).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SpeakServiceForApp.class), service.onBind(intent));
		DisplayInfo.bindPhoneService(app, connection);
		// Idling delivers onServiceConnected, which is posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Completes the engine's start by calling its init listener with SUCCESS.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	private MainActivity startSettings() {
		// Granted before the activity is created, so no storage prompt appears; the permission
		// test relies on the prompt showing when nothing is granted.
		shadowOf(app).grantPermissions(STORAGE);
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static void click(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Passes the adapter's own id for the row, so handlers that read the id see the real
		// value.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	private static CommandItem row(MainActivity activity, int position) {
		return (CommandItem) activity.mItemList.get(position);
	}

	/** The description the list draws for a row. */
	private static String shownDescription(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Gets a fresh row view from the adapter, so the text is what the list would draw right
		// now.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.item_description)).getText().toString();
	}

	@Test
	public void mainActivityShowsFiveRowsAndSpeaksItsPrompt() {
		ShadowTextToSpeech tts = bindSpeech();
		MainActivity activity = startSettings();

		ListView list = (ListView) activity.findViewById(R.id.list);
		int[] titles = {R.string.ime_keyboard_settings, R.string.ime_prompt_settings,
				R.string.ime_commonphrases_settings, R.string.ime_other_settings, R.string.ime_about};
		// The adapter holds exactly these five page titles, in this order.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View view = list.getAdapter().getView(i, null, list);
			assertEquals(activity.getString(titles[i]), ((TextView) view.findViewById(R.id.item_title)).getText().toString());
		}
		// The settings prompt is spoken on start.
		assertTrue(tts.getSpokenTextList().contains(activity.getString(R.string.input_method_settin)));
	}

	private static void touch(View view, int action, float y, long time) {
		// Down time is 0 and x is 100; y and the event time change per call to shape swipes and
		// taps.
		MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
		// Calls onTouchEvent directly, so the list's own handler gets the events without going
		// through dispatch.
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void listIsMovedByGestures() {
		ShadowTextToSpeech tts = bindSpeech();
		MainActivity activity = startSettings();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// swipe down: next row, spoken
		touch(list, MotionEvent.ACTION_DOWN, 100, 0);
		touch(list, MotionEvent.ACTION_MOVE, 200, 50);
		touch(list, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(activity.getString(R.string.ime_keyboard_settings), tts.getLastSpokenText());
		// double tap on the first row: it is clicked
		touch(list, MotionEvent.ACTION_DOWN, 10, 1000);
		touch(list, MotionEvent.ACTION_UP, 10, 1050);
		touch(list, MotionEvent.ACTION_DOWN, 10, 1100);
		touch(list, MotionEvent.ACTION_UP, 10, 1150);
		assertEquals(activity.getString(R.string.korean_input), row(activity, 0).cmdStr);
	}

	@Test
	public void promptPageTogglesSubmitEffectAndShowsTheChoice() {
		ShadowTextToSpeech tts = bindSpeech();
		MainActivity activity = startSettings();
		click(activity, 1);
		// Two rounds flip the setting both ways, whatever its stored start value; 2 is the value
		// read when nothing is stored.
		for (int round = 0; round < 2; round++) {
			int before = InputSettings.getInstance().readInt("InputSubmitEffect", 2);
			click(activity, 0);
			int after = InputSettings.getInstance().readInt("InputSubmitEffect", 2);
			// The value alternates between 1 and 2: 1 flips to 2, and anything else flips to 1.
			assertEquals(before == 1 ? 2 : 1, after);
			String choice = activity.getString(after == 1 ? R.string.speak_effect : R.string.sound_effect);
			assertEquals(choice, shownDescription(activity, 0));
			// Spoken as the trimmed switch_to text, a space, and then the new choice.
			assertEquals(activity.getString(R.string.switch_to).trim() + " " + choice, tts.getLastSpokenText());
		}
	}

	@Test
	public void otherPageCommitDurationListStoresTheOrdinal() {
		MainActivity activity = startSettings();
		click(activity, 3);
		assertEquals(R.string.korean_commit_duration, row(activity, 0).cmdStrId);
		// Picks the ordinal after the stored one, wrapping at the count of PauseDuration values;
		// with 5 values, stored 3 gives 4 and stored 4 gives 0.
		int chosen = (InputSettings.getInstance().readInt("KoreanCommitDuration", 3) + 1) % PauseDuration.values().length;
		click(activity, 0);
		// Row 0 opens the duration list, where row positions are ordinals; this click chooses one
		// and returns to the Other page.
		click(activity, chosen);

		assertEquals(chosen, InputSettings.getInstance().readInt("KoreanCommitDuration", 3));
		// Back on the Other page, whose row shows the new delay.
		assertEquals(R.string.korean_commit_duration, row(activity, 0).cmdStrId);
		assertEquals(PauseDuration.values()[chosen].getDisplayText(activity), shownDescription(activity, 0));
	}

	@Test
	public void candidateModeRowNamesTheModeJustChosen() {
		MainActivity activity = startSettings();
		click(activity, 3);
		assertEquals(R.string.candidate_mode, row(activity, 4).cmdStrId);
		// When the stored mode is 2, the click must switch the row to the slide choice; otherwise
		// it switches to touch.
		boolean touchBefore = InputSettings.getInstance().readInt("CandidateSelectMode", 2) == 2;
		click(activity, 4);
		assertEquals(activity.getString(touchBefore ? R.string.candidate_select_slide : R.string.candidate_select_touch), shownDescription(activity, 4));
		// The row's text joins the mode title with the gesture hint for the mode just chosen.
		assertEquals(activity.getString(R.string.candidate_mode) + activity.getString(touchBefore ? R.string.swipe_left_or_rig : R.string.drag_with_one_fin), row(activity, 4).cmdStr);
	}

	@Test
	public void keySettingsLevelFlipsDrawDeleteAndSpeaksIt() {
		ShadowTextToSpeech tts = bindSpeech();
		MainActivity activity = startSettings();
		click(activity, 3);
		// Opens the Other page, then its row 3, whose row 0 is the hidden-delete toggle.
		click(activity, 3);
		assertEquals(R.string.hidden_delete, row(activity, 0).cmdStrId);

		boolean before = InputSettings.getInstance().readBoolean("DrawDelete", false);
		click(activity, 0);
		assertEquals(!before, InputSettings.getInstance().readBoolean("DrawDelete", false));
		assertEquals(activity.getString(before ? R.string.hidden : R.string.show), shownDescription(activity, 0));
		// The spoken line follows the new state: hidden if the key was shown before, displayed if
		// it was hidden.
		assertTrue(tts.getSpokenTextList().contains(activity.getString(before ? R.string.delete_key_hidden : R.string.delete_key_displaye)));
	}

	@Test
	public void touchKeyboardSettingReachesTheKeyboard() {
		MainActivity activity = startSettings();
		click(activity, 3);
		boolean hide = InputSettings.getInstance().readBoolean("hideKeyboard", false);
		click(activity, 1);
		// Flipping the stored flag must show up in isHideKeyboard.
		assertEquals(!hide, InputSettings.getInstance().isHideKeyboard());
	}

	@Test
	public void storagePromptAsksForBothPermissionsAndDenialShowsToast() {
		// With no permissions granted, the storage prompt appears on start; button1 accepts it.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(android.R.id.button1).performClick();

		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// Both permissions are asked for in one request, in STORAGE's order.
		assertArrayEquals(STORAGE, asked);

		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// An answer denying both, returned as the activity result, brings up the not-allowed
		// toast.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
		assertEquals(activity.getString(R.string.permission_not_allo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPrivacyRowOpensThePolicyViewer() {
		MainActivity activity = startSettings();
		click(activity, 4);
		click(activity, 2);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), opened.getComponent().getClassName());
		String url = opened.getStringExtra("show_url");
		// The opened URL ends in a t query parameter.
		assertTrue(url.startsWith("https://privacy.vendor.example/privacy/ime.html?t="));

		PrivacyPolicyActivity viewer = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.webview);
		// The viewer loads the URL it was started with.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// An http link is taken over and loaded in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://policy.example/next.html"));
		assertEquals("http://policy.example/next.html", shadowOf(web).getLastLoadedUrl());

		// A link with another scheme is also taken over and handed on as ACTION_VIEW with the same
		// data, while the WebView keeps its last page.
		assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
		Intent handedOn = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
		assertEquals("alipays://platformapi/startapp", handedOn.getDataString());
		assertEquals("http://policy.example/next.html", shadowOf(web).getLastLoadedUrl());
	}
}

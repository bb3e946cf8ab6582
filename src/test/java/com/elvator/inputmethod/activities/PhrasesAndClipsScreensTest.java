/*
 * Drives the phrase and clip settings screens by clicking list rows. Each activity started for a
 * result is handed to a newly built activity, and its result comes back through receiveResult.
 * Rows are read from the screen's item list as CommandItem strings and stored texts from the
 * provider, so each check compares what is shown with what is kept. copy feeds clips by setting
 * the clipboard and idling the main looper after each one.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvator.common.CommandItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.inputmethod.KeyboardHost;
import com.elvator.inputmethod.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhrasesAndClipsScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CommonphrasesProvider.class, "com.elvator.inputmethod");
	}

	private static List<String> rows(ListTouchFormActivity activity) {
		List<String> list = new ArrayList<String>();
		for (Object item : activity.mItemList)
			list.add(((CommandItem) item).cmdStr);
		return list;
	}

	private static List<String> stored(Cursor cursor) {
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext())
			list.add(cursor.getString(1));
		cursor.close();
		return list;
	}

	/**
	 * Passes the position as the id too, with no view.
	 */
	private static void click(Activity activity, int position) {
		((ListView) activity.findViewById(com.elvator.support.R.id.list)).performItemClick(null, position, position);
	}

	@Test
	public void phraseIsAddedThroughTheInputScreenAndDeletedAfterConfirming() {
		CommonphrasesSettings settings = Robolectric.buildActivity(CommonphrasesSettings.class).setup().get();
		ShadowActivity screen = shadowOf(settings);
		// Row 0 opens the input screen for a new phrase.
		click(settings, 0);
		ShadowActivity.IntentForResult add = screen.getNextStartedActivityForResult();
		CommonphrasesInput input = Robolectric.buildActivity(CommonphrasesInput.class, add.intent).setup().get();
		((EditText) input.findViewById(R.id.content)).setText("On my way");
		// Soft right ends input. Its result is read off the input activity's shadow and handed
		// back to the settings screen by hand.
		input.onKeyUp(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_RIGHT));
		screen.receiveResult(add.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// The new phrase shows at row 1, after row 0, and comes first in storage.
		assertEquals("On my way", rows(settings).get(1));
		assertEquals("On my way", stored(CommonphrasesProvider.queryCommonphrases()).get(0));

		// Two clicks on the phrase's row lead to the confirm dialog activity, started for a
		// result.
		click(settings, 1);
		click(settings, 1);
		ShadowActivity.IntentForResult delete = screen.getNextStartedActivityForResult();
		DialogActivity confirm = Robolectric.buildActivity(DialogActivity.class, delete.intent).setup().get();
		// button1 is the dialog's positive button.
		confirm.findViewById(android.R.id.button1).performClick();
		screen.receiveResult(delete.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		// Six rows again: the five seed phrases plus the row at 0 that adds a phrase.
		assertEquals(6, rows(settings).size());
		assertFalse(rows(settings).contains("On my way"));
		assertFalse(stored(CommonphrasesProvider.queryCommonphrases()).contains("On my way"));
	}

	private void copy(String... texts) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		for (String text : texts) {
			clipboard.setPrimaryClip(ClipData.newPlainText("", text));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void clipsScreenPastesTheTappedClip() {
		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		// The host's field is where the tapped clip is pasted.
		copy("one", "two");
		ClipsSettings clips = Robolectric.buildActivity(ClipsSettings.class).setup().get();
		// Clips are listed newest first, followed by a final row that is not a clip.
		assertEquals(List.of("two", "one", context.getString(R.string.edit_clipboard)), rows(clips));
		click(clips, 1);
		// Tapping a clip closes the screen, and after idling the clip is in the host's field.
		assertTrue(clips.isFinishing());
		host.idle(600);
		assertEquals("one", host.text());
	}

	@Test
	public void clipsScreenDeletesTheChosenClipAndEmptiesTheHistory() {
		copy("one", "two", "three");
		ClipsSettings clips = Robolectric.buildActivity(ClipsSettings.class).setup().get();
		// Row 3, past the three clips, puts the screen into deleting. Tapping row 1 then asks
		// before removing two, and the last row becomes the empty-clipboard row.
		click(clips, 3);
		click(clips, 1);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals(List.of("three", "one"), stored(CommonphrasesProvider.queryClips()));
		assertEquals(List.of("three", "one", context.getString(R.string.empty_clipboard)), rows(clips));

		// Row 2 is then the empty-clipboard row; confirming clears the history and closes the
		// screen.
		click(clips, 2);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals(0, stored(CommonphrasesProvider.queryClips()).size());
		assertTrue(clips.isFinishing());
	}
}

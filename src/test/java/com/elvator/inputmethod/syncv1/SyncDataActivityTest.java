/*
 * Tests the sync screen around sign-in. NewDAuth.setAccount decides whether sign-in yields an
 * account, and each test builds the activity through its whole start-up. When signed in, the item
 * list begins with the back-up row. When sign-in fails, the list stays empty and the need to log
 * in is spoken through the phone service held by DisplayInfo. The last test stores user words,
 * backs them up, deletes them and restores them through the first two rows.
 */
package com.elvator.inputmethod.syncv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.widget.ListView;

import com.elvator.common.CommandItem;
import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.activities.CommonphrasesProvider;
import com.elvator.inputmethod.kc.R;
import com.elvator.phoneapp.IPhoneService;
import com.elvator.support.auth.NewDAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signedOutOpeningSignsInThenShowsTheSyncScreen() {
		NewDAuth.setAccount("reader");
		SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		assertTrue(NewDAuth.isLogin());
		// The first item's label is the back-up-now string, so that row backs up.
		assertEquals(app.getString(R.string.back_up_now), ((CommandItem) activity.mItemList.get(0)).cmdStr);
	}

	@Test
	public void failedSignInOpensNothingAndSaysSo() {
		final List<String> spoken = new ArrayList<String>();
		// This IPhoneService only records what is spoken; the application and connection are null
		// because nothing is bound.
		DisplayInfo.getInstance().setPhoneService(new IPhoneService() {
			public void playSound(int id, float volume, float rate, boolean loop) {
			}

			public void speak(String text, int queueMode, ResultReceiver onDone) {
				spoken.add(text);
			}

			public void stopSpeaking() {
			}

			public IBinder asBinder() {
				return null;
			}
		}, null, null);
		// Marks DisplayInfo available so the screen's speech is passed to the recording service.
		DisplayInfo.getInstance().setAvailable(true);
		NewDAuth.setAccount(null);
		SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		assertTrue(activity.mItemList.isEmpty());
		assertTrue(spoken.contains(app.getString(R.string.you_need_to_log_in)));
	}

	@Test
	public void restoringABackupBringsDeletedWordsBack() {
		NewDAuth.setAccount("reader");
		ContentResolver resolver = app.getContentResolver();
		for (String word : new String[] { "hello", "world" }) {
			ContentValues values = new ContentValues();
			values.put("content", word);
			resolver.insert(CommonphrasesProvider.userwordsUri, values);
		}
		SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Row 0 backs up the two words just inserted; row 1 restores them after the delete below.
		list.performItemClick(null, 0, 0);
		// A null selection deletes every user word, so only the restore can bring them back.
		resolver.delete(CommonphrasesProvider.userwordsUri, null, null);
		list.performItemClick(null, 1, 1);
		List<String> words = new ArrayList<String>();
		// Sorting by id returns the restored words in their insertion order, which gives "hello"
		// then "world".
		Cursor cursor = resolver.query(CommonphrasesProvider.userwordsUri, new String[] { "content" }, null, null, "id");
		while (cursor.moveToNext())
			words.add(cursor.getString(0));
		cursor.close();
		assertEquals(List.of("hello", "world"), words);
	}
}

/*
 * Tests CommonphrasesProvider, which keeps common phrases and a clipboard history, through both
 * its static helpers and a ContentResolver on its URIs. Rows come back newest first with their
 * text in column 1; contents reads that column and then closes the cursor. The clip history is fed
 * by clipboard changes: copy sets a plain-text clip and idles the main looper, so the change
 * reaches the provider before the next query.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonphrasesProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

	@Before
	public void setUp() {
		// Each test gets a fresh provider holding only its five seed phrases and no clips.
		Robolectric.setupContentProvider(CommonphrasesProvider.class, "com.elvator.inputmethod");
	}

	private static List<String> contents(Cursor cursor) {
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(1));
		}
		cursor.close();
		return list;
	}

	private void copy(String text) {
		clipboard.setPrimaryClip(ClipData.newPlainText("", text));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void phrasesAreAddedUpdatedAndDeletedNewestFirst() {
		ContentResolver resolver = context.getContentResolver();
		// Queried with id desc, the same order the helper queries must return for the comparisons
		// below.
		List<String> seeds = contents(resolver.query(CommonphrasesProvider.commonphrasesUri, null, null, null, "id desc"));
		assertEquals(5, seeds.size());

		// A new phrase comes first. Updating it by id keeps it there, with the five seeds still
		// after it.
		int id = (int) CommonphrasesProvider.addCommonphrase("See you soon");
		assertEquals("See you soon", contents(CommonphrasesProvider.queryCommonphrases()).get(0));
		assertTrue(CommonphrasesProvider.updateCommonphrase(id, "See you at six"));
		List<String> phrases = contents(CommonphrasesProvider.queryCommonphrases());
		assertEquals("See you at six", phrases.get(0));
		assertEquals(seeds, phrases.subList(1, 6));
		ContentValues values = new ContentValues();
		values.put("content", "See you at seven");
		// The same kind of update through the resolver on the row's URI reports one row changed.
		assertEquals(1, resolver.update(ContentUris.withAppendedId(CommonphrasesProvider.commonphrasesUri, id), values, null, null));
		assertEquals(seeds, contents(CommonphrasesProvider.queryCommonphrases()).subList(1, 6));

		assertEquals(1, resolver.delete(ContentUris.withAppendedId(CommonphrasesProvider.commonphrasesUri, id), null, null));
		// Once the added row is deleted, the list equals the seeds again.
		assertEquals(seeds, contents(CommonphrasesProvider.queryCommonphrases()));
	}

	@Test
	public void clipboardChangesBuildTheClipHistory() {
		copy("hello");
		copy("world");
		assertEquals(List.of("world", "hello"), contents(CommonphrasesProvider.queryClips()));
		// Copying text already in the history moves it to the front instead of adding a duplicate.
		copy("hello");
		assertEquals(List.of("hello", "world"), contents(CommonphrasesProvider.queryClips()));
		// hello there replaces hello rather than being added, so the list stays at two entries
		// with world second.
		copy("hello there");
		assertEquals(List.of("hello there", "world"), contents(CommonphrasesProvider.queryClips()));
		// A clip that holds only a URI and no text adds nothing.
		clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/1")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("hello there", "world"), contents(CommonphrasesProvider.queryClips()));
	}

	@Test
	public void oneClipIsDeletedByItsIdAndClearingReportsSuccess() {
		copy("one");
		copy("two");
		copy("three");
		Cursor cursor = CommonphrasesProvider.queryClips();
		// In newest-first order, position 1 is two, and column 0 holds its id.
		cursor.moveToPosition(1);
		long twoId = cursor.getLong(0);
		cursor.close();

		int count = context.getContentResolver().delete(ContentUris.withAppendedId(CommonphrasesProvider.clipsUri, twoId), null, null);
		assertEquals(1, count);
		assertEquals(List.of("three", "one"), contents(CommonphrasesProvider.queryClips()));

		// clearClips reports true and leaves the history empty.
		assertTrue(CommonphrasesProvider.clearClips());
		assertEquals(0, contents(CommonphrasesProvider.queryClips()).size());
	}
}

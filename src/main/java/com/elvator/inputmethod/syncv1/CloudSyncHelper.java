/*
 * Each method makes one pass between the provider's userwords table and SyncFile under the
 * INPUT_WORD type, then speaks a single result string. Only the content column travels: backup
 * reads it into a JSON array, and restore turns each array element back into a row with only
 * content set.
 */
package com.elvator.inputmethod.syncv1;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.elvator.inputmethod.activities.CommonphrasesProvider;
import com.elvator.inputmethod.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

/**
 * Backs the user words (the provider's userwords table) up to the cloud sync store as a JSON array
 * of their texts, and restores a chosen backup: the table then holds exactly the backed-up words.
 * The outcome is spoken.
 */
public class CloudSyncHelper {
	public static void backup(CommonListActivity activity, String token) {
		JSONArray words = new JSONArray();
		// Rows are read in ascending id order, so the array, and later the restored rows, keep
		// that order.
		Cursor cursor = activity.getContentResolver().query(CommonphrasesProvider.userwordsUri,
				new String[] { "content" }, null, null, "id");
		// A null cursor is treated like an empty table, so an empty array "[]" is still uploaded.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				words.put(cursor.getString(0));
			}
			cursor.close();
		}
		try {
			// Only an IOException from the upload is caught and spoken as sync_failed; other
			// exceptions pass to the caller.
			SyncFile.upload(activity, token, SyncType.INPUT_WORD, words.toString());
			Fusion.syncTTS(activity.getString(R.string.backup_completed));
		} catch (IOException e) {
			e.printStackTrace();
			Fusion.syncTTS(activity.getString(R.string.sync_failed));
		}
	}

	public static void restore(CommonListActivity activity, String token, String fileId) {
		try {
			// The download and the JSON parse both finish before anything is deleted, so a failure
			// in either leaves the current words unchanged.
			JSONArray words = new JSONArray(SyncFile.download(activity, token, SyncType.INPUT_WORD, fileId));
			ContentValues[] rows = new ContentValues[words.length()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new ContentValues();
				rows[i].put("content", words.getString(i));
			}
			ContentResolver resolver = activity.getContentResolver();
			// Deleting every row before inserting keeps words already in the table from appearing
			// twice after the restore.
			resolver.delete(CommonphrasesProvider.userwordsUri, null, null);
			resolver.bulkInsert(CommonphrasesProvider.userwordsUri, rows);
			Fusion.syncTTS(activity.getString(R.string.restore_completed));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			Fusion.syncTTS(activity.getString(R.string.sync_failed));
		}
	}
}

package com.elvator.support.auth.syncv1;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's cloud sync client and its store: one backup in the sync store. The
 * store is a local folder per sync type (files/sync/TYPE); a backup is one file named by the time
 * it was made, and its name is its id. Upload and download need a sign-in token, as the cloud does.
 */
public class SyncFile {
	private final String id;

	private SyncFile(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	private static File folder(Context context, SyncType type) {
		return new File(context.getFilesDir(), "sync/" + type.name());
	}

	/**
	 * The backups of a type, newest first.
	 */
	public static List<SyncFile> list(Context context, SyncType type) {
		List<SyncFile> files = new ArrayList<SyncFile>();
		String[] names = folder(context, type).list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = names.length - 1; i >= 0; i--) {
				files.add(new SyncFile(names[i]));
			}
		}
		return files;
	}

	public static SyncFile upload(Context context, String token, SyncType type, String data) throws IOException {
		checkToken(token);
		File dir = folder(context, type);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		long time = System.currentTimeMillis();
		File file;
		while ((file = new File(dir, String.valueOf(time))).exists()) {
			time++;
		}
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		return new SyncFile(file.getName());
	}

	public static String download(Context context, String token, SyncType type, String id) throws IOException {
		checkToken(token);
		return new String(Files.readAllBytes(new File(folder(context, type), id).toPath()), StandardCharsets.UTF_8);
	}

	private static void checkToken(String token) throws IOException {
		if (TextUtils.isEmpty(token)) {
			throw new IOException("not signed in");
		}
	}
}

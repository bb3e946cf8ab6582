package com.elvator.common;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into dir/fileName on a worker thread. The handler gets what 1 when the file is
 * complete, what 2 with arg1 = percent done whenever the percent grows, and what 3 with obj = the
 * reason (a String) when the download fails. HttpURLConnection is used so the JVM's proxy
 * settings apply.
 */
public class FileDownloader {
	private final String url;
	private final String dir;
	private final String fileName;
	private final Handler handler;

	public FileDownloader(String url, String dir, String fileName, Handler handler) {
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
		this.handler = handler;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download();
					handler.obtainMessage(1).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(3, String.valueOf(e.getMessage())).sendToTarget();
				}
			}
		}, "FileDownloader").start();
	}

	private void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode);
			}
			long total = conn.getContentLengthLong();
			File file = new File(dir, fileName);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && done * 100 / total > percent) {
						percent = (int) (done * 100 / total);
						handler.obtainMessage(2, percent, 0).sendToTarget();
					}
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}

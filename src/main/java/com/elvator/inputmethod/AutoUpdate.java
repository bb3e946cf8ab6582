/*
 * Checks a server at most once per 24 hours for a newer build of this app and, when one exists and
 * the AppUpdateWarnning setting allows it, asks the user, downloads the APK to the cache directory
 * and installs it after checks. checkForUpdate starts an UpdateCheckTask, which posts device and
 * version data in the background. The task stores the reply's version, size and MD5 in fields and
 * resolves a download URL; onPostExecute then opens AutoUpdateConfirmActivity. That activity
 * reaches this object through the static instance set by the constructor and calls startDownload.
 * FileDownloader reports progress back through handler messages, which read the fields the task
 * filled in.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.FileDownloader;
import com.elvator.common.util.ApkInfo;
import com.elvator.common.util.FileMd5;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

import b.b.a.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AutoUpdate {
	/**
	 * Depends on instance having been set by a constructed AutoUpdate; the dialog opens in
	 * onResume, and either answer finishes the activity, with only a confirmation starting the
	 * download.
	 */
	public static class AutoUpdateConfirmActivity extends Activity implements FullScreenDialog.onResultListener {
		@Override
		public void onResult(boolean confirmed) {
			if(confirmed)
				instance.startDownload();
			finish();
		}
		@Override
		protected void onResume() {
			super.onResume();
			ConfirmDialog.open(this, 
					getString(com.elvator.inputmethod.kc.R.string.a_new_version_of_th) + instance.updateDescription, this);
		}
	}
	
	private class UpdateCheckTask extends
		AsyncTask<Void, Void, Boolean> {

		/**
		 * Sends params as a UTF-8 form body; for HTTP 200 it returns the reply lines joined
		 * without line breaks, for any other code null; I/O errors reach the caller, and the
		 * connection is disconnected in finally.
		 */
		private String postRequest(String url, String params) throws IOException {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			try {
				byte[] body = params.getBytes("UTF-8");
				OutputStream outputStream = conn.getOutputStream();

				outputStream.write(body);
				outputStream.close();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							inputStream));
					String line;
					StringBuilder response = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					inputStream.close();
					
					return response.toString();
				}
			} finally {
				conn.disconnect();
			}
			
			return null;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String imei = StorageUtils.getDeviceId(context);
			String mac = InputSettings.getInstance().getMacAddress();

			try {
				// Keeps the text after the last dot, e.g. "a.b.app" gives "app"; with no dot,
				// lastIndexOf is -1 and the whole name is kept.
				String shortName = packageName.substring(packageName
						.lastIndexOf(".") + 1);
				String versionName = AppVersions.getVersionName(context,
						packageName);
				String buildKey = DeviceUtil.getBuildKey();
				String androidVersion = android.os.Build.VERSION.RELEASE;
				
				String request = "name=" + shortName + "&version=" + versionName + "&buildkey=" + buildKey
						+ "&androidversion=" + androidVersion + "&imei=" + imei + "&mac=" + mac;
				
				String response = postRequest(checkUrl, request);
				
				// A non-200 or empty reply counts as no update.
				if(TextUtils.isEmpty(response))
					return false;
				
				JSONObject json = new JSONObject(response);
				if (json.getBoolean("success")) {
					latestVersion = json.getString("version");
					latestCode = json.getInt("code");
					updateDescription = json.getString("desc");
					fileSize = json.getLong("size");
					fileMd5 = json.getString("md5");
					InputSettings.getInstance().load(context);
					//Record the last date of checking.
					prefs.edit().putString(packageName + "LastCheck", String.valueOf(System.currentTimeMillis())).commit();
					if(latestCode > currentVersionCode){//Has new version.
						// Waits at most 10 × 20 ms = 200 ms for the preferences to be loaded; if
						// they are still null it goes on anyway.
						final int MAX_RETRY = 10;
						for(int i = MAX_RETRY; i > 0; i--){
							if(InputSettings.getInstance().getPreferences() == null)
							{
								try {
									Thread.sleep(20L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
						}
						// Defaults to true, so an unset preference still allows the update prompt.
						if(InputSettings.getInstance().getBoolean("AppUpdateWarnning", true)) {

							request = "package=" + packageName + "&from=checkUpdate";
							response = postRequest("http://market.example:8080/MarketSite/getfullurl.do", request);

							if(TextUtils.isEmpty(response))
								return false;
							json = new JSONObject(response);
							String url = json.getString("filePath");
							String mirror = json.getString("mirror");
							if(url == null || url.length() <= 0)
								return false;

							// The final URL is the mirror prefix followed by the URL-encoded file
							// path.
							downloadUrl  = mirror + URLEncoder.encode(url, "utf-8");

							return true;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a missing JSON key, falls through to false.
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; only a true result opens the confirmation activity.
			if(result){
				Intent intent = new Intent(context, AutoUpdateConfirmActivity.class);
				//Start activity outside Activity must add this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	private Context context;
	private String packageName;
	/**
	 * Stays -1 until checkForUpdate reads the installed version code.
	 */
	private int currentVersionCode = -1;
	private SharedPreferences prefs;
	private String checkUrl = "http://updates.example/komarket/checkupdate.do";
	private UpdateCheckTask checkTask = null;

	private String downloadUrl;
	private String fileName = null;
	private int downloadProgress = 0;
	private String latestVersion;
	private int latestCode;
	private String updateDescription;

	private long fileSize;
	private String fileMd5;

	private boolean progressNotified = false;

	/**
	 * Uses downloadUrl and fileName, so it must follow a successful check; the file goes into the
	 * cache directory, where the handler later looks for it.
	 */
	public void startDownload() {
		String path = context.getCacheDir().getAbsolutePath();
		FileDownloader downloader = new FileDownloader(downloadUrl,
				path, fileName, handler);
		downloader.start();

		InputSettings.getInstance().announce(context.getString(R.string.start_download));
		downloadProgress = 0;
	}

	private static AutoUpdate instance;

	public AutoUpdate(String name, String updateUrl, Context context) {
		this.packageName = context.getPackageName();
		this.fileName = name;
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The most recently constructed object becomes the static instance used by the
		// confirmation activity.
		instance = this;
	}

	public void checkForUpdate() {
		currentVersionCode = AppVersions.getVersionCode(context, packageName);
		String lastCheck = prefs.getString(packageName + "LastCheck", null);
		// Stored as a millisecond string, and a missing value counts as 0, so the first check
		// always passes the interval test of 24 × 3600 × 1000 = 86,400,000 ms.
		long lastCheckTime = (lastCheck == null ? 0 : Long.valueOf(lastCheck));
		if (DeviceUtil.isNetworkAvailable(context) && System.currentTimeMillis() - lastCheckTime > 24 * 3600 * 1000) {
			// Allows one check at a time: a new task starts only when none exists or the last one
			// has finished.
			if(checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED){
				checkTask = new UpdateCheckTask();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// On API 14 and later, a fresh cached pool keeps this task from queuing behind
					// other AsyncTasks on the default serial executor.
					checkTask.executeOnExecutor(Executors.newCachedThreadPool());
				}else{
					checkTask.execute();
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // download finished
				File file = new File(context.getCacheDir(), fileName);

				String tmpFileName = file.getAbsolutePath();
				ApkInfo apkInfo = ApkInfo.parse(context, tmpFileName);
				String apkPackage = apkInfo.getPackageName();
				String apkMd5 = FileMd5.calculate(tmpFileName);
				long apkSize = apkInfo.getSize();

				// Installs only when the size is within 512 bytes of the reported size, the MD5
				// matches and the APK's package is this app's; e.g. reported 1,000,000 and actual
				// 1,000,300 passes the size test. Otherwise the file is deleted.
				if (Math.abs(fileSize - apkSize) < 512 && apkMd5.equals(fileMd5)
						&& packageName.equals(apkPackage)) {
					InputSettings.getInstance().announce(context.getString(R.string.download_successful));
					DeviceUtil.installApk(context, file);
				} else {
					InputSettings.getInstance().speak(context.getString(R.string.download_failed_fi));
					apkInfo.delete();
				}
				break;

			case 3: // download failed
				String tip = (String) msg.obj;
				InputSettings.getInstance().speak(context.getString(R.string.download_failed_pl));
				Toast.makeText(context, "Fail:" + tip, Toast.LENGTH_LONG).show();
				break;
			case 2: // progress changed
				downloadProgress = msg.arg1;
				// Speaks only one progress announcement at a time; until the Runnable passed to
				// speak clears the flag, later messages just update downloadProgress.
				if (!progressNotified) {
					progressNotified = true;
					InputSettings.getInstance().speak(context.getString(com.elvator.inputmethod.kc.R.string.downloaded_1) + downloadProgress, new Runnable() {
						@Override
						public void run() {
							progressNotified = false;
						}
					});
				}
				break;
			}
		}
	};
	
}

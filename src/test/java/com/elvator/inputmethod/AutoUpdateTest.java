/*
 * Exercises AutoUpdate end to end. setUp copies the app's built package file into a temporary
 * folder beside an update.properties offering version 2.0, starts UpdateServer on that folder and
 * points the JVM's HTTP proxy at its loopback port. It also gives InputSettings a phone service
 * that records every spoken text. Each check waits on the main looper for the confirm activity,
 * and sayYes clicks its positive button; the tests then look at installer sessions, spoken results
 * and the cached file. tearDown stops the server and clears the proxy properties.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.phoneapp.IPhoneService;
import com.elvator.server.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * The update check against the update-server stand-in, reached through the JVM's HTTP proxy
 * settings on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private UpdateServer server;
	private File served;
	/**
	 * Texts passed to the phone service's speak, in call order; tests search it for the download
	 * result strings.
	 */
	private final List<String> spoken = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File folder = tmp.newFolder();
		// The new version's file: this app's own package file, which aapt built.
		Properties config = new Properties();
		// The android_resource_apk entry of this classpath resource gives the path of the built
		// package file.
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		served = new File(folder, "kc.apk");
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), served.toPath());
		// The mirror's host is not contacted itself; requests for it go through the proxy
		// properties set below to the local server.
		Files.write(new File(folder, "update.properties").toPath(), ("name=kc\npackage=com.elvator.inputmethod.kc\n"
				+ "version=2.0\ncode=2\ndesc=Faster typing\nfile=kc.apk\nmirror=http://market.example:8080/download/\n")
				.getBytes(StandardCharsets.UTF_8));
		server = UpdateServer.start(folder);
		// System properties are JVM-wide, which is why tearDown clears both.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// speak records the text and, when given a ResultReceiver, answers it at once with code 0,
		// so no real speech is needed.
		InputSettings.getInstance().setPhoneService(new IPhoneService() {
			public void playSound(int id, float volume, float rate, boolean loop) {
			}

			public void speak(String text, int queueMode, ResultReceiver onDone) {
				spoken.add(text);
				if (onDone != null)
					onDone.send(0, null);
			}

			public void stopSpeaking() {
			}

			public IBinder asBinder() {
				return null;
			}
		}, null, null);
		InputSettings.getInstance().setAvailable(true);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper one task at a time until the condition holds, at most 30 s. */
	private static <T> T await(Supplier<T> condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			T value = condition.get();
			// Null or Boolean.FALSE means not yet; any other value, such as an Intent or
			// Boolean.TRUE, ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			// With nothing queued, sleep briefly so work from other threads can arrive; otherwise
			// run one task, so the condition is rechecked after each.
			if (looper.isIdle())
				Thread.sleep(10);
			else
				looper.runOneTask();
		}
		throw new AssertionError("timed out");
	}

	/** Checks and waits for the confirm activity. */
	private Intent check() throws InterruptedException {
		// No LastCheck time is stored here, unlike in checkWithinADayAsksNothing, so the check
		// goes on to the server.
		new AutoUpdate("kc.apk", null, app).checkForUpdate();
		Intent confirm = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(AutoUpdate.AutoUpdateConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		return confirm;
	}

	private static void sayYes(Intent confirm) {
		// android.R.id.button1 is the dialog's positive button.
		Robolectric.buildActivity(AutoUpdate.AutoUpdateConfirmActivity.class, confirm).setup();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void newerVersionIsConfirmedDownloadedAndInstalled() throws Exception {
		sayYes(check());
		PackageInstaller installer = app.getPackageManager().getPackageInstaller();
		// The wait ends once the installer holds at least one session.
		await(() -> !installer.getAllSessions().isEmpty());
		assertTrue(spoken.contains(app.getString(com.elvator.support.R.string.download_successful)));
	}

	@Test
	public void fileWhoseMd5DiffersIsDeletedAndFailureSpoken() throws Exception {
		Intent confirm = check();
		// Too late for the check's answer: one byte of the served file changes, its size does not.
		try (RandomAccessFile file = new RandomAccessFile(served, "rw")) {
			file.seek(10);
			int b = file.read();
			file.seek(10);
			// XOR with 0xff flips all eight bits, so the byte surely differs (0x4b would become
			// 0xb4) while the length stays the same.
			file.write(b ^ 0xff);
		}
		sayYes(confirm);
		String failed = app.getString(com.elvator.support.R.string.download_failed_fi);
		await(() -> spoken.contains(failed));
		// The mismatched file must be gone from the cache, and no install session may have been
		// opened.
		assertFalse(new File(app.getCacheDir(), "kc.apk").exists());
		assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
	}

	@Test
	public void checkWithinADayAsksNothing() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// One hour ago, well within a day, stored as a string, the form the preference is kept in.
		String lastCheck = String.valueOf(System.currentTimeMillis() - 3600 * 1000L);
		prefs.edit().putString(app.getPackageName() + "LastCheck", lastCheck).commit();
		new AutoUpdate("kc.apk", null, app).checkForUpdate();
		// An answered check records its time, then opens the confirm activity: for a second, neither.
		for (int i = 0; i < 50; i++) {
			// Fifty rounds of idle plus a 20 ms sleep leave about a second for an answer; the
			// stored time must stay unchanged and no activity may start.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(lastCheck, prefs.getString(app.getPackageName() + "LastCheck", null));
			assertNull(shadowOf(app).getNextStartedActivity());
			Thread.sleep(20);
		}
	}
}

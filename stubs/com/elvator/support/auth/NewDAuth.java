package com.elvator.support.auth;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the maker's cloud account client. The account is set with setAccount (null = no
 * account on this device); loginCloud signs that account in, giving a fresh token, and reports
 * the outcome to the task: runAfter with the error message ("" on success), then postTask with
 * runAfter's result. Signed in means holding a token.
 */
public class NewDAuth {
	private static final NewDAuth instance = new NewDAuth();
	private static String account;
	private String authToken;

	public static NewDAuth getInstance() {
		return instance;
	}

	public static boolean isLogin() {
		return instance.authToken != null;
	}

	public static void setAccount(String name) {
		account = name;
		instance.authToken = null;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void loginCloud(Activity activity, String pkg, IDAuthTask task) {
		String errorMsg = "";
		if (account == null) {
			errorMsg = "no account";
		} else {
			authToken = UUID.randomUUID().toString();
		}
		int resultId = task.runAfter(activity, null, errorMsg);
		task.postTask(activity, resultId, errorMsg);
	}
}

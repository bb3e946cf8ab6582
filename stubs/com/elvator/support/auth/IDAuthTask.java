package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

/**
 * Stand-in for the maker's cloud account client: the callback of a sign-in. runAfter gets the
 * sign-in's error message ("" when it succeeded) and returns a result code, which postTask then
 * receives.
 */
public interface IDAuthTask {
	int runAfter(Context context, AsyncTaskDialog atd, String errorMsg);

	void postTask(Context context, int resultId, String result);
}

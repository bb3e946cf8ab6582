package com.elvator.inputmethod;

import android.app.Application;
import android.content.Context;

/**
 * The app's start: keeps the application context for the classes that read it before any
 * component hands them one.
 */
public class DMIMApplication extends Application {
	public static Context appContext;
	public static DMIMApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
	}
}

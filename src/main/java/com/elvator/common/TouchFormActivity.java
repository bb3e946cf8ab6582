package com.elvator.common;

import android.app.Activity;

/**
 * An activity with a text spoken on entering and a text of help on its context.
 */
public class TouchFormActivity extends Activity {
	protected String mEnterString;
	protected String mContextHelpString;
}

package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's AppCompatActivity (served only as an AAR): a plain
 * framework Activity with the member the app calls.
 */
public class AppCompatActivity extends Activity {
	/**
	 * @return the framework's action bar wrapped, or null when the theme has none
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		return actionBar == null ? null : new ActionBar(actionBar);
	}
}

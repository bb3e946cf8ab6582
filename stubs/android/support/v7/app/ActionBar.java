package android.support.v7.app;

/**
 * Stand-in for the Android support library's ActionBar (served only as an AAR), under the
 * shortened member names the app calls, handing on to the framework's action bar.
 */
public class ActionBar {
	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/** setDisplayHomeAsUpEnabled */
	public void d(boolean enabled) {
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	/** setHomeButtonEnabled */
	public void e(boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}
}

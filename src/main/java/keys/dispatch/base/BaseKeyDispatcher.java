package keys.dispatch.base;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;

/**
 * Tells taps from long presses of hardware keys. A key held for longDelay is reported once to
 * onKeyLongPress while it is still down; a key released earlier is reported to onKeyTap.
 */
public class BaseKeyDispatcher {
	public interface KeyListener {
		boolean onKeyTap(int keyCode);

		boolean onKeyLongPress(int keyCode, KeyEvent event);
	}

	/**
	 * Set together with longDelay for slow devices; the dispatcher itself times only long presses.
	 */
	public static int shortDelay = 500;
	public static int longDelay = 1000;

	private KeyListener keyListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<Runnable> pendingPresses = new SparseArray<>();
	private final SparseBooleanArray longPressResults = new SparseBooleanArray();

	public void setKeyListener(KeyListener listener) {
		keyListener = listener;
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Auto-repeated downs of a held key start nothing new.
		if (event.getRepeatCount() > 0 || pendingPresses.get(keyCode) != null) {
			return false;
		}
		longPressResults.delete(keyCode);
		Runnable longPress = new Runnable() {
			@Override
			public void run() {
				pendingPresses.remove(keyCode);
				longPressResults.put(keyCode, keyListener != null && keyListener.onKeyLongPress(keyCode, event));
			}
		};
		pendingPresses.put(keyCode, longPress);
		handler.postDelayed(longPress, longDelay);
		return false;
	}

	/**
	 * Returns the listener's answer for the tap, or for the long press that already fired.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Runnable longPress = pendingPresses.get(keyCode);
		if (longPress != null) {
			handler.removeCallbacks(longPress);
			pendingPresses.remove(keyCode);
			return keyListener != null && keyListener.onKeyTap(keyCode);
		}
		int index = longPressResults.indexOfKey(keyCode);
		if (index >= 0) {
			boolean result = longPressResults.valueAt(index);
			longPressResults.delete(keyCode);
			return result;
		}
		return false;
	}
}

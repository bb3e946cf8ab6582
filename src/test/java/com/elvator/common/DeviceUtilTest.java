/*
 * Checks DeviceUtil.recognizeGesture on three-point strokes across a 480 by 800 screen whose
 * candidateTop is 300: horizontal swipes at y near 100, above that line, give gesture codes, and
 * the same swipe at y near 500 gives 0.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	/**
	 * Start, midpoint and end, 50 ms apart; for (400,100) to (100,110) the midpoint is (250,105).
	 */
	private static List<TouchPoint> stroke(int x0, int y0, int x1, int y1) {
		return Arrays.asList(new TouchPoint(x0, y0, 1000), new TouchPoint((x0 + x1) / 2, (y0 + y1) / 2, 1050),
				new TouchPoint(x1, y1, 1100));
	}

	@Test
	public void quickSwipesInTheGestureAreaMoveTheCursor() {
		DeviceUtil.setScreenSize(480, 800);
		DeviceUtil.candidateTop = 300;
		List<TouchPoint> none = new ArrayList<TouchPoint>();
		// Right to left gives 263 and left to right gives 262; the vertical drift of 10 does not
		// change either result.
		assertEquals(263, DeviceUtil.recognizeGesture(stroke(400, 100, 100, 110), none, true));
		assertEquals(262, DeviceUtil.recognizeGesture(stroke(100, 100, 400, 90), none, true));
		// The same slide over the keys chooses a key: it is no gesture.
		assertEquals(0, DeviceUtil.recognizeGesture(stroke(100, 500, 400, 490), none, true));
	}
}

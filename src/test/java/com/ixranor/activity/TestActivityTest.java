/*
 * Checks that TestActivity's root layout answers a pointer-down with a toast that depends on how
 * many fingers are down, for three, four and five fingers.
 */
package com.ixranor.activity;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/** Three fingers show 三点触控, four 四点触控, five 支持多点触控 (a later finger carries its pointer index). */
	@Test
	public void laterFingersShowMultiTouchToasts() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		View root = activity.findViewById(R.id.rootlayout);
		String[] expected = { "三点触控", "四点触控", "支持多点触控" };
		for (int count = 3; count <= 5; count++) {
			root.dispatchTouchEvent(pointerDown(count));
			assertEquals(expected[count - 3], LaunchActivityTest.latestToast());
		}
	}

	private static MotionEvent pointerDown(int count) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + 50 * i;
			coords[i].y = 100;
		}
		// Adds the newest pointer's index, count - 1, into the action bits: three fingers give
		// index 2 on ACTION_POINTER_DOWN.
		int action = MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Pointer ids run 0 to count - 1 with x at 100, 150, 200 and so on, all at y 100.
		return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

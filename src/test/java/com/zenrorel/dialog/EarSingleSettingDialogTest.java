/*
 * Checks the ear-training settings dialogs' canFinish and RandomQuestion's generators against the
 * same settings: what canFinish accepts must yield questions that meet the stated rules on every
 * draw.
 */
package com.zenrorel.dialog;

import static com.ixranor.activity.EarDoubleTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixranor.activity.EarDouble;
import com.ixranor.activity.EarSingle;
import com.zenrorel.Control.RandomQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EarSingleSettingDialogTest {

	private static ArrayList<Byte> list(int... values) {
		ArrayList<Byte> l = new ArrayList<Byte>();
		for (int v : values)
			l.add((byte) v);
		return l;
	}

	@Test
	public void refusesWhatTheGeneratorMayNotFinishAndKeepsQuestionsInTheChoice() {
		EarSingle single = Robolectric.buildActivity(EarSingle.class).get();
		EarSingleSettingDialog d = new EarSingleSettingDialog(single);
		ArrayList<Byte> all = list(0, 1, 2, 3, 4), none = list();
		assertFalse(d.canFinish(1, none, none) || d.canFinish(2, list(1), none) || d.canFinish(3, list(1), all)
				|| d.canFinish(3, list(8), none)); // F has only F and F sharp; 60-72 can go no further
		assertTrue(d.canFinish(2, list(1), all) && d.canFinish(2, list(8), none)
				&& d.canFinish(8, list(1, 2, 3, 4, 5, 6, 7, 8), none));

		RandomQuestion q = RandomQuestion.getInstance(single);
		assertTrue(d.canFinish(3, list(2, 3), list(2)));
		q.updatParams(3, list(2, 3), list(2)); // F sharp / G flat
		// Draws 300 single problems. In each, the three (temp, flag) pairs differ, since t * 4 + f
		// is unique while f is -1, 0 or 1. A flag is 1 only on temp % 12 == 5 and -1 only on temp
		// % 12 == 7. Neighbouring notes are 1 or 2 steps apart by EarDoubleTest.step.
		for (int n = 0; n < 300; n++) {
			q.designSingleProblem();
			HashSet<Integer> seen = new HashSet<Integer>();
			for (int i = 0; i < 3; i++) {
				int t = q.getListTemp().get(i), f = q.getListFlag().get(i);
				assertTrue(seen.add(t * 4 + f));
				assertTrue(f == 0 || f == (t % 12 == 5 ? 1 : -1) && (t % 12 == 5 || t % 12 == 7));
				if (i > 0) {
					int gap = Math.abs(step(t) - step(q.getListTemp().get(i - 1)));
					assertTrue(gap == 1 || gap == 2);
				}
			}
		}

		EarDoubleSettingDialog dd = new EarDoubleSettingDialog(Robolectric.buildActivity(EarDouble.class).get());
		assertFalse(dd.canFinish(1, none, all));
		assertTrue(dd.canFinish(8, list(8), none));
		q.updatParams(8, list(8), none); // 11 octaves exist among the white keys
		q.designDoubleProblem();
		HashSet<Byte> lows = new HashSet<Byte>();
		// Results come in low/high pairs: each high is 12 semitones above its low, and the eight
		// lows all differ.
		for (int i = 0; i < 16; i += 2) {
			assertEquals(12, q.getListResults().get(i + 1) - q.getListResults().get(i));
			assertTrue(lows.add(q.getListResults().get(i)));
		}
	}
}

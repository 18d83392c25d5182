/*
 * Robolectric tests for the EarDouble screen's three tabs: interval dictation on the keyboard,
 * judging which of two intervals is larger or smaller, and naming an interval. Intervals are
 * measured with step, which turns a white-key note number into a staff step, so a fifth is a step
 * difference of 4. Answers are read from the RandomQuestion instance and sounds from
 * ShadowSoundPool.
 */
package com.ixranor.activity;

import static com.ixranor.activity.EarSingleTest.press;
import static com.ixranor.activity.EarSingleTest.toneOf;
import static com.ixranor.activity.LaunchActivityTest.click;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.screenshot;
import static com.ixranor.activity.LaunchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrorel.Control.RandomQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EarDoubleTest {
	/**
	 * Octave times 7 plus the letter index read from the string, for white keys; e.g. 60 gives 35,
	 * 64 gives 37 and 67 gives 39.
	 */
	public static int step(int note) {
		return note / 12 * 7 + "0.1.23.4.5.6".charAt(note % 12) - '0'; // staff step of a white key
	}

	private EarDouble a;
	private ShadowSoundPool sounds;
	private RandomQuestion q;

	/**
	 * Fills a, sounds and q; each test calls it first.
	 */
	private void start() throws Exception {
		a = EarSingleTest.open(EarDouble.class, R.id.ImageButton_ear_double);
		sounds = EarSingleTest.sounds();
		q = RandomQuestion.getInstance(a);
	}

	private int color(int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void dictationAnswersClearsAndKeepsItsSettings() throws Exception {
		start();
		// The first two results are the question's two notes.
		byte lo = q.getListResults().get(0), hi = q.getListResults().get(1);
		click(a, R.id.eardouble_submit);
		assertEquals("请先作答,再提交", latestToast());
		press(a, R.id.eardouble_musickeyboard, hi); // either order is right
		press(a, R.id.eardouble_musickeyboard, lo);
		click(a, R.id.eardouble_submit);
		assertTrue(sounds.wasResourcePlayed(R.raw.right));
		click(a, R.id.eardouble_clear);
		click(a, R.id.eardouble_submit);
		assertEquals("请先作答,再提交", latestToast());
		press(a, R.id.eardouble_musickeyboard, lo);
		// Pairing the first note with 61 instead of the second makes submit sound the error cue.
		press(a, R.id.eardouble_musickeyboard, 61);
		click(a, R.id.eardouble_submit);
		assertTrue(sounds.wasResourcePlayed(R.raw.error));
		screenshot(a, new File("target/eardouble_dictation.png"));

		sounds.clearPlayed();
		click(a, R.id.eardouble_play_mixed);
		// Mixed play locks the view until stopped; waitFor then checks that both tones sounded.
		assertTrue(a.getmView().isViewLocked());
		assertTrue(waitFor(() -> sounds.wasResourcePlayed(toneOf(lo)) && sounds.wasResourcePlayed(toneOf(hi))));
		click(a, R.id.eardouble_play_mixed);
		assertFalse(a.getmView().isViewLocked());
		// Showing the result disables submit until next.
		click(a, R.id.eardouble_result);
		assertTrue(a.getmView().isShowResultFlag() && !a.findViewById(R.id.eardouble_submit).isEnabled());
		click(a, R.id.eardouble_next);
		assertEquals("题目已更新", latestToast());
		assertTrue(a.findViewById(R.id.eardouble_submit).isEnabled());

		click(a, R.id.eardouble_setting);
		Dialog d = ShadowDialog.getLatestDialog();
		// Count option 1 gives two questions, and clearing degree option 2 leaves too few
		// intervals, so OK is refused with a toast.
		EarSingleTest.box(d, R.id.note_setting_count, 1).setChecked(true);
		EarSingleTest.box(d, R.id.note_setting_degree, 2).setChecked(false);
		d.findViewById(R.id.note_setting_ok).performClick();
		assertEquals("这些度数出不了这么多题,请多选度数或减少个数", latestToast());
		EarSingleTest.box(d, R.id.note_setting_degree, 4).setChecked(true); // 五度
		d.findViewById(R.id.note_setting_ok).performClick();
		// Accepted now: the dialog closes and the flag clears.
		assertFalse(d.isShowing() || a.isDialogOpen);
		assertEquals(2, a.dictation_amount);
		// Leaves and re-enters the dictation tab before the new settings are checked.
		click(a, R.id.eardouble_tab_size);
		click(a, R.id.eardouble_tab_dictation);
		// Twenty questions, each listTemp holding two intervals at 0-1 and 2-3, must all be
		// fifths, e.g. 60 and 67: 39 - 35 = 4.
		for (int n = 0; n < 20; n++, click(a, R.id.eardouble_next)) {
			ArrayList<Byte> t = q.getListTemp();
			assertEquals(4, step(t.get(1)) - step(t.get(0)));
			assertEquals(4, step(t.get(3)) - step(t.get(2)));
		}
	}

	@Test
	public void sizeTabJudgesTheLargerOrSmallerInterval() throws Exception {
		start();
		click(a, R.id.eardouble_tab_size);
		// The size tab is flipper child 1.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.eardouble_tabpanel)).getDisplayedChild());
		for (int round = 0; round < 2; round++) {
			ArrayList<Byte> t = q.getListTemp();
			// Compares step spans, e.g. temps 60, 64, 60, 67 give 2 and 4, so the second is
			// larger.
			boolean secondLarger = step(t.get(3)) - step(t.get(2)) > step(t.get(1)) - step(t.get(0));
			boolean askLarger = ((TextView) a.findViewById(R.id.eardouble_panel_musicalsize_title)).getText().toString().contains("音程大");
			// B is right when the second interval is the kind asked for, otherwise A; e.g. asked
			// larger with the second larger gives B.
			int right = secondLarger == askLarger ? R.id.eardouble_tab2_choice_B : R.id.eardouble_tab2_choice_A;
			// The sum of both IDs minus right gives the other option.
			int wrong = R.id.eardouble_tab2_choice_A + R.id.eardouble_tab2_choice_B - right;
			// Round 0 answers right, round 1 wrong.
			click(a, round == 0 ? right : wrong);
			assertEquals(a.getColor(R.color.color_option_right), color(right));
			assertTrue(sounds.wasResourcePlayed(round == 0 ? R.raw.right : R.raw.error));
			assertEquals(View.VISIBLE, a.findViewById(R.id.eardouble_tab2_refResultTwo).getVisibility());
			if (round == 1)
				assertEquals(a.getColor(R.color.color_option_error), color(wrong));
			screenshot(a, new File("target/eardouble_size.png"));
			sounds.clearPlayed();
			// Round 0 checks the mixed play, round 1 the separated one.
			boolean mixed = round == 0;
			click(a, mixed ? R.id.eardouble_play_mixed : R.id.eardouble_play_sperated);
			int first = toneOf(q.getListResults().get(0)), second = toneOf(q.getListResults().get(1));
			assertTrue(waitFor(() -> sounds.wasResourcePlayed(first) && (!mixed || sounds.wasResourcePlayed(second))));
			assertEquals(mixed || first == second, sounds.wasResourcePlayed(second)); // separated: the second a second later (a unison sounds one tone)
			click(a, R.id.eardouble_next);
		}
	}

	@Test
	public void qualityTabJudgesTheIntervalName() throws Exception {
		start();
		click(a, R.id.eardouble_tab_property);
		int[] options = { R.id.eardouble_tab3_choice_A, R.id.eardouble_tab3_choice_B, R.id.eardouble_tab3_choice_C,
				R.id.eardouble_tab3_choice_D };
		for (int round = 0; round < 2; round++) {
			// right is the option whose text equals q.result_property; wrong ends as the last
			// other option.
			int right = -1, wrong = -1;
			for (int id : options)
				if (((TextView) a.findViewById(id)).getText().toString().equals(q.result_property))
					right = id;
				else
					wrong = id;
			click(a, round == 0 ? right : wrong);
			assertEquals(a.getColor(R.color.color_option_right), color(right));
			assertTrue(sounds.wasResourcePlayed(round == 0 ? R.raw.right : R.raw.error));
			assertEquals(View.VISIBLE, a.findViewById(R.id.eardouble_tab3_refResult).getVisibility());
			screenshot(a, new File("target/eardouble_quality.png"));
			sounds.clearPlayed();
			click(a, R.id.eardouble_play_mixed);
			// The quality tab plays results 2 and 3, not 0 and 1.
			int lower = toneOf(q.getListResults().get(2)), upper = toneOf(q.getListResults().get(3));
			assertTrue(waitFor(() -> sounds.wasResourcePlayed(lower) && sounds.wasResourcePlayed(upper)));
			click(a, R.id.eardouble_next);
		}
	}
}

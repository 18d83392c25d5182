/*
 * Drives the SingingListeningExam screen under Robolectric through its own views: every test
 * starts the activity, fills the launch settings dialog with counts, then clicks buttons, taps
 * stave columns and presses piano keys with dispatched touch events. The right answers come from
 * the TestStandardView's result lists, so a test can answer right or wrong on purpose whatever
 * questions were drawn. Playback and the countdown run on real threads, so waitFor sleeps and
 * idles the main looper in 100 ms steps. Screenshots are written under target.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.screenshot;
import static com.ixranor.activity.LaunchActivityTest.setUpWithConstant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Global.Constant;
import com.zenrorel.customview.PianoKeyboardPanel;
import com.zenrorel.customview.StaveView;
import com.zenrorel.customview.TestStandardView;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.PianoKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SingingListeningExamTest {

	/** Counts, playing with the indicator, answers on three pages, clear, submit, score, answer drawer, references, repeat. */
	@Test
	public void wholeExamThroughTheScreen() throws Exception {
		// Counts go to the pickers in the order single, interval, triad, seventh, so this exam has
		// two singles, one interval and one chord of each kind.
		SingingListeningExam a = open(2, 1, 1, 1);
		StaveView stave = a.getmView_user();
		TestStandardView key = (TestStandardView) a.findViewById(R.id.test_musicscore_result);
		ArrayList<Byte> singles = key.getList_result_1(), interval = key.getList_result_2();
		ArrayList<ChordModel> chords = key.getList_model_3();
		// Stave column of the chord whose type is 3: 0 when the first chord has that type, else 1;
		// the other column holds the seventh.
		int triad = chords.get(0).getType() == 3 ? 0 : 1;

		a.findViewById(R.id.test_play).performClick();
		// Once play is clicked, the stave stops taking input and commit is already enabled while
		// playback runs.
		assertTrue(stave.isViewLocked() && a.findViewById(R.id.test_commit).isEnabled());
		waitFor(1000);
		// During the countdown the timer reads mm:ss with a single-digit first minute digit.
		assertTrue(text(a, R.id.test_timer).matches("0\\d:\\d\\d"));
		waitFor(7000);
		// About eight seconds into playback the stave index has moved on to 1.
		assertEquals(1, stave.getIndex());
		// Polls for at most 12 seconds until the toast compared here is the latest; after it, a
		// second play is refused and the stave unlocks.
		for (int i = 0; i < 120 && !"播放结束".equals(latestToast()); i++)
			waitFor(100);
		a.findViewById(R.id.test_play).performClick();
		assertEquals("该题型录音播放已结束,请换页再作答", latestToast());
		assertFalse(stave.isViewLocked());

		// A tap selects one of the two single columns, and the key press that follows enters its
		// note.
		tap(stave, 0, 2);
		press(a, singles.get(0));
		tap(stave, 1, 2);
		press(a, singles.get(1));
		a.findViewById(R.id.test_clear).performClick();
		a.findViewById(R.id.test_clear).performClick();
		// The toast is read only after the second of the two clicks.
		assertEquals("已经清除", latestToast());
		// Wrong note for the second single: one above the answer, or 82 when the answer is 83 or
		// higher, so it never equals the answer and the marks below come out 1, 0.
		press(a, singles.get(1) < 83 ? singles.get(1) + 1 : 82);
		screenshot(a, new File("target/exam_singles.png"));
		a.findViewById(R.id.test_page_down).performClick();
		press(a, interval.get(0));
		press(a, interval.get(1));
		a.findViewById(R.id.test_page_down).performClick();
		tap(stave, triad, 2);
		// Enters every note of the triad's result; the seventh is left unanswered.
		for (byte note : chords.get(triad).getResults())
			press(a, note);
		screenshot(a, new File("target/exam_chords.png"));

		// Runs any posted tasks before the exam is submitted.
		idle(0);
		a.findViewById(R.id.test_commit).performClick();
		// The score replaces the timer text; 30.0 is drawn red, while the 55.0 in
		// eachSectionIsScoredOnItsOwnAnswers is drawn in #136fa5.
		assertEquals("30.0分", text(a, R.id.test_timer));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.test_timer)).getCurrentTextColor());
		assertEquals(Arrays.asList(1, 0), a.getSignList_single());
		assertTrue(a.findViewById(R.id.test_repeatTest).isEnabled() && !a.findViewById(R.id.test_commit).isEnabled());

		tap(stave, triad, 2);
		// After scoring, tapping the answered triad column shows no popup, and tapping the seventh
		// column (1 - triad is the other of the two) shows it.
		assertFalse(stave.getPopupWindow().isShowing());
		tap(stave, 1 - triad, 2);
		assertTrue(stave.getPopupWindow().isShowing());
		screenshot(a, new File("target/exam_over.png"));

		((SlidingDrawer) a.findViewById(R.id.slidingDrawer1)).open();
		idle(100);
		screenshot(a, new File("target/exam_answers.png"));
		// x is 60 px into the answer key, whose 860 * ratio_x wide content is centred in the view.
		// With a 1000 px view and ratio 1 that is 70 + 60 = 130. The touch starts single playback,
		// which the loop waits up to six seconds to finish.
		float x = (key.getWidth() - 860 * Constant.ratio_x) / 2 + 60;
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 150, 0));
		waitFor(300);
		assertTrue(key.isPlay_single());
		for (int i = 0; i < 60 && key.isPlay_single(); i++)
			waitFor(100);
		assertFalse(key.isPlay_single());

		// Repeat clears the score and closes the drawer, and it keeps the last counts: two singles
		// and two chords.
		a.findViewById(R.id.test_repeatTest).performClick();
		assertEquals("", text(a, R.id.test_timer));
		assertFalse(stave.isTestOver || ((SlidingDrawer) a.findViewById(R.id.slidingDrawer1)).isOpened());
		assertEquals(2, key.getList_result_1().size());
		assertEquals(2, a.getAmount_chord());
	}

	/** The countdown starts at play; back asks while it runs; time running out ends and scores the exam. */
	@Test
	public void countdownEndsTheExamAndBackAsksWhileItRuns() throws Exception {
		// One single, one interval, one triad and no sevenths; totalTimes is set to 2 before play,
		// so the countdown starts at 00:02.
		SingingListeningExam a = open(1, 1, 1, 0);
		assertEquals("", text(a, R.id.test_timer));
		RandomQuestion.getInstance(a).totalTimes = 2;
		a.findViewById(R.id.test_play).performClick();
		waitFor(300);
		assertEquals("00:02", text(a, R.id.test_timer));

		// Back while the countdown runs asks first; the negative button closes the question and
		// the exam stays open.
		a.findViewById(R.id.test_back).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(ask.isShowing() || a.isFinishing());

		// Waits up to five seconds for the countdown to end the exam. With nothing answered it
		// scores 0.0 and play turns off, and back then finishes without asking.
		for (int i = 0; i < 50 && !a.getmView_user().isTestOver; i++)
			waitFor(100);
		assertEquals("作答时间结束", latestToast());
		assertEquals("0.0分", text(a, R.id.test_timer));
		assertFalse(a.findViewById(R.id.test_play).isEnabled());
		a.findViewById(R.id.test_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** Singles are marked against their own answers, an empty interval page has one mark per interval, sevenths score 20. */
	@Test
	public void eachSectionIsScoredOnItsOwnAnswers() throws Exception {
		// Three singles, two intervals, no triads and two sevenths. The singles are answered by
		// key, two page-downs skip the interval page, and each seventh's four notes go straight
		// onto the stave through drawNote.
		SingingListeningExam a = open(3, 2, 0, 2);
		StaveView stave = a.getmView_user();
		TestStandardView key = (TestStandardView) a.findViewById(R.id.test_musicscore_result);
		for (int i = 0; i < 3; i++) {
			tap(stave, i, 3);
			press(a, key.getList_result_1().get(i));
		}
		a.findViewById(R.id.test_page_down).performClick();
		a.findViewById(R.id.test_page_down).performClick();
		for (int i = 0; i < 2; i++) {
			tap(stave, i, 2);
			ChordModel cm = key.getList_model_3().get(i);
			assertEquals(4, cm.getType());
			for (int j = 0; j < 4; j++)
				stave.drawNote(cm.getFlags().get(j), cm.getTemps().get(j), 0, 3);
		}
		// Commit follows play at once, without waiting for playback.
		a.findViewById(R.id.test_play).performClick();
		a.findViewById(R.id.test_commit).performClick();

		assertEquals(Arrays.asList(1, 1, 1), a.getSignList_single());
		// A blank interval page gives one null mark per interval rather than a 0.
		assertEquals(Arrays.asList(null, null), a.getSignList_double());
		assertEquals(Arrays.asList(1, 1), a.getSignList_chord());
		assertEquals("55.0分", text(a, R.id.test_timer));
		assertEquals(Color.parseColor("#136fa5"), ((TextView) a.findViewById(R.id.test_timer)).getCurrentTextColor());
		screenshot(a, new File("target/exam_scored.png"));
	}

	/** The dialog refuses pages the screen cannot draw, frees the settings button when closed and closes with the screen. */
	@Test
	public void settingsDialogRefusesEmptyPagesAndFreesTheButton() throws Exception {
		// Uses the settings dialog shown at launch without confirming it first.
		ActivityController<SingingListeningExam> c = start();
		SingingListeningExam a = c.get();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		set(first, 0, 1, 1, 1);
		assertEquals("单音、音程、和弦每页至少1题", latestToast());
		set(first, 1, 1, 0, 0);
		assertTrue(first.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.test_TestRuleExplain).getVisibility());
		// Cancel closes the dialog but leaves play disabled, because no counts were accepted.
		first.findViewById(R.id.exam_setting_cancel).performClick();
		assertFalse(first.isShowing() || a.findViewById(R.id.test_play).isEnabled());

		// The settings button builds a new dialog each time.
		a.findViewById(R.id.test_setting).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		set(second, 1, 1, 0, 1);
		assertFalse(second.isShowing());
		assertTrue(a.findViewById(R.id.test_play).isEnabled());
		assertEquals(1, a.getAmount_chord());

		a.findViewById(R.id.test_setting).performClick();
		Dialog third = ShadowDialog.getLatestDialog();
		assertTrue(third.isShowing());
		// Destroying the activity also closes a dialog that is still on screen.
		c.pause().stop().destroy();
		assertFalse(third.isShowing());
	}

	/**
	 * Idles 1100 ms after launch so that the settings dialog the callers fetch with
	 * getLatestDialog is showing.
	 */
	private static ActivityController<SingingListeningExam> start() {
		ActivityController<SingingListeningExam> c = setUpWithConstant(SingingListeningExam.class);
		idle(1100);
		return c;
	}

	/** Opens the exam and confirms the settings dialog with the given counts. */
	private static SingingListeningExam open(int... counts) {
		SingingListeningExam a = start().get();
		set(ShadowDialog.getLatestDialog(), counts);
		return a;
	}

	/**
	 * counts needs at least four values, one per picker; OK is clicked even when the dialog then
	 * refuses them.
	 */
	private static void set(Dialog d, int... counts) {
		int[] ids = { R.id.exam_single, R.id.exam_double, R.id.exam_3chord, R.id.exam_7chord };
		for (int i = 0; i < 4; i++)
			((NumberPicker) d.findViewById(ids[i])).setValue(counts[i]);
		d.findViewById(R.id.exam_setting_ok).performClick();
	}

	/** Touches the middle of the pitch's piano key. */
	private static void press(Activity a, int pitch) {
		// Looks up the pitch by keyid in the static key list. A type 1 key is touched at the
		// middle of its left/right span, 5 px above the bottom of its image. Any other key is
		// touched at the middle of its ascent/descent span, 5 px from the top. Down and up go to
		// the scroll container, and a pitch with no key fails the test.
		for (PianoKey k : PianoKeyboardPanel.pkList) {
			if (k.getKeyid() != pitch)
				continue;
			View scroll = a.findViewById(R.id.general_piano_key_scroll);
			float x = k.getType() == 1 ? (k.getLeft() + k.getRight()) / 2f : (k.getAscent() + k.getDescent()) / 2f;
			float y = k.getType() == 1 ? k.getImageView((ViewGroup) scroll).getHeight() - 5 : 5;
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		throw new AssertionError("no key " + pitch);
	}

	/** Touches the middle of question column col of count on the stave. */
	private static void tap(StaveView v, int col, int count) {
		// Repeats the stave's column layout: margin = staff width + 25 * rx and gap = (830 * rx -
		// (margin - 15 * rx)) / count. With rx 1 and a 50 px staff, margin is 75 and gap for two
		// columns is 385, so column 0 is hit at 267.5. The view is drawn into a bitmap first, and
		// test_y is read after that pass.
		float rx = Constant.ratio_x, margin = Constant.blackStaff.getWidth() + 25 * rx;
		float gap = (830 * rx - (margin - 15 * rx)) / count;
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, margin + gap * (col + 0.5f), v.test_y + 72 * rx, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the exam's playback and timer threads run in real time while the main looper follows. */
	private static void waitFor(long ms) throws InterruptedException {
		// ms rounds up to the next 100: waitFor(250) sleeps and idles three times, 300 ms in all.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			idle(100);
		}
	}
}


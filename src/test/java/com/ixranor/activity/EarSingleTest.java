/*
 * Robolectric tests for the EarSingle ear-training screen, plus helpers that the other screen
 * tests share: open() starts a menu screen from the launcher, sounds() exposes the PianoKeySound
 * sound pool, and press() touches a piano key at a visible point. The tests answer the question
 * held by the RandomQuestion singleton, scroll or lock the keyboard, and change the question
 * settings dialog. Results are checked through the sound resources played, toasts and screen
 * flags.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.screenshot;
import static com.ixranor.activity.LaunchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.customview.PianoKeyboardPanel;
import com.zenrorel.dialog.EarSingleSettingDialog;
import com.zenrorel.model.PianoKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EarSingleTest {

	/** Starts the app from the launcher and taps the given menu button. */
	static <T extends Activity> T open(Class<T> screen, int button) throws Exception {
		// The launcher is loaded first so that its files are installed; the intent the menu button
		// starts then builds the screen, and 500 ms of looper time lets it settle.
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		LaunchActivityTest.load(launcher);
		launcher.findViewById(button).performClick();
		T a = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().get();
		idle(500);
		return a;
	}

	public static ShadowSoundPool sounds() throws Exception {
		// Reflects the static sp field of PianoKeySound; clearing its history makes later
		// wasResourcePlayed checks count only sounds played after this call.
		Field f = PianoKeySound.class.getDeclaredField("sp");
		f.setAccessible(true);
		ShadowSoundPool s = shadowOf((SoundPool) f.get(null));
		s.clearPlayed();
		return s;
	}

	/** Touches piano key `note` (48-83) at a point of it that is on screen. */
	static void press(Activity a, int id, int note) {
		ViewGroup scroll = (ViewGroup) a.findViewById(id).findViewById(R.id.general_piano_key_scroll);
		// pkList starts at note 48, so note 61 is entry 13.
		PianoKey k = PianoKeyboardPanel.pkList.get(note - 48);
		idle(400);
		scroll.computeScroll(); // the frame that ends the keyboard's smooth scroll
		// Aims at the middle of the visible area (scroll position plus 512), clamped 2 px inside
		// the key, then converts to view coordinates; for example a key spanning 600 to 640 with
		// scroll 0 is touched at x 602.
		float x = Math.max(k.getLeft() + 2, Math.min(k.getRight() - 2, scroll.getScrollX() + 512)) - scroll.getScrollX();
		// Keys of type 0 are touched at y 50, the others at y 140.
		float y = k.getType() == 0 ? 50 : 140;
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	static CompoundButton box(Dialog d, int row, int index) {
		// Returns the index-th child of a settings row as a checkable button.
		return (CompoundButton) ((ViewGroup) d.findViewById(row)).getChildAt(index);
	}

	@Test
	public void answersPlaysAndMovesOn() throws Exception {
		EarSingle a = open(EarSingle.class, R.id.ImageButton_ear_singel);
		ShadowSoundPool sounds = sounds();
		// The first answer of the current question, pressed later as the right answer.
		byte note = RandomQuestion.getInstance(a).getListResults().get(0);
		a.findViewById(R.id.earsingle_submit).performClick();
		assertEquals("请先作答,再提交", latestToast());

		press(a, R.id.earsingle_musickeyboard, 61); // C sharp: never a default question
		a.findViewById(R.id.earsingle_submit).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.tone_61) && sounds.wasResourcePlayed(R.raw.error));
		press(a, R.id.earsingle_musickeyboard, note);
		a.findViewById(R.id.earsingle_submit).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.right));
		screenshot(a, new File("target/earsingle_submitted.png"));

		a.findViewById(R.id.earsingle_result).performClick();
		assertTrue(a.getmView().isShowResultFlag() && !a.getIb_submit().isEnabled());
		a.findViewById(R.id.earsingle_reftone).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.reference_tone));

		a.findViewById(R.id.earsingle_play).performClick();
		assertTrue(a.getmView().isViewLocked());
		assertTrue(waitFor(() -> !a.getmView().isViewLocked())); // one note, then playback ends by itself
		// Two plays of the tone: one from pressing the right key and one from playback.
		assertEquals(2, sounds.getResourcePlaybacks(toneOf(note)).size());

		a.findViewById(R.id.earsingle_next).performClick();
		assertEquals("题目已更新", latestToast());
		assertTrue(!a.getmView().isShowResultFlag() && a.getIb_submit().isEnabled());
	}

	static int toneOf(int note) {
		try {
			// Resolves the raw resource tone_<note> by name; a missing one fails the test.
			return R.raw.class.getField("tone_" + note).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void scrollButtonSwitchesTheKeyboard() throws Exception {
		EarSingle a = open(EarSingle.class, R.id.ImageButton_ear_singel);
		// The key layout is wider than the window, so only part of the keyboard is on screen.
		assertTrue(a.findViewById(R.id.general_key_layout).getWidth() > a.getWindow().getDecorView().getWidth());
		Button lock = (Button) LaunchActivityTest.findByText(a.getWindow().getDecorView(), "滑  动");
		lock.performClick();
		assertEquals("锁  定", lock.getText().toString());

		ShadowSoundPool sounds = sounds();
		ViewGroup scroll = (ViewGroup) a.findViewById(R.id.general_piano_key_scroll);
		// dir picks the side to drag toward: the finger moves right when the scroll position is
		// past 160, otherwise left, so the scroll can change by more than 100 px.
		int before = scroll.getScrollX(), dir = before > 160 ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 140, 0));
		for (int i = 1; i <= 10; i++)
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 500 + dir * 30 * i, 140, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 500 + dir * 300, 140, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, 500 + dir * 300, 140, 0));
		assertTrue(Math.abs(scroll.getScrollX() - before) > 100);
		// While scrolling is enabled, dragging across the keys sounds neither note 60 nor 61.
		assertEquals(0, sounds.getResourcePlaybacks(toneOf(60)).size() + sounds.getResourcePlaybacks(R.raw.tone_61).size());

		lock.performClick();
		assertEquals("滑  动", lock.getText().toString());
		for (int note : new int[] { 60, 61 })
			press(a, R.id.earsingle_musickeyboard, note); // the key under the finger sounds
		assertTrue(sounds.wasResourcePlayed(toneOf(60)) && sounds.wasResourcePlayed(R.raw.tone_61));
		screenshot(a, new File("target/earsingle_scrolled.png"));

		// a fling goes on after the finger lifts; a finger put down while scrolling lifts after the lock
		lock.performClick();
		t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 140, 0));
		for (int i = 1; i <= 5; i++)
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 500 - dir * 40 * i, 140, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 - dir * 200, 140, 0));
		// Compared with the position after one second of looper time; a change of more than 100 px
		// shows the fling kept moving after the lift.
		int lifted = scroll.getScrollX();
		idle(1000);
		scroll.computeScroll();
		assertTrue(Math.abs(scroll.getScrollX() - lifted) > 100);
		// The finger goes down while scrolling is on and lifts after the lock; presses afterwards
		// must still sound both keys.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t + 1100, t + 1100, MotionEvent.ACTION_DOWN, 500, 140, 0));
		lock.performClick();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t + 1100, t + 1200, MotionEvent.ACTION_UP, 500, 140, 0));
		sounds.clearPlayed();
		for (int note : new int[] { 60, 61 })
			press(a, R.id.earsingle_musickeyboard, note);
		assertTrue(sounds.wasResourcePlayed(toneOf(60)) && sounds.wasResourcePlayed(R.raw.tone_61));
	}

	/** At the slider's ends the keyboard moves fully, and a touch still sounds the key under the finger. */
	@Test
	public void sliderEndsKeepTouchesOnTheKeyUnderTheFinger() throws Exception {
		EarSingle a = open(EarSingle.class, R.id.ImageButton_ear_singel);
		SeekBar bar = (SeekBar) a.findViewById(R.id.piano_key_seekbar);
		for (int[] end : new int[][] { { 1000, 83 }, { 0, 50 } }) { // B5 fully right, D3 fully left
			// Calls the listener directly with fromUser true, as a drag of the bar would.
			shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, end[0], true);
			ShadowSoundPool sounds = sounds();
			press(a, R.id.earsingle_musickeyboard, end[1]);
			assertTrue(sounds.wasResourcePlayed(toneOf(end[1])));
		}
	}

	@Test
	public void settingsDialogAppliesAndAlwaysClosesItsFlag() throws Exception {
		EarSingle a = open(EarSingle.class, R.id.ImageButton_ear_singel);
		a.findViewById(R.id.earsingle_setting).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EarSingleSettingDialog && d.isShowing() && a.isDialogOpen);
		// A second press while the dialog is open must leave the same dialog as the latest one.
		a.findViewById(R.id.earsingle_setting).performClick(); // opens no second dialog
		assertSame(d, ShadowDialog.getLatestDialog());

		box(d, R.id.note_setting_count, 1).setChecked(true); // 2 notes
		for (int i = 0; i < 8; i++)
			box(d, R.id.note_setting_degree, i).setChecked(false);
		// Two notes with no degree checked cannot be generated, so OK keeps the dialog open and
		// shows the toast.
		d.findViewById(R.id.note_setting_ok).performClick();
		assertTrue(d.isShowing());
		assertEquals("这些度数出不了这么多题,请多选度数或减少个数", latestToast());
		// One note, the third degree and all five key boxes are checked, after which OK closes the
		// dialog and clears firstCreate.
		box(d, R.id.note_setting_count, 0).setChecked(true);
		box(d, R.id.note_setting_degree, 2).setChecked(true); // 三度
		for (int i = 0; i < 5; i++)
			box(d, R.id.note_setting_key, i).setChecked(true);
		d.findViewById(R.id.note_setting_ok).performClick();
		assertFalse(d.isShowing() || a.isDialogOpen || a.firstCreate);

		RandomQuestion q = RandomQuestion.getInstance(a);
		// Moves on until the first entry of getListFlag is non-zero, so the answer checked is one
		// with that flag set.
		while (q.getListFlag().get(0) == 0)
			a.findViewById(R.id.earsingle_next).performClick();
		ShadowSoundPool sounds = sounds();
		press(a, R.id.earsingle_musickeyboard, q.getListResults().get(0)); // the black key, for a flat too
		a.findViewById(R.id.earsingle_submit).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.right));

		a.findViewById(R.id.earsingle_setting).performClick();
		d = ShadowDialog.getLatestDialog();
		// Reopening shows the choices made before: degree 2 and key 4 stay checked and degree 0
		// does not.
		assertTrue(box(d, R.id.note_setting_degree, 2).isChecked() && box(d, R.id.note_setting_key, 4).isChecked());
		assertFalse(box(d, R.id.note_setting_degree, 0).isChecked());
		// Both back and the cancel button close the dialog and clear isDialogOpen.
		d.onBackPressed();
		assertFalse(d.isShowing() || a.isDialogOpen);
		a.findViewById(R.id.earsingle_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.note_setting_cancel).performClick();
		assertFalse(a.isDialogOpen);
	}
}

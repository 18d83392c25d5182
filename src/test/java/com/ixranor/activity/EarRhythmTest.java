/*
 * Robolectric tests for the EarRhythm tapping exercise and for the metronome settings screen it
 * opens. open() fixes metro_speed at 60 before building the activity, so one beat lasts one
 * second, and then runs two seconds of looper time. settings() picks a level in the dialog, where
 * the positive button gives in-order practice and the negative one random order. Taps reach the
 * pad as raw touch events spaced by idle() calls, and the count-in and results are read from
 * private fields of r.mv by reflection.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.click;
import static com.ixranor.activity.LaunchActivityTest.field;
import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.setUpWithConstant;
import static com.ixranor.activity.SeeSingingTest.players;
import static com.ixranor.activity.SeeSingingTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;
import com.zenrorel.customview.Metronome;
import com.zenrorel.customview.metronome_setting_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;

@RunWith(RobolectricTestRunner.class)
public class EarRhythmTest {
	/**
	 * Kept so that a test can drive the rest of the lifecycle, as
	 * backWhileListeningReleasesThePlayer does.
	 */
	ActivityController<EarRhythm> controller;
	EarRhythm r;

	void open() {
		// Set before the activity exists, so the speed label and the beat length start from 60 a
		// minute.
		PublicParameters.metro_speed = 60;
		controller = setUpWithConstant(EarRhythm.class);
		r = controller.get();
		// the beat hint fades out first (its animation frames move the clock)
		idle(2000);
	}

	/** Settings: picks a level and presses in order (positive) or random (negative). */
	void settings(String level, int button) {
		click(r, R.id.er_hardSetting);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Selects the entry labelled with the level text; button is an AlertDialog button
		// constant.
		SeeSingingTest.tick(d, level);
		d.getButton(button).performClick();
		idle(50);
		// Both the dialog and the screen's isDialogOpen flag must be cleared, whichever button was
		// pressed.
		assertFalse(d.isShowing() || r.isDialogOpen);
	}

	void tapPad() {
		View pad = r.findViewById(R.id.Button_clickpad);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same uptime make one tap at the current looper time; callers
		// space taps with idle().
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void readyCountsInTwoBarsThenJudgesTheTapsAndEndsByItself() throws Exception {
		open();
		assertTrue(global_SL.lujing, global_SL.lujing.matches(".*/Rhythm/easy/easy0[123].txt"));
		assertEquals(r.mv, ((android.view.ViewGroup) r.findViewById(R.id.LinearLayout_linearLayout1)).getChildAt(0));
		assertEquals("速度:60", r.tv_mentronome_speed_tip.getText().toString());
		settings("简单", AlertDialog.BUTTON_POSITIVE);
		assertTrue(global_SL.lujing.endsWith("Rhythm/easy/easy01.txt"));
		// easy01, 2/4: notes on beats 0 1 2 4 5 6 of 8; the count-in is 4 ticks, the 5th is beat 0.
		r.findViewById(R.id.er_readystart).performClick();
		assertFalse(r.findViewById(R.id.er_readystart).isEnabled());
		// Samples the countdown field daoshu right after ready and then once a second, giving 4,
		// 3, 2, 1.
		int[] shown = new int[4];
		for (int i = 0; i < 4; i++) {
			idle(i == 0 ? 0 : 1000);
			shown[i] = (Integer) field(r.mv, "daoshu");
		}
		assertArrayEquals(new int[] { 4, 3, 2, 1 }, shown);
		LaunchActivityTest.screenshot(r, new File("target/ear_rhythm_countin.png"));
		idle(1000);
		assertEquals("开始", latestToast());
		Thread exercise = r.mv.myThread;
		assertTrue(exercise.isAlive());
		// These gaps put taps at 0, 1.1, 2.4, 5.0, 5.1 and 5.9 s, against notes at 0, 1, 2, 4, 5
		// and 6 s; at 0.1 s off a note still scores 1, while 0.4 s late scores 2.
		for (int ms : new int[] { 0, 1100, 1300, 2600, 100, 800 }) {
			idle(ms);tapPad();
		}
		// Listening is refused while the exercise thread runs.
		click(r, R.id.er_playaudio);
		assertEquals("节奏练习中请稍后再试", latestToast());
		// After the last beat the exercise thread and the metronome loop stop with no further
		// press, and myThread is replaced by an unstarted thread.
		idle(2100);
		exercise.join(2000);
		assertFalse(exercise.isAlive() || Metronome.getInstance(r).mLoop);
		assertEquals(Thread.State.NEW, r.mv.myThread.getState());
		idle(50);
		// right on time, 0.1 late; 0.4 late; not tapped; tapped twice; 0.1 early
		assertArrayEquals(new int[] { 1, 1, 2, 2, 2, 1 }, (int[]) field(r.mv, "jieguo"));
		LaunchActivityTest.screenshot(r, new File("target/ear_rhythm_result.png"));
	}

	@Test
	public void beforeNextRepeatAndSettingsMoveThroughTheScores() throws Exception {
		open();
		settings("中等", AlertDialog.BUTTON_POSITIVE);
		TextView title = (TextView) r.findViewById(R.id.er_title_tips);
		assertEquals("中等:1/3", title.getText().toString().trim());
		assertTrue(r.findViewById(R.id.er_before).isEnabled());
		r.findViewById(R.id.er_readystart).performClick();
		// 4100 ms covers the four-tick count-in at one tick a second, plus a margin.
		idle(4100);
		Thread first = r.mv.myThread;
		assertTrue(first.isAlive());
		tapPad();
		// Repeat stops the running thread and the metronome, resets all ten results to zero and
		// enables ready again.
		click(r, R.id.er_repeat);
		first.join(2000);
		assertFalse(first.isAlive() || Metronome.getInstance(r).mLoop);
		assertEquals(Thread.State.NEW, r.mv.myThread.getState());
		assertArrayEquals(new int[10], (int[]) field(r.mv, "jieguo"));
		assertTrue(r.findViewById(R.id.er_readystart).isEnabled());
		r.findViewById(R.id.er_readystart).performClick();
		idle(4100);
		assertTrue(r.mv.myThread.isAlive());

		// Two next presses from 1/3 reach middle03, whose 3/8 meter is then published in
		// PublicParameters.
		click(r, R.id.er_next);
		click(r, R.id.er_next);
		assertTrue(global_SL.lujing.endsWith("Rhythm/middle/middle03.txt"));
		assertEquals("中等:3/3", title.getText().toString().trim());
		assertEquals(3, PublicParameters.numerator);
		assertEquals(8, PublicParameters.denominator);
		// Next on the last score wraps to the first with the first-question toast; before on the
		// first wraps back to the last.
		click(r, R.id.er_next);
		assertEquals("第一题", latestToast());
		click(r, R.id.er_before);
		assertEquals("最后一题", latestToast());
		assertTrue(global_SL.lujing.endsWith("Rhythm/middle/middle03.txt"));

		settings("较难", AlertDialog.BUTTON_NEGATIVE);
		// Random order disables before and hides the title, as in the melody screen.
		assertFalse(r.findViewById(R.id.er_before).isEnabled() || title.getVisibility() == View.VISIBLE);
		Set<String> drawn = new HashSet<String>(Arrays.asList(global_SL.lujing));
		for (int i = 0; i < 2; i++) {
			click(r, R.id.er_next);
			drawn.add(global_SL.lujing);
		}
		assertEquals(3, drawn.size());
		for (String p : drawn)
			assertTrue(p, p.matches(".*/Rhythm/hard/hard0[123].txt"));
		click(r, R.id.er_next);
		assertEquals("开始新一轮随机", latestToast());
	}

	/** 随机练习 starts on a random score of the level, not always on its first. */
	@Test
	public void randomPracticeStartsOnARandomScore() throws Exception {
		open();
		Set<String> first = new HashSet<String>();
		// With three hard scores, all twenty starts landing on one score has a chance of 3 to the
		// power -19, so the check does not fail by chance in practice.
		for (int i = 0; i < 20; i++) {
			settings("较难", AlertDialog.BUTTON_NEGATIVE);
			first.add(global_SL.lujing);
		}
		assertTrue(first.toString(), first.size() > 1);
	}

	/** The listening MIDI gives the meter's beat metro_speed a minute: quarters in 2/4, eighths in 6/8. */
	@Test
	public void listenPlaysTheMetersBeatAtTheMetronomeSpeed() throws Exception {
		open();
		settings("中等", AlertDialog.BUTTON_POSITIVE);
		SeeSingingTest.media(r, SeeSingingTest.BASE + "qupu.mid");
		click(r, R.id.er_playaudio);
		// Tempo is given in microseconds per quarter note: at 60 with a quarter beat that is
		// 1,000,000, and with an eighth beat in 6/8 a quarter spans two beats, giving 2,000,000.
		for (int usPerQuarter : new int[] { 1000000, 2000000 }) { // middle01 2/4, middle03 6/8, at 60
			tap(R.id.button1);
			tap(R.id.button5);
			// The first event of track 0 is taken as the set-tempo meta message; its three data
			// bytes form a big-endian 24-bit value.
			MetaMessage tempo = (MetaMessage) MidiSystem.getSequence(new File(SeeSingingTest.BASE + "qupu.mid")).getTracks()[0].get(0).getMessage();
			byte[] b = tempo.getData();
			assertEquals(usPerQuarter, (b[0] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | b[2] & 0xFF);
			tap(R.id.button4);
			// Two next presses go from middle01 to middle03 for the second pass.
			click(r, R.id.er_next);
			click(r, R.id.er_next);
		}
	}

	@Test
	public void listenPlaysTheScoresMidiAlsoAfterReadyAndReportsAScoreWithoutOne() throws Exception {
		SeeSingingTest.watchPlayers();
		open();
		SeeSingingTest.media(r, SeeSingingTest.BASE + "qupu.mid");
		click(r, R.id.er_playaudio);
		tap(R.id.button1);
		long before = System.currentTimeMillis() - 2000;
		tap(R.id.button5);
		assertTrue(new File(SeeSingingTest.BASE + "qupu.mid").lastModified() >= before);
		assertTrue(players.get(0).isPlaying());
		// Ready followed by repeat, then listening again, creates a second player that plays, so
		// listening still works after a run has been started.
		click(r, R.id.er_readystart);
		click(r, R.id.er_repeat);
		tap(R.id.button5);
		assertEquals(2, players.size());
		assertTrue(players.get(1).isPlaying());
		tap(R.id.button4);

		File broken = new File(SeeSingingTest.BASE + "Rhythm/test_i7/broken.txt");
		broken.getParentFile().mkdirs();
		// A score the screen cannot turn into MIDI, as the failure toast checked below shows;
		// neither play press creates a new player.
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("meter 2/4\nB4/4 X |".getBytes());
		}
		try {
			r.updateQuestionList(Arrays.asList(broken.getPath()), 0, "测试");
			tap(R.id.button1);
			tap(R.id.button5);
			assertEquals("曲谱mid音获取失败", latestToast());
			tap(R.id.button5);
			assertEquals("曲谱mid音获取失败", latestToast());
			assertEquals(2, players.size());
		} finally {
			// Removed in finally so that the extra score folder does not leak into other tests.
			LaunchActivityTest.deleteTree(broken.getParentFile());
		}
	}

	/** Back while the MIDI plays closes the popup first; the screen still stops and releases its player. */
	@Test
	public void backWhileListeningReleasesThePlayer() throws Exception {
		SeeSingingTest.watchPlayers();
		open();
		SeeSingingTest.media(r, SeeSingingTest.BASE + "qupu.mid");
		click(r, R.id.er_playaudio);
		tap(R.id.button1);
		tap(R.id.button5);
		assertTrue(players.get(0).isPlaying());
		// Back first dismisses the popup; destroying the screen must still end the player.
		r.onBackPressed();
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void metronomeScreenKeepsTheSpeedAndStartsAndStopsTheMetronome() throws Exception {
		open();
		click(r, R.id.Button_metro);
		Intent intent = shadowOf(r).getNextStartedActivity();
		assertEquals(metronome_setting_view.class.getName(), intent.getComponent().getClassName());
		metronome_setting_view m = Robolectric.buildActivity(metronome_setting_view.class, intent).setup().get();
		SeekBar bar = (SeekBar) m.findViewById(R.id.metronome_seekbar);
		assertEquals(20, bar.getProgress());
		// Twenty right-arrow key presses move the bar from its starting progress until the label
		// reads 80.
		for (int i = 0; i < 20; i++)
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("速度:80", ((TextView) m.findViewById(R.id.metronome_speed)).getText().toString());
		Button on = (Button) m.findViewById(R.id.metronome_switch);
		assertEquals("开始", on.getText().toString());
		on.performClick();
		assertTrue(Metronome.getInstance(m).mLoop);
		assertEquals("停止", on.getText().toString());
		idle(50);
		LaunchActivityTest.screenshot(m, new File("target/metronome_setting.png"));
		on.performClick();
		assertFalse(Metronome.getInstance(m).mLoop);
		m.findViewById(R.id.metronome_back).performClick();
		assertTrue(m.isFinishing());
		// Back on the rhythm screen, the label shows the speed chosen in the settings screen.
		assertEquals("速度:80", r.tv_mentronome_speed_tip.getText().toString());

		// Clearing the private Constant singleton and resetting metro_speed forces getInstance to
		// load again; it yields 80, so the chosen speed is kept beyond the static field.
		Field c = Constant.class.getDeclaredField("constant");
		c.setAccessible(true);
		c.set(null, null);
		PublicParameters.metro_speed = 60;
		Constant.getInstance(r);
		assertEquals(80, PublicParameters.metro_speed);

		// SeeSinging, started after the launcher's install step, opens the same metronome screen
		// from its own button.
		LaunchActivityTest.installAsTheStartDoes();
		SeeSinging s = Robolectric.buildActivity(SeeSinging.class).setup().get();
		s.findViewById(R.id.Button_metro).performClick();
		assertEquals(metronome_setting_view.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}

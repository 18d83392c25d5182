package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrorel.Core.earRhythm_Panel;
import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;
import com.zenrorel.Util.Tool;
import com.zenrorel.customview.Metronome;
import com.zenrorel.customview.metronome_setting_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EarRhythmTest {
	ActivityController<EarRhythm> controller;
	EarRhythm r;

	void open() {
		assertTrue(Tool.uncompressZIP(RuntimeEnvironment.getApplication(), "Rhythm_premium.zip"));
		PublicParameters.metro_speed = 60;
		controller = Robolectric.buildActivity(EarRhythm.class);
		Constant.getInstance(controller.get());
		r = controller.setup().get();
		// the beat hint fades out first (its animation frames move the clock)
		idle(2000);
	}

	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void click(int id) {
		r.findViewById(id).performClick();
		idle(50);
	}

	Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Settings: picks a level and presses in order (positive) or random (negative). */
	void settings(String level, int button) {
		click(R.id.er_hardSetting);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		View row = LaunchActivityTest.findByText(d.getWindow().getDecorView(), level);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		d.getButton(button).performClick();
		idle(50);
		assertFalse(d.isShowing() || r.isDialogOpen);
	}

	void tap() {
		View pad = r.findViewById(R.id.Button_clickpad);
		long t = SystemClock.uptimeMillis();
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
		for (int ms : new int[] { 0, 1100, 1300, 2600, 100, 800 }) {
			idle(ms);tap();
		}
		click(R.id.er_playaudio);
		assertEquals("节奏练习中请稍后再试", latestToast());
		idle(2100);
		exercise.join(2000);
		assertFalse(exercise.isAlive() || Metronome.getInstance(r).mLoop);
		assertEquals(Thread.State.NEW, r.mv.myThread.getState());
		idle(50);
		// right on time, 0.1 late; 0.4 late; not tapped; tapped twice; 0.1 early
		assertArrayEquals(new int[] { 1, 1, 2, 2, 2, 1 }, (int[]) field(r.mv, "jieguo"));
		LaunchActivityTest.screenshot(r, new File("target/ear_rhythm_result.png"));
	}
}

/*
 * Robolectric tests for the EarMelody screen, opened from the launcher through EarSingleTest.open
 * so that the melody files the launcher installs exist under MELODY. The tests drive the
 * play-audio popup with SeeSingingTest.tap and check toasts, the player from
 * SeeSingingTest.player() and the MediaRecorder inside the VocalityManager singleton. The current
 * question is read back from the title view and from global_SL.lujing, so each check after a next
 * or before press depends on the list and order set by the steps before it.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.clearProxy;
import static com.ixranor.activity.LaunchActivityTest.click;
import static com.ixranor.activity.LaunchActivityTest.field;
import static com.ixranor.activity.LaunchActivityTest.findByText;
import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.waitFor;
import static com.ixranor.activity.SeeSingingTest.player;
import static com.ixranor.activity.SeeSingingTest.popup;
import static com.ixranor.activity.SeeSingingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.global_SL;
import com.zenrorel.Util.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EarMelodyTest {
	/**
	 * Prefix of every expected melody path; expected values add a level folder and a meter folder
	 * to it.
	 */
	static final String MELODY = "/mnt/sdcard/shichanglianernew/Melody/";
	/**
	 * Set by open(); title() and recorder() read through it, so each test calls open() first.
	 */
	EarMelody m;

	/** Lets the launcher install the packages, then opens the screen with its melody button. */
	void open() throws Exception {
		// Runs before the screen is built, ahead of any player the screen creates while opening.
		SeeSingingTest.watchPlayers();
		m = EarSingleTest.open(EarMelody.class, R.id.ImageButton_ear_melody);
	}

	String title() {
		return ((TextView) m.findViewById(R.id.em_title_tips)).getText().toString();
	}

	/**
	 * Reads the private mRecorder field of the VocalityManager singleton by reflection, so its
	 * shadow can report the output path and the info listener the screen installed.
	 */
	MediaRecorder recorder() throws Exception {
		return (MediaRecorder) field(VocalityManager.getInstance(m), "mRecorder");
	}

	@Test
	public void launcherOpensAMelodyToListenRecordPlayBackAndStepThrough() throws Exception {
		// Deleted first so that the first press of button3 finds no recording and shows the
		// no-recording toast.
		File amr = new File(Tool.RECORD_PATH, "melody.amr");
		amr.delete();
		open();
		assertEquals(MELODY + "一级/Rhythm_2_4/melody01.txt", global_SL.lujing);
		assertEquals("一级:1/6", title());
		assertEquals(1, ((ViewGroup) m.findViewById(R.id.LinearLayout_linearLayout1)).getChildCount());
		LaunchActivityTest.screenshot(m, new File("target/ear_melody.png"));

		// Gives the shadow media player a data source for the MIDI path, so that later play
		// presses can prepare it.
		SeeSingingTest.media(m, Tool.BASE_PATH + "/qupu.mid");
		click(m, R.id.em_playaudio);
		tap(R.id.button3);
		assertEquals("没有录音文件,请先录制", latestToast());
		tap(R.id.button1);
		// Two seconds of slack, because file modification times can be coarser than milliseconds;
		// the check shows that pressing play rewrote qupu.mid.
		long before = System.currentTimeMillis() - 2000;
		tap(R.id.button5);
		assertTrue(new File(Tool.BASE_PATH, "qupu.mid").lastModified() >= before);
		assertTrue(player().isPlaying());
		// A second press of button5 stops playback, and button4 then takes the player to END.
		tap(R.id.button5);
		assertFalse(player().isPlaying());
		tap(R.id.button4);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());

		// button2 switches the popup to recording; button5 then starts the recorder, whose output
		// must be melody.amr under Tool.RECORD_PATH.
		tap(R.id.button2);
		tap(R.id.button5);
		assertEquals(amr.getPath(), shadowOf(recorder()).getOutputPath());
		// After one second the timer reads 09:59, so the recording timer counts down from ten
		// minutes.
		idle(1000);
		assertEquals("09:59", ((TextView) popup(R.id.textView1)).getText().toString());
		tap(R.id.button5);
		assertEquals("录音已保存", latestToast());
		// The shadow recorder writes no file, so a few header bytes are written by hand so that
		// button3 finds a recording to play back.
		try (FileOutputStream out = new FileOutputStream(amr)) {
			out.write("#!AMR\n".getBytes());
		}
		SeeSingingTest.media(m, amr.getPath());
		tap(R.id.button4);
		tap(R.id.button3);
		tap(R.id.button5);
		assertTrue(player().isPlaying());

		// Moving on to the next question ends the player that was playing the recording.
		click(m, R.id.em_next);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
		assertEquals("一级:2/6", title());
		assertEquals(MELODY + "一级/Rhythm_2_4/melody02.txt", global_SL.lujing);
		// From question 2, the first press goes to question 1, and the second wraps round to
		// question 6 of 6 with the last-question toast.
		click(m, R.id.em_before);
		click(m, R.id.em_before);
		assertEquals("最后一题", latestToast());
		assertEquals("一级:6/6", title());
		assertEquals(MELODY + "一级/Rhythm_4_4/melody02.txt", global_SL.lujing);
		click(m, R.id.em_back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void recommendListStartsInOrderPracticeFromTheTappedEntry() throws Exception {
		open();
		// The recommend list is fetched from this local HTTP server; the finally block clears the
		// proxy and stops the server so that later tests do not reach it.
		HttpServer server = LaunchActivityTest.startStandInServer();
		try {
			click(m, R.id.em_pushStave);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(m.isPushDialogOpen);
			View decor = d.getWindow().getDecorView();
			// The list rows arrive asynchronously, so waitFor polls until the row text shows up in
			// the dialog.
			waitFor(() -> findByText(decor, "旋律二\t\t旋律") != null);
			View row = findByText(decor, "旋律二\t\t旋律");
			assertNotNull(row);
			assertNotNull(findByText(d.getWindow().getDecorView(), "今日推荐"));
			// Tapping the second entry closes the dialog and starts in-order practice at 2 of 3;
			// next then goes to 3 of 3.
			row.performClick();
			idle(50);
			assertFalse(d.isShowing() || m.isPushDialogOpen);
			assertEquals("推荐:2/3", title());
			assertEquals(MELODY + "一级/Rhythm_4_4/melody02.txt", global_SL.lujing);
			click(m, R.id.em_next);
			assertEquals("推荐:3/3", title());
			assertEquals(MELODY + "一级/Rhythm_3_4/melody01.txt", global_SL.lujing);
			LaunchActivityTest.screenshot(m, new File("target/ear_melody_push.png"));
		} finally {
			clearProxy();
			server.stop(0);
		}
	}

	@Test
	public void randomOrderMissingFileRecordLimitAndLowVolume() throws Exception {
		open();
		String[] names = { "一级/Rhythm_2_4/melody01.txt", "二级/Rhythm_3_4/melody01.txt", "三级/Rhythm_4_4/melody01.txt" };
		ArrayList<String> list = new ArrayList<String>();
		for (String n : names)
			list.add(MELODY + n);
		// With -1 as the last argument the list runs in random order: the before button is
		// disabled and the title hidden.
		m.updateQuestionList(list, "测试", -1);
		assertFalse(m.findViewById(R.id.em_before).isEnabled() || m.findViewById(R.id.em_title_tips).getVisibility() == View.VISIBLE);
		// Two next presses draw the other two paths, so all three are drawn once each; a third
		// press starts a new random round and shows its toast.
		Set<String> drawn = new HashSet<String>(Arrays.asList(global_SL.lujing));
		click(m, R.id.em_next);
		drawn.add(global_SL.lujing);
		click(m, R.id.em_next);
		drawn.add(global_SL.lujing);
		assertEquals(new HashSet<String>(list), drawn);
		click(m, R.id.em_next);
		assertEquals("开始新一轮随机", latestToast());

		String shown = global_SL.lujing;
		// A list whose only file is missing shows the missing-file toast and leaves the shown
		// melody unchanged.
		m.updateQuestionList(new ArrayList<String>(Arrays.asList(MELODY + "一级/none.txt")), "测试", 0);
		assertEquals("旋律曲谱文件丢失", latestToast());
		assertEquals(shown, global_SL.lujing);

		click(m, R.id.em_playaudio);
		tap(R.id.button2);
		tap(R.id.button5);
		MediaRecorder rec = recorder();
		// Fires the max-duration event by hand through the listener the screen gave the recorder;
		// the timer then reads 10:00.
		shadowOf(rec).getInfoListener().onInfo(rec, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		idle(50);
		assertEquals("已达最大录音时长", latestToast());
		assertEquals("10:00", ((TextView) popup(R.id.textView1)).getText().toString());

		AudioManager am = (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
		// With music volume at 3, listening through button1 and button5 leads to the low-volume
		// toast within 400 ms.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		SeeSingingTest.media(m, Tool.BASE_PATH + "/qupu.mid");
		tap(R.id.button4);
		tap(R.id.button1);
		tap(R.id.button5);
		idle(400);
		assertEquals("音量太小啦!", latestToast());
	}
}

/*
 * Tests the SeeSinging practice screen: moving between scores, the level and order settings
 * dialog, the listen and record popup's MIDI playback and recording, the reference tone and
 * low-volume warnings, and the packages installed at start plus a broken score. Each screen opened
 * through open first registers a ShadowMediaPlayer create listener, so player() returns the newest
 * MediaPlayer the app made. media registers a duration for a path so the shadow player accepts it.
 * Popup views are reached through the latest PopupWindow, and tap and click idle 50 ms after each
 * click so posted work runs.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.click;
import static com.ixranor.activity.LaunchActivityTest.field;
import static com.ixranor.activity.LaunchActivityTest.findByText;
import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.setUpWithConstant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SeeSingingTest {
	static final String BASE = "/mnt/sdcard/shichanglianernew/";
	/**
	 * Static because the create listener is static; watchPlayers clears it on each open.
	 */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	ActivityController<SeeSinging> controller;
	SeeSinging s;

	void open() {
		watchPlayers();
		controller = setUpWithConstant(SeeSinging.class);
		s = controller.get();
	}

	/** From now on keeps each MediaPlayer the app creates in players. */
	static void watchPlayers() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** A view of the listen and record panel's popup. */
	static View popup(int id) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.getContentView().findViewById(id);
	}

	static void tap(int id) {
		popup(id).performClick();
		idle(50);
	}

	static void media(Context c, String path) {
		// The info gives a 20000 ms duration and 0 ms preparation delay. It is registered under
		// both the path and its Uri form because the app may set either as the data source.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.parse(path)), info);
	}

	static MediaPlayer player() {
		// Fails with IndexOutOfBoundsException if the app has created no player yet.
		return players.get(players.size() - 1);
	}

	/** Ticks a level in the settings dialog's list, as a finger would. */
	static void tick(AlertDialog d, String level) {
		View row = findByText(d.getWindow().getDecorView(), level);
		// Assumes the matched row sits directly in the dialog's ListView; the item click is what
		// toggles the level.
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void opensOnFirstPrimaryScoreStepsThroughAndSettingsChangeLevelAndOrder() throws Exception {
		open();
		assertTrue(global_SL.lujing.endsWith("SeeSing/primary/primary01.txt"));
		assertEquals(s.mv, s.seesing_Panel_container.getChildAt(0));
		// The score panel's container is sized to changeHang(), and the score view is its first
		// child.
		assertEquals(s.changeHang(), s.seesing_Panel_container.getLayoutParams().height);
		assertEquals(4, PublicParameters.numerator);
		assertFalse(s.mImageButtonBefore.isEnabled());
		Bitmap b = Bitmap.createBitmap(s.mv.getWidth(), s.mv.getHeight(), Bitmap.Config.ARGB_8888);
		s.mv.draw(new Canvas(b));
		// Counts pixels whose alpha (the top byte, read unsigned with >>>) is above 128; more than
		// 3000 such pixels means the score was actually drawn.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int ink = 0;
		for (int p : px)
			ink += p >>> 24 > 128 ? 1 : 0;
		assertTrue(ink > 3000);
		LaunchActivityTest.screenshot(s, new File("target/seesing_primary01.png"));

		// Three scores in primary, so three nexts from primary01 wrap back to it with the
		// loop-again toast.
		for (int i = 0; i < 3; i++)
			click(s, R.id.ImageButton_seesinging_next);
		assertTrue(global_SL.lujing.endsWith("primary/primary01.txt"));
		assertEquals("重新循环", latestToast());

		click(s, R.id.ImageButton_seesinging_setting);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(d, "初级");
		tick(d, "简易");
		// Confirming leaves easy as the only level, in order, starting at easy01 labelled 1/3.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertFalse(d.isShowing() || s.isSetDialogOpen);
		assertTrue(global_SL.lujing.endsWith("easy/easy01.txt"));
		assertEquals("难度:简易 1/3", s.tv_cur_stave.getText().toString());
		// Back from the first easy score wraps to the last one, 3/3.
		click(s, R.id.ImageButton_seesinging_before);
		assertTrue(global_SL.lujing.endsWith("easy/easy03.txt"));
		assertEquals("难度:简易 3/3", s.tv_cur_stave.getText().toString());

		click(s, R.id.ImageButton_seesinging_setting);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(d, "初级");
		tick(d, "基础");
		tick(d, "简易");
		// After these ticks the negative button selects basic and easy in the other order. Six
		// draws give six distinct paths, so all six scores appear with no repeat, and in this mode
		// the back button and position label are off.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(50);
		Set<String> drawn = new HashSet<String>(Arrays.asList(global_SL.lujing));
		for (int i = 0; i < 5; i++) {
			click(s, R.id.ImageButton_seesinging_next);
			drawn.add(global_SL.lujing);
		}
		assertEquals(6, drawn.size());
		for (String p : drawn)
			assertTrue(p, p.matches(".*SeeSing/(basic/basic|easy/easy)0[123].txt"));
		assertFalse(s.mImageButtonBefore.isEnabled() || s.tv_cur_stave.getVisibility() == View.VISIBLE);
	}

	@Test
	public void listenWritesTheScoresMidiAndPlaysPausesSeeksAndGoesBack() throws Exception {
		open();
		// The duration must be registered before the click, because the app creates its player
		// while the popup is used.
		media(s, BASE + "qupu.mid");
		click(s, R.id.ImageButton_seesinging_realmusic);
		tap(R.id.button1);
		assertEquals(1, ((ViewFlipper) popup(R.id.viewFlipper1)).getDisplayedChild());
		// The 2 s slack allows for coarse file-system timestamps on qupu.mid.
		long before = System.currentTimeMillis() - 2000;
		// The first press writes the score's MIDI to qupu.mid and starts playing; the next press
		// pauses.
		tap(R.id.button5);
		assertTrue(new File(BASE + "qupu.mid").lastModified() >= before);
		assertTrue(player().isPlaying());
		tap(R.id.button5);
		assertFalse(player().isPlaying());
		SeekBar bar = (SeekBar) popup(R.id.seekBar1);
		// Calls the listener directly with fromUser true, as a drag to 5000 ms would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		idle(50);
		assertEquals(5000, player().getCurrentPosition());
		tap(R.id.button5);
		assertTrue(player().isPlaying());
		// button4 releases the player, whose shadow state becomes END, and flips the popup back to
		// page 0.
		tap(R.id.button4);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
		assertEquals(0, ((ViewFlipper) popup(R.id.viewFlipper1)).getDisplayedChild());
	}

	@Test
	public void recordsIntoSeesingAmrAndPlaysItBackAlsoAfterNext() throws Exception {
		File amr = new File(BASE + "Record/seesing.amr");
		// Deleting the recording first makes button3 report that there is nothing to play.
		amr.delete();
		open();
		click(s, R.id.ImageButton_seesinging_realmusic);
		tap(R.id.button3);
		assertEquals("没有录音文件,请先录制", latestToast());
		tap(R.id.button2);
		tap(R.id.button5);
		// The recorder is read from VocalityManager's private field to check its output path and
		// microphone source.
		MediaRecorder rec = (MediaRecorder) field(VocalityManager.getInstance(s), "mRecorder");
		assertEquals(amr.getPath(), shadowOf(rec).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(rec).getAudioSource());
		// One second of looper time into the recording, the timer reads 09:59.
		idle(1000);
		assertEquals("09:59", ((android.widget.TextView) popup(R.id.textView1)).getText().toString());
		tap(R.id.button5);
		assertEquals("录音已保存", latestToast());
		// A header-only file is enough because media registers it for the shadow player.
		try (FileOutputStream out = new FileOutputStream(amr)) {
			out.write("#!AMR\n".getBytes());
		}
		media(s, amr.getPath());
		tap(R.id.button4);
		tap(R.id.button3);
		tap(R.id.button5);
		assertTrue(player().isPlaying());
		// After moving to the next score, the same recording still plays.
		click(s, R.id.ImageButton_seesinging_next);
		tap(R.id.button5);
		assertTrue(player().isPlaying());

		// an unreadable recording still opens its page
		ShadowMediaPlayer.addException(DataSource.toDataSource(s, Uri.parse(amr.getPath())), new IOException());
		tap(R.id.button4);
		tap(R.id.button3);
		assertEquals(1, ((ViewFlipper) popup(R.id.viewFlipper1)).getDisplayedChild());
	}

	@Test
	public void referenceToneAndLowVolumeWarningsAlsoAfterAPause() throws Exception {
		open();
		AudioManager am = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
		// The 400 ms idle lets the app's volume check see the low level before the tone button is
		// pressed.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		idle(400);
		click(s, R.id.ImageButton_reference_tone);
		assertEquals("系统音量过小，请先调节", latestToast());
		// The tone is still played even though the warning toast is shown.
		assertTrue(shadowOf((SoundPool) field(s, "sPool")).wasResourcePlayed(R.raw.reference_tone));

		controller.pause().resume();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		media(s, BASE + "qupu.mid");
		click(s, R.id.ImageButton_seesinging_realmusic);
		tap(R.id.button1);
		tap(R.id.button5);
		// Lowering the volume during playback gives a different warning after the next check.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		idle(400);
		assertEquals("音量太小啦!", latestToast());

		click(s, R.id.ImageButton_seesinging_back);
		assertTrue(s.isFinishing());
		// Leaving sets PublicParameters to 2/4, unlike the 4 numerator the first score set.
		assertEquals(2, PublicParameters.numerator);
		assertEquals(4, PublicParameters.denominator);
	}

	@Test
	public void packagesInstallAtStartAndABrokenScoreIsReported() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		LaunchActivityTest.load(launch);
		assertEquals(1, launch.getSharedPreferences("shichanglianer", 0).getInt("first_install_seesing_staves", -1));
		// Every level folder has a third score named after the last part of its path, e.g.
		// advanced/1up holds 1up03.txt.
		for (String level : "basic easy primary middle advanced/temp advanced/1up advanced/2up advanced/1down advanced/2down".split(" "))
			assertTrue(level, new File(BASE + "SeeSing/" + level + "/" + level.replaceAll(".*/", "") + "03.txt").isFile());

		// A separate test_i6 folder holds the broken score, and finally deletes the whole folder.
		File broken = new File(BASE + "SeeSing/test_i6/broken.txt");
		broken.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("meter 4/4\nC4/4 Q7 |".getBytes());
		}
		try {
			open();
			// extractQuestion gets a one-score list with the broken file; loading it must give the
			// score-error toast.
			s.extractQuestion(new ArrayList<String>(Arrays.asList("test_i6/broken.txt")), -1, "测试");
			s.toNextShiChangData(1);
			assertEquals("谱文件错误，该曲无法正常弹奏！", ShadowToast.getTextOfLatestToast());
			click(s, R.id.ImageButton_seesinging_realmusic);
			tap(R.id.button1);
			// The MIDI cannot be built, and a second press repeats the same failure toast instead
			// of playing.
			tap(R.id.button5);
			assertEquals("曲谱mid音获取失败", latestToast());
			tap(R.id.button5);
			assertEquals("曲谱mid音获取失败", latestToast());
		} finally {
			LaunchActivityTest.deleteTree(broken.getParentFile());
		}
	}
}

/*
 * Tests SeeSinging's recommended-score dialog, which fetches a push list over http, saves it to
 * SAVED and stores the time of the next fetch in a preference. Each test opens the screen with
 * setUpWithConstant and the dialog with recommend, then polls with waitFor because the fetch runs
 * off the main thread. The http target is StandInServer, a refused port or an empty server that
 * answers 404, chosen through the JVM proxy. The @After method clears the proxy and stops any
 * server a test left running.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.clearProxy;
import static com.ixranor.activity.LaunchActivityTest.findByText;
import static com.ixranor.activity.LaunchActivityTest.idle;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.setUpWithConstant;
import static com.ixranor.activity.LaunchActivityTest.useProxy;
import static com.ixranor.activity.LaunchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrorel.Global.global_SL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SeeSingPushTest {
	/**
	 * SAVED is where the app keeps its copy of the list; SERVED is the file StandInServer sends,
	 * read relative to the working directory.
	 */
	static final File SAVED = new File("/mnt/sdcard/shichanglianernew/SeeSing/seesing_stave_push.txt");
	static final File SERVED = new File("stubs/www/push.example/app/LatestVersion/shichanglianer/seesing_stave_push.txt");
	static final String RETRY = "加载失败，点击重试", NO_DATA = "暂无推荐曲谱";
	HttpServer server;
	SeeSinging s;

	@After
	public void stopServer() {
		clearProxy();
		if (server != null)
			server.stop(0);
	}

	void open() {
		s = setUpWithConstant(SeeSinging.class).get();
	}

	Dialog recommend() {
		s.findViewById(R.id.ImageButton_seesinging_recommend).performClick();
		idle(50);
		return ShadowDialog.getLatestDialog();
	}

	static ListView list(Dialog d) {
		return (ListView) d.findViewById(R.id.catalog_list);
	}

	/** The list's rows reuse the id textView1, so the dialog's own views are found by their text. */
	static boolean shown(Dialog d, String text) {
		return findByText(d.getWindow().getDecorView(), text).getVisibility() == View.VISIBLE;
	}

	static boolean spinning(Dialog d) {
		return d.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE;
	}

	/** Fails with the server down: retry text and toast three times, then the saved list or none. */
	void failFourTimes(Dialog d) throws InterruptedException {
		// Each of the three rounds waits for the retry text and the timeout toast, checks the
		// spinner is off, then retries.
		for (int i = 1; i <= 3; i++) {
			assertTrue(waitFor(() -> shown(d, RETRY)));
			assertEquals("连接超时,是否打开?", latestToast());
			assertFalse(spinning(d));
			View retry = findByText(d.getWindow().getDecorView(), RETRY);
			long t = SystemClock.uptimeMillis();
			// A touch-down event at (5,5) is what retries here, not performClick.
			retry.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		}
		// The fourth failure shows a different toast and hides the retry text.
		assertTrue(waitFor(() -> latestToast().startsWith("网络似乎不给力")));
		assertFalse(shown(d, RETRY));
		assertFalse(spinning(d));
	}

	@Test
	public void recommendFetchesListPractisesTappedScoreAndKeepsListUntilTen() throws Exception {
		server = LaunchActivityTest.startStandInServer();
		SAVED.delete();
		open();
		Dialog d = recommend();
		// The served list has three entries, so three rows mean the fetch was parsed.
		assertTrue(waitFor(() -> list(d).getChildCount() == 3));
		assertEquals("已更新", latestToast());
		assertEquals("今日推荐", ((TextView) d.findViewById(R.id.textView4)).getText().toString());
		assertFalse(spinning(d));
		// The saved file must match the served one byte for byte.
		assertEquals(new String(Files.readAllBytes(SERVED.toPath()), "UTF-8"), new String(Files.readAllBytes(SAVED.toPath()), "UTF-8"));
		// The expected next fetch is 10:00 today if it is now before 10:00, otherwise 10:00
		// tomorrow: at 09:30 it is today 10:00, at 14:00 tomorrow 10:00. The two times are
		// compared in whole seconds because the milliseconds differ.
		Calendar ten = Calendar.getInstance();
		if (ten.get(Calendar.HOUR_OF_DAY) >= 10)
			ten.add(Calendar.DAY_OF_MONTH, 1);
		ten.set(Calendar.HOUR_OF_DAY, 10);
		ten.set(Calendar.MINUTE, 0);
		ten.set(Calendar.SECOND, 0);
		long next = s.getSharedPreferences("shichanglianer", 0).getLong("seesing_stave_push_time", -1);
		assertEquals(ten.getTimeInMillis() / 1000, next / 1000);

		// Row labels hold the title and the type separated by two tabs.
		findByText(d.getWindow().getDecorView(), "视唱二\t\t视唱").performClick();
		idle(50);
		assertFalse(d.isShowing());
		assertFalse(s.isPushDialogOpen);
		// Tapping the second row loads that score from the folder next to SAVED, labels it 2/3 and
		// enables the back button.
		assertEquals(SAVED.getParent() + "/primary/primary02.txt", global_SL.lujing);
		assertEquals("难度:推荐 2/3", s.tv_cur_stave.getText().toString());
		assertTrue(s.mImageButtonBefore.isEnabled());
		s.findViewById(R.id.ImageButton_seesinging_next).performClick();
		// Next moves to the third entry, which lies in a different level folder.
		assertEquals(SAVED.getParent() + "/easy/easy01.txt", global_SL.lujing);

		// Before 10:00 the saved list is shown again without asking the server.
		server.stop(0);
		server = null;
		Dialog again = recommend();
		assertTrue(s.isPushDialogOpen);
		idle(50);
		assertEquals(3, list(again).getChildCount());
		assertFalse(spinning(again));
		assertNotNull(findByText(again.getWindow().getDecorView(), "视唱一\t\t视唱"));
	}

	@Test
	public void serverDownRetriesThenSavedListOrNoDataAnd404SaysNoPushToday() throws Exception {
		// Binding a free port and closing it gives a proxy port that refuses every connection.
		ServerSocket free = new ServerSocket(0);
		useProxy(free.getLocalPort());
		free.close();
		SAVED.delete();
		open();
		Dialog d = recommend();
		failFourTimes(d);
		// With no saved list, the no-data text is shown and the list stays empty.
		assertTrue(shown(d, NO_DATA));
		assertEquals(0, list(d).getChildCount());
		d.dismiss();

		// With a saved copy present, the same four failures end by showing the saved list instead.
		Files.copy(SERVED.toPath(), SAVED.toPath());
		d = recommend();
		failFourTimes(d);
		Dialog saved = d;
		assertTrue(waitFor(() -> list(saved).getChildCount() == 3));
		assertFalse(shown(d, NO_DATA));
		d.dismiss();

		// A server with no contexts answers every request with 404, and the app then reports that
		// there is no push today.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		useProxy(server.getAddress().getPort());
		Dialog none = recommend();
		assertTrue(waitFor(() -> "暂无今日推荐".equals(latestToast())));
		assertFalse(spinning(none));
		assertFalse(shown(none, RETRY));
		assertEquals(0, list(none).getChildCount());
	}
}

/*
 * Exercises the settings screen's two update paths against a local HTTP server started before each
 * test: the app update, which offers version 1.1, downloads an apk into Tool.BASE_PATH and
 * launches the package installer, and the score-package update, which lists packages and installs
 * only the chosen one. A third test checks what gets reported: a download keeps running after the
 * screen is left, a user check reports "latest" or an unreachable server, and the check
 * LaunchActivity runs at start shows no server-down toast and no alert dialog.
 */
package com.ixranor.activity;

import static com.ixranor.activity.LaunchActivityTest.clearProxy;
import static com.ixranor.activity.LaunchActivityTest.findByText;
import static com.ixranor.activity.LaunchActivityTest.latestToast;
import static com.ixranor.activity.LaunchActivityTest.screenshot;
import static com.ixranor.activity.LaunchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Util.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AppSettingUpdateTest {
	/**
	 * Created in startServer and stopped in stopServer, so each test gets its own.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The app is prepared as at start-up before any activity is built.
		LaunchActivityTest.installAsTheStartDoes();
		server = LaunchActivityTest.startStandInServer();
	}

	@After
	public void stopServer() {
		// Drops the proxy the third test points at a closed port so it cannot reach later tests;
		// stop(0) closes the server without waiting.
		clearProxy();
		server.stop(0);
	}

	/** Settings, "软件更新" with version 1.1 on the server: offer, download, installer intent. */
	@Test
	public void appUpdateDownloadsAndStartsInstaller() throws Exception {
		File apk = new File(Tool.BASE_PATH, "shichanglianer.apk");
		// Removing any earlier apk lets the length check below prove this run downloaded it.
		apk.delete();
		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		activity.findViewById(R.id.tv_item_111).performClick();
		// The offer appears only after the server answers, so the test polls instead of reading it
		// at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否下载更新？", message(offer));
		screenshot(offer.getWindow().getDecorView(), new File("target/update_app_offer.png"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must open exactly the downloaded file.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
		assertEquals("下载完成", latestToast());
	}

	/** Settings, "曲谱包更新": the server's list, the chosen package installed, the result told. */
	@Test
	public void scoreUpdateInstallsChosenPackage() throws Exception {
		File rhythm = new File(Tool.BASE_PATH, "Rhythm/update/update_note.txt");
		File seeSing = new File(Tool.BASE_PATH, "SeeSing/update/update_note.txt");
		// Both note files are removed so the checks at the end show which package this run
		// installed.
		rhythm.delete();
		seeSing.delete();
		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		activity.findViewById(R.id.tv_item_2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View decor = dialog.getWindow().getDecorView();
		// The rows arrive after a server round trip; once the rhythm row exists the list is
		// filled.
		waitFor(() -> findByText(decor, "节奏曲谱包") != null);
		assertEquals("请选择要更新的曲谱包", message(dialog));
		assertTrue(findByText(decor, "视唱曲谱包") != null);
		View row = findByText(decor, "节奏曲谱包");
		((ListView) row.getParent()).performItemClick(row, 1, 1);
		screenshot(decor, new File("target/update_staves.png"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "节奏曲谱包更新成功".equals(latestToast()));
		assertTrue(rhythm.isFile());
		assertFalse(seeSing.exists());
	}

	/**
	 * Leaving settings silences the download's toasts, not its install; only a user-started check
	 * reports "latest" or a server that is down; the check at start is silent.
	 */
	@Test
	public void userChecksReportLatestOrServerDownStartCheckStaysSilent() throws Exception {
		AppSetting leaving = Robolectric.buildActivity(AppSetting.class).setup().get();
		leaving.findViewById(R.id.tv_item_111).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		while (ShadowToast.getLatestToast() == null) // up to the start of the download, not its end
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Leaves settings while the download is still running.
		findByText(leaving.getWindow().getDecorView(), "返回").performClick();
		waitFor(() -> shadowOf(leaving).peekNextStartedActivity() != null);
		// The installer still starts after the screen is gone.
		assertEquals(Intent.ACTION_VIEW, shadowOf(leaving).getNextStartedActivity().getAction());
		// The newest toast is still the download-start one, so no completion toast followed the
		// leave.
		assertEquals("正在下载新版本...", latestToast());

		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		// Setting the app's version to the server's 1.1 leaves nothing newer to offer; finally
		// puts 1.0 back for the later steps and tests.
		PublicParameters.version = "1.1";
		try {
			activity.findViewById(R.id.tv_item_111).performClick();
			waitFor(() -> "当前已是最新版本".equals(latestToast()));
		} finally {
			PublicParameters.version = "1.0";
		}
		assertEquals("当前已是最新版本", latestToast());

		// Port 0 picks a free port; once the socket closes nothing listens there, so proxying
		// through it makes every request fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			LaunchActivityTest.useProxy(closed.getLocalPort());
		}
		activity.findViewById(R.id.tv_item_111).performClick();
		waitFor(() -> "无法连接更新服务器".equals(latestToast()));
		assertEquals("无法连接更新服务器", latestToast());
		activity.findViewById(R.id.tv_item_2).performClick();
		// The score dialog reports the failure as its message, not as a toast.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "无法连接更新服务器".equals(message(dialog)));
		assertEquals("无法连接更新服务器", message(dialog));

		// Clearing both shadows leaves only what the launch check itself shows.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		LaunchActivityTest.load(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		// The condition never holds, so this runs for waitFor's whole wait and gives the start
		// check time to finish.
		waitFor(() -> false);
		// Another toast may appear, but not the server-down one, and no alert dialog may open.
		assertTrue(ShadowToast.getLatestToast() == null || !"无法连接更新服务器".equals(latestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Reads the standard message text view of an AlertDialog.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}

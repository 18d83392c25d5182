/*
 * Drives LaunchActivity under Robolectric: it starts the app from its launcher intent, waits on
 * the loader's dialog, and checks the preferences, folders and toasts the loader leaves behind.
 * The static helpers below the tests are shared by the other screen tests. idle advances the
 * paused main looper's clock. load and waitFor alternate real sleeps with looper idling, so the
 * app's background threads and the work they post to the main thread can both progress.
 * setUpWithConstant prepares the disk and Constant before a screen's setup. The proxy helpers set
 * JVM-wide system properties, so callers must clear them again afterwards.
 */
package com.ixranor.activity;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.Constant;
import com.zenrorel.Util.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/** Starts the app as the launcher does, waits for the loader and leaves target/launch_main.png. */
	@Test
	public void startsFromTheLauncher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher entry, so the next assertion
		// proves LaunchActivity is what the launcher starts.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		// get(0) takes the first broadcast sent in this test's fresh application; its action is
		// the package name followed by ".INITIALIZE".
		assertEquals(app.getPackageName() + ".INITIALIZE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Dialog loading = load(activity);
		assertFalse(loading.isShowing());
		assertEquals("欢迎使用", ((TextView) loading.findViewById(R.id.textview_tip)).getText().toString());
		assertTrue(RandomQuestion.getInstance(app) != null && PianoKeySound.getManager(app) != null
				&& VocalityManager.getInstance(app) != null && Constant.blackNote != null);
		// The loader also creates the Record folder under the app's sdcard root, which the
		// recording screens write into.
		assertTrue(new File("/mnt/sdcard/shichanglianernew/Record").isDirectory());
		screenshot(activity, new File("target/launch_main.png"));
	}

	/** A package that cannot be installed shows its toast and stays marked for the next start. */
	@Test
	public void failedPackageIsRetriedOnNextStart() throws Exception {
		// Swaps the Melody folder for a plain file of the same name so unpacking the melody
		// package into it fails; any ".kept" copy left by an interrupted run is removed before the
		// real folder is moved aside.
		File blocker = new File("/mnt/sdcard/shichanglianernew/Melody");
		File installed = new File(blocker.getPath() + ".kept");
		deleteTree(installed);
		blocker.getParentFile().mkdirs();
		blocker.renameTo(installed);
		assertTrue(blocker.createNewFile());
		try {
			LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			// Removing the flag makes the loader treat the melody package as not yet installed.
			activity.getSharedPreferences("shichanglianer", 0).edit().remove("first_install_melody_staves").commit();
			load(activity);
			assertEquals("旋律曲谱包解压失败", latestToast());
			// -1 is the default, so the key is still absent and the next start will try the
			// install again.
			assertEquals(-1, activity.getSharedPreferences("shichanglianer", 0).getInt("first_install_melody_staves", -1));
		} finally {
			blocker.delete();
			installed.renameTo(blocker);
		}
	}

	/** Leaving while the packages install lets them finish without the dialog or update check; leaving earlier starts no loader. */
	@Test
	public void leavingTheLaunchScreenKeepsItsLoaderOffIt() throws Exception {
		ActivityController<LaunchActivity> left = Robolectric.buildActivity(LaunchActivity.class).setup();
		TextView tip;
		synchronized (left.get().getAssets()) { // the loader waits for the packages until the screen is gone
			idle(100);
			// The tip view is captured before the destroy because it is checked long after the
			// screen is gone.
			tip = ShadowDialog.getLatestDialog().findViewById(R.id.textview_tip);
			left.pause().stop().destroy();
			idle(1); // the dialog's dismiss listener, next on the looper after the destroy
		}
		// Polls for up to 600 rounds of 50 ms real sleep plus 50 ms looper time until the melody
		// flag is 1, meaning the install completed without the screen.
		for (int i = 0; i < 600 && left.get().getSharedPreferences("shichanglianer", 0).getInt("first_install_melody_staves", -1) != 1; i++) {
			Thread.sleep(50);
			idle(50);
		}
		Thread.sleep(200);
		idle(400);
		// A load that finishes on screen writes the welcome text into the tip (see
		// startsFromTheLauncher); its absence shows that step did not run for the departed screen.
		assertFalse("欢迎使用".contentEquals(tip.getText()));

		// Destroying straight after setup, before any idle, is the "leaving earlier" case; 150 ms
		// later the latest dialog is not showing.
		Robolectric.buildActivity(LaunchActivity.class).setup().pause().stop().destroy();
		idle(150);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachButtonOpensItsScreen() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// ids and screens are parallel arrays: the button at index i must start screens[i].
		// getNextStartedActivity consumes the intent, so each round sees only its own click.
		int[] ids = { R.id.ImageButton_see_sing, R.id.ImageButton_ear_singel, R.id.ImageButton_ear_double,
				R.id.ImageButton_ear_chord, R.id.ImageButton_ear_rhythm, R.id.ImageButton_ear_melody,
				R.id.ImageButton_exam, R.id.ImageButton_setting };
		Class<?>[] screens = { SeeSinging.class, EarSingle.class, EarDouble.class, EarChord.class, EarRhythm.class,
				EarMelody.class, SingingListeningExam.class, AppSetting.class };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void testButtonShowsDisplayAndOpensTestScreen() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The test button is located by its label through findByText rather than by an id.
		View test = findByText(activity.getWindow().getDecorView(), "测试");
		test.performClick();
		assertTrue(latestToast().endsWith("分辨率(1024,720)"));
		assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Idles 100 ms so the loader can show its dialog, then runs up to 600 rounds of 50 ms sleep
	 * and 300 ms looper time while the dialog shows; the dialog is returned whether or not it
	 * closed, and callers assert on that.
	 */
	static Dialog load(Activity activity) throws InterruptedException {
		idle(100);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		for (int i = 0; i < 600 && loading.isShowing(); i++) {
			Thread.sleep(50);
			idle(300);
		}
		return loading;
	}

	/** The text of the toast ToastShow showed last (it reuses its toasts and changes their text). */
	static String latestToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/**
	 * Depth-first pre-order search that returns the first TextView whose text equals text, or null
	 * if there is none; callers that chain a method call onto the result fail with a
	 * NullPointerException when nothing matches.
	 */
	static View findByText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findByText(g.getChildAt(i), text);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	static void screenshot(Activity activity, File png) throws Exception {
		screenshot(activity.getWindow().getDecorView(), png);
	}

	static void screenshot(View root, File png) throws Exception {
		// The view must already be laid out, because createBitmap rejects a width or height of
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Deletes children before their parent because File.delete fails on a non-empty folder; for a
	 * missing path listFiles returns null and delete simply returns false.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	public static void idle(long ms) {
		// idleFor runs only the main looper's tasks due within the given time and does not run
		// other threads, which is why the polling helpers also sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the app's threads (real sleeps) run until `done` holds or 4 s have passed. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 40 ms idle and 40 ms sleep give about 4 s; the condition is checked right
		// after each idle so posted results are seen.
		for (int i = 0; i < 100; i++) {
			idle(40);
			if (done.getAsBoolean())
				return true;
			Thread.sleep(40);
		}
		return false;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle(50);
	}

	/**
	 * Leaves on disk what the app's start (the launcher's loader) leaves there for a screen opened
	 * directly: the score packages and the folders the screens write into.
	 */
	static void installAsTheStartDoes() {
		// The zip name is the assertion message, so a failure names the package that did not
		// unpack.
		for (String zip : new String[] { "SeeSing_premium.zip", "Rhythm_premium.zip", "Melody_premium.zip" })
			assertTrue(zip, Tool.uncompressZIP(RuntimeEnvironment.getApplication(), zip));
		Tool.createStorageFile();
	}

	/** Builds the screen, makes Constant from it and the disk as the launcher would have, then sets the screen up. */
	static <T extends Activity> ActivityController<T> setUpWithConstant(Class<T> screen) {
		installAsTheStartDoes();
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		// Constant is initialised from the built but not yet created activity, so it is ready
		// before setup runs the screen's onCreate.
		Constant.getInstance(controller.get());
		return controller.setup();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Starts the stand-in server and sends the app's http through it. */
	public static HttpServer startStandInServer() throws IOException {
		// Port 0 lets the system pick a free port, which is then read back for the proxy.
		HttpServer server = StandInServer.start(0);
		useProxy(server.getAddress().getPort());
		return server;
	}

	public static void useProxy(int port) {
		// HttpURLConnection reads these standard properties, so every plain http connection in the
		// JVM goes through this port until clearProxy runs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}

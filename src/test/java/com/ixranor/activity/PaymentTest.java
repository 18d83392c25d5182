/*
 * Tests the purchase flow on AppSetting: tapping 购买 fetches a price list over http. Each test
 * chooses where that request lands by pointing the JVM http proxy at StandInServer, a closed port,
 * a socket that never answers, or a SOAP server built in the test. openPayment is the common path:
 * set the proxy, click, then alternate looper idling with real sleeps until a new dialog has
 * appeared and closed. The @After method clears the proxy so later tests connect directly.
 */
package com.ixranor.activity;

import standin.StandInServer;

import static com.ixranor.activity.LaunchActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Semaphore;

import xx.fjsoft.Tool.myApplication;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@After
	public void clearProxy() {
		LaunchActivityTest.clearProxy();
	}

	/** 购买 on the settings screen loads the stand-in's price list; picking a month shows its price. */
	@Test
	public void paymentLoadsPricesAndPicksAMonth() throws Exception {
		HttpServer server = StandInServer.start(0);
		try {
			ActivityController<AppSetting> controller = Robolectric.buildActivity(AppSetting.class).setup();
			AppSetting activity = controller.get();
			// The returned dialog has already closed, but its tip still holds the loading text it
			// showed.
			Dialog loading = openPayment(activity, server.getAddress().getPort());
			assertEquals("加载数据中...", ((TextView) loading.findViewById(R.id.textview_tip)).getText().toString());
			Spinner spinner = activity.findViewById(R.id.Spinner_price);
			assertEquals(4, spinner.getCount());
			// Setting the selection posts the item-selected callback, so the looper must be idled
			// before the price field and the myApplication statics change.
			spinner.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("28￥", ((TextView) activity.findViewById(R.id.EditText_price_one)).getText().toString());
			// month and price are kept as strings, here "3" and "28" for the second entry.
			assertEquals("3", myApplication.month);
			assertEquals("28", myApplication.price);
			LaunchActivityTest.screenshot(activity, new File("target/payment.png"));

			// back on the screen the list is fetched again; a month picked meanwhile still has its price
			try (ServerSocket silent = new ServerSocket(0)) { // takes the call and never answers
				LaunchActivityTest.useProxy(silent.getLocalPort());
				controller.pause().resume();
				idle(50);
				// The real sleep gives the fetch thread time to connect and block before the
				// spinner is used.
				Thread.sleep(300);
				spinner.setSelection(2);
				shadowOf(Looper.getMainLooper()).idle();
				// Picking another month while the refetch hangs still shows that month's price
				// from the earlier list.
				assertEquals("50￥", ((TextView) activity.findViewById(R.id.EditText_price_one)).getText().toString());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void paymentReportsServerDownAndNoNetwork() throws Exception {
		int closedPort;
		// Binding a free port and closing it at once yields a port where connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		assertFalse(openPayment(activity, closedPort).isShowing());
		// Here the toast is a plain Toast, so ShadowToast's text is read instead of
		// LaunchActivityTest.latestToast.
		assertEquals("访问不到服务器,请检查网络！", ShadowToast.getTextOfLatestToast());

		// With no active network the app reports no connection instead of trying the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(openPayment(activity, closedPort).isShowing());
		assertEquals("没有网络,请连接!", ShadowToast.getTextOfLatestToast());
	}

	/** A price record without its price closes the loading dialog and tells; a list that comes after the screen left is dropped. */
	@Test
	public void paymentReportsABadPriceListAndOutlivesItsScreen() throws Exception {
		// A one-element array lets the handler see the body being replaced later. The first record
		// has one field fewer than the complete "1&amp;10:3&amp;28" used below; &amp; is the XML
		// escape for &.
		String[] list = { "1&amp;10:3" };
		// One permit: the first request is answered at once, and the second blocks until the
		// screen that asked for it has been destroyed.
		Semaphore answer = new Semaphore(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			answer.acquireUninterruptibly();
			byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><r xmlns=\"http://tempuri.org/\">"
					+ "<shichanglianer_price_selectResult>" + list[0] + "</shichanglianer_price_selectResult></r></soap:Body></soap:Envelope>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
			// The record without its price ends the same way a refused connection does: the dialog
			// closes and the unreachable toast is shown.
			assertFalse(openPayment(activity, server.getAddress().getPort()).isShowing());
			assertEquals("访问不到服务器,请检查网络！", ShadowToast.getTextOfLatestToast());

			list[0] = "1&amp;10:3&amp;28";
			ActivityController<AppSetting> left = Robolectric.buildActivity(AppSetting.class).setup();
			LaunchActivityTest.findByText(left.get().getWindow().getDecorView(), "购买").performClick();
			idle(50);
			left.pause().stop().destroy();
			// The permit is released only after the destroy, so the complete list reaches a screen
			// that is gone; the loop then gives 2 s of real and looper time for late callbacks,
			// and the test passes if none of them throws.
			answer.release();
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				idle(100);
			}
		} finally {
			// A second release in finally keeps a handler from waiting forever if the test failed
			// before the first one.
			answer.release();
			server.stop(0);
		}
	}

	/** Taps 购买 with the app's network going through the given proxy port and waits until its loading dialog closes. */
	private static Dialog openPayment(AppSetting activity, int proxyPort) throws InterruptedException {
		LaunchActivityTest.useProxy(proxyPort);
		// The dialog shown before the click is remembered, so the loop can tell the new loading
		// dialog from one left by an earlier call.
		Dialog before = ShadowDialog.getLatestDialog();
		LaunchActivityTest.findByText(activity.getWindow().getDecorView(), "购买").performClick();
		Dialog loading = before;
		// Runs at most 200 rounds, stopping once a different dialog has appeared and is no longer
		// showing.
		for (int i = 0; i < 200 && (loading == before || loading.isShowing()); i++) {
			idle(300);
			loading = ShadowDialog.getLatestDialog();
			Thread.sleep(50);
		}
		return loading;
	}
}

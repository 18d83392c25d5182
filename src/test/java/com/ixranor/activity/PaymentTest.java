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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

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
			AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
			Dialog loading = openPayment(activity, server.getAddress().getPort());
			assertEquals("加载数据中...", ((TextView) loading.findViewById(R.id.textview_tip)).getText().toString());
			Spinner spinner = activity.findViewById(R.id.Spinner_price);
			assertEquals(4, spinner.getCount());
			spinner.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("28￥", ((TextView) activity.findViewById(R.id.EditText_price_one)).getText().toString());
			assertEquals("3", myApplication.month);
			assertEquals("28", myApplication.price);
			LaunchActivityTest.screenshot(activity, new File("target/payment.png"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void paymentReportsServerDownAndNoNetwork() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		assertFalse(openPayment(activity, closedPort).isShowing());
		assertEquals("访问不到服务器,请检查网络！", ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(openPayment(activity, closedPort).isShowing());
		assertEquals("没有网络,请连接!", ShadowToast.getTextOfLatestToast());
	}

	/** Taps 购买 with the app's network going through the given proxy port and waits until its loading dialog closes. */
	private static Dialog openPayment(AppSetting activity, int proxyPort) throws InterruptedException {
		LaunchActivityTest.useProxy(proxyPort);
		Dialog before = ShadowDialog.getLatestDialog();
		LaunchActivityTest.findByText(activity.getWindow().getDecorView(), "购买").performClick();
		Dialog loading = before;
		for (int i = 0; i < 200 && (loading == before || loading.isShowing()); i++) {
			idle(300);
			loading = ShadowDialog.getLatestDialog();
			Thread.sleep(50);
		}
		return loading;
	}
}

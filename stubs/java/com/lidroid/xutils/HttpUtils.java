/*
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): only the download call the app
 * uses. It downloads on a background thread with HttpURLConnection, writes the body to the target
 * file and reports on the main thread; the HTTP status is the failure code, 0 for an I/O error.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final int timeout;

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	/** autoResume and autoRename are accepted and not used: the whole body is written to target. */
	public HttpHandler<File> download(final String url, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Runnable report;
				try {
					final File file = fetch(url, new File(target));
					report = new Runnable() {
						public void run() {
							ResponseInfo<File> info = new ResponseInfo<File>();
							info.result = file;
							callBack.onSuccess(info);
						}
					};
				} catch (final HttpException e) {
					report = new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				final Runnable result = report;
				main.post(new Runnable() {
					public void run() {
						if (!handler.isCancelled())
							result.run();
					}
				});
			}
		}).start();
		return handler;
	}

	private File fetch(String url, File target) throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int status = conn.getResponseCode();
			if (status >= 300) {
				conn.disconnect();
				throw new HttpException(status, conn.getResponseMessage());
			}
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			return target;
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		}
	}
}

/*
 * The version file goes to the cache directory, and the root element's version and url attributes
 * are read from it. The version is compared as a float with the running one, and only a newer one
 * opens the dialog. The APK is saved under Tool.BASE_PATH, using the url's last path segment as
 * its name, and then the installer is opened.
 */
package com.zenrorel.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenrorel.Control.ToastShow;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;

/**
 * Checks version.xml (<update version="1.1" url="http://.../x.apk"/>) and, when the server's
 * version is higher, offers the APK and hands it to the system installer. Only a user-started
 * check reports "latest" or an unreachable server.
 */
public class DownloadAPK {
	/**
	 * Static, so it is shared by every instance; download sets it to true, and the download toasts
	 * show only while it is true.
	 */
	public static boolean back_Toast = true;
	private Context context;
	private ToastShow ts;

	public DownloadAPK(Context context, String versionUrl, final float currentVersion, final boolean userStarted, boolean arg) {
		this.context = context;
		ts = ToastShow.getInstance(context);
		new HttpUtils(3000).download(versionUrl, context.getCacheDir() + "/version.xml", false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				try {
					FileInputStream in = new FileInputStream(responseInfo.result);
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					// nextTag moves to the root element, whose attributes are read next.
					parser.nextTag();
					String version = parser.getAttributeValue(null, "version");
					String url = parser.getAttributeValue(null, "url");
					in.close();
					// Example: "1.10" parses to 1.1 and is not newer than 1.1, while "1.2" is
					// newer; a missing attribute makes parseFloat throw into the catch.
					if (Float.parseFloat(version) > currentVersion)
						offer(version, url);
					else if (userStarted)
						ts.show("当前已是最新版本");
				} catch (Exception e) {
					// Parse errors are reported like an unreachable server, so they too show a
					// toast only for a user-started check.
					onFailure(null, e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (userStarted)
					ts.show("无法连接更新服务器");
			}
		});
	}

	private void offer(String version, final String url) {
		// A finishing activity cannot show the dialog, so no offer is made.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		new AlertDialog.Builder(context).setTitle("软件更新").setMessage("发现新版本 " + version + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void download(String url) {
		back_Toast = true;
		ts.show("正在下载新版本...");
		// Example: a url ending in /x.apk is saved as BASE_PATH/x.apk.
		new HttpUtils(3000).download(url, Tool.BASE_PATH + "/" + Uri.parse(url).getLastPathSegment(), false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (back_Toast)
					ts.show("下载完成");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
				// The context may not be an Activity, and starting an activity from such a context
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (back_Toast)
					ts.show("新版本下载失败");
			}
		});
	}
}

package com.zenrorel.Util;

import android.content.Context;

public class DownloadAPK {
	public static boolean back_Toast = true;

	public DownloadAPK(Context context, String versionUrl, float currentVersion, boolean userStarted, boolean arg) {
	}
}

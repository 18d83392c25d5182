/*
 * Answers whether the device has a connected active network; with none active,
 * getActiveNetworkInfo returns null and the result is false.
 */
package xx.fjsoft.Tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tool {
	public boolean netWorkConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

/*
 * Sends a broadcast whose action is the package name plus ".INITIALIZE"; setPackage limits
 * delivery to receivers inside this same app.
 */
package xx.fjnuit.communicate;

import android.content.Context;
import android.content.Intent;

/**
 * 启动时发送广播，告知本应用已启动
 */
public class NativeHelp {
	public void initialize(Context context) {
		Intent intent = new Intent(context.getPackageName() + ".INITIALIZE");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

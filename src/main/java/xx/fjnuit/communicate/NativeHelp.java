package xx.fjnuit.communicate;

import android.content.Context;

public class NativeHelp {
	public void initialize(Context context) {
	}
}

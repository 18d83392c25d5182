package xx.fjsoft.Tool;

import android.content.Context;

public class Tool {
	public boolean netWorkConnect(Context context) { return false; }
}

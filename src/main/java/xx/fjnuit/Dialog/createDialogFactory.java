package xx.fjnuit.Dialog;

import android.app.Dialog;
import android.content.Context;

public class createDialogFactory {
	public static Dialog createDialog(Context context, String msg) { return new Dialog(context); }
}

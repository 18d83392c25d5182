/*
 * Builds a dialog from the showdialog style and loading_layout with no title bar and no cancel by
 * the user, puts msg into textview_tip and returns it unshown, so the caller must call show.
 */
package xx.fjnuit.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixranor.activity.R;

/** The loading dialog, built as LaunchActivity builds its own; returned unshown. */
public class createDialogFactory {
	public static Dialog createDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.showdialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_layout);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.textview_tip)).setText(msg);
		return dialog;
	}
}

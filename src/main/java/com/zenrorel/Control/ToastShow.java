package com.zenrorel.Control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixranor.activity.R;

/**
 * Singleton holding the first context it is given.
 */
public class ToastShow {
	private static ToastShow ts;
	private Context context;
	/**
	 * Static and created once, so repeated messages update the text of the same toast instead of
	 * queuing new ones; toast1 is plain, toast2 centered.
	 */
	private static Toast toast1 = null;
	private static Toast toast2 = null;

	private ToastShow(Context context) {
		this.context = context;
	}

	public static ToastShow getInstance(Context context) {
		if (ts == null) {
			ts = new ToastShow(context);
		}
		return ts;
	}

	public void show(String message) {
		TextView t;
		if (toast1 == null) {
			toast1 = new Toast(context);
			toast1.setDuration(Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(context).inflate(com.ixranor.activity.R.layout.toast_view, null);
			toast1.setView(view);
			t = (TextView) view.findViewById(com.ixranor.activity.R.id.toast_text);
		} else {
			t = (TextView) toast1.getView().findViewById(R.id.toast_text);
		}

		t.setText(message);
		toast1.show();
	}

	public void showAt(String message) {
		TextView t;
		if (toast2 == null) {
			toast2 = new Toast(context);
			toast2.setDuration(Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(context).inflate(com.ixranor.activity.R.layout.toast_view, null);
			toast2.setView(view);
			t = (TextView) view.findViewById(com.ixranor.activity.R.id.toast_text);
		} else {
			t = (TextView) toast2.getView().findViewById(R.id.toast_text);
		}

		t.setText(message);
		// Centered, then shifted by a vertical margin of 0.08 of the screen.
		toast2.setGravity(Gravity.CENTER, 0, 0);
		toast2.setMargin(0, 0.08f);
		toast2.show();
	}

	public void closed() {
		if (toast1 != null) {
			toast1.cancel();
		}
		if (toast2 != null) {
			toast2.cancel();
		}
	}
}

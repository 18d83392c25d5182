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
	 * queuing new ones; plainToast is plain, centeredToast centered.
	 */
	private static Toast plainToast = null;
	private static Toast centeredToast = null;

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
		if (plainToast == null) {
			plainToast = new Toast(context);
			plainToast.setDuration(Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
			plainToast.setView(view);
			t = (TextView) view.findViewById(R.id.toast_text);
		} else {
			t = (TextView) plainToast.getView().findViewById(R.id.toast_text);
		}

		t.setText(message);
		plainToast.show();
	}

	public void showAt(String message) {
		TextView t;
		if (centeredToast == null) {
			centeredToast = new Toast(context);
			centeredToast.setDuration(Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
			centeredToast.setView(view);
			t = (TextView) view.findViewById(R.id.toast_text);
		} else {
			t = (TextView) centeredToast.getView().findViewById(R.id.toast_text);
		}

		t.setText(message);
		// Centered, then shifted by a vertical margin of 0.08 of the screen.
		centeredToast.setGravity(Gravity.CENTER, 0, 0);
		centeredToast.setMargin(0, 0.08f);
		centeredToast.show();
	}

	public void closed() {
		if (plainToast != null) {
			plainToast.cancel();
		}
		if (centeredToast != null) {
			centeredToast.cancel();
		}
	}
}

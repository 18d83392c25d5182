package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class UpdateStaveDialog extends AlertDialog {
	public UpdateStaveDialog(Context context) {
		super(context);
	}
}

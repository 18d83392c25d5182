package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SeeSingingSettingDialog extends AlertDialog {
	public SeeSingingSettingDialog(Context context) {
		super(context);
	}
}

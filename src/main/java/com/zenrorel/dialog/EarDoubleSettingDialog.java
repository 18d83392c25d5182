package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarDoubleSettingDialog extends AlertDialog {
	public EarDoubleSettingDialog(Context context) {
		super(context);
	}
}

package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarSingleSettingDialog extends AlertDialog {
	public EarSingleSettingDialog(Context context) {
		super(context);
	}
}

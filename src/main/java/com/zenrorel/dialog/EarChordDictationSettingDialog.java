package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarChordDictationSettingDialog extends AlertDialog {
	public EarChordDictationSettingDialog(Context context) {
		super(context);
	}
}

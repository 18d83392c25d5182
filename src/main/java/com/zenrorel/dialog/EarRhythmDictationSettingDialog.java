package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarRhythmDictationSettingDialog extends AlertDialog {
	public EarRhythmDictationSettingDialog(Context context) {
		super(context);
	}
}

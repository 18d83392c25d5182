package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarChordAnalysisConnSettingDialog extends AlertDialog {
	public EarChordAnalysisConnSettingDialog(Context context) {
		super(context);
	}
}

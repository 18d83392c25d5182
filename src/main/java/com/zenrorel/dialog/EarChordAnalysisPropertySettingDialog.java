package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EarChordAnalysisPropertySettingDialog extends AlertDialog {
	public EarChordAnalysisPropertySettingDialog(Context context) {
		super(context);
	}
}

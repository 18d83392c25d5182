package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zenrorel.customview.TestStandardView;

public class SeeAndSingleExamSettingDialog extends AlertDialog {
	public SeeAndSingleExamSettingDialog(Context context, TestStandardView view) {
		super(context);
	}
}

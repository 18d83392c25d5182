package com.zenrorel.dialog;

import android.content.Context;

import java.util.ArrayList;

public class SeeSingPushDialog extends PushStaveDialog {
	public SeeSingPushDialog(Context context) {
		super(context);
	}

	@Override
	public void handlerStave(ArrayList<String> list, int no) {
	}
}

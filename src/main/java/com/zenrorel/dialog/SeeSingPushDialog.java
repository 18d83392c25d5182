package com.zenrorel.dialog;

import android.content.Context;

import com.ixranor.activity.SeeSinging;

import java.util.ArrayList;

public class SeeSingPushDialog extends PushStaveDialog {

	private SeeSinging seeSinging;

	public SeeSingPushDialog(Context context) {
		super(context);
		seeSinging = (SeeSinging) context;
	}

	@Override
	public void handlerStave(ArrayList<String> list, int no) {
		// SeeSinging prefixes the SeeSing folder itself and steps past startIndex before reading
		seeSinging.forcePractice();
		seeSinging.extractQuestion(list, no - 1, "推荐");
		seeSinging.toNextShiChangData(1);
	}

}

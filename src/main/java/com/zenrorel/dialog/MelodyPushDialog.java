package com.zenrorel.dialog;

import android.content.Context;

import com.ixranor.activity.EarMelody;

import java.util.ArrayList;

public class MelodyPushDialog extends PushStaveDialog {

	 
	 private EarMelody earMelody;
	 
	public MelodyPushDialog(Context context) {
		super(context);
		earMelody = (EarMelody) context;
	}

	@Override
	public void handlerStave(ArrayList<String> list, int no) {
		earMelody.forePractice();
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			path = "/mnt/sdcard/shichanglianernew/Melody/" + path;
			list.set(i, path);
		}
		earMelody.updateQuestionList(list, "推荐", no);
	}

}

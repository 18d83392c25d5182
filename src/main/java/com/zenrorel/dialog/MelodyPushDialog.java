/*
 * Dialog for the melody ear screen: when an entry is tapped, the host EarMelody is forced into
 * practice and gets the Melody-folder paths and the chosen index.
 */
package com.zenrorel.dialog;

import android.content.Context;

import com.ixranor.activity.EarMelody;

import java.util.ArrayList;

public class MelodyPushDialog extends PushStaveDialog {

	 
	 private EarMelody earMelody;
	 
	public MelodyPushDialog(Context context) {
		super(context);
		// The cast means this dialog must be built from an EarMelody activity.
		earMelody = (EarMelody) context;
	}

	@Override
	public void handlerStave(ArrayList<String> list, int no) {
		earMelody.forePractice();
		for (int i = 0; i < list.size(); i++) {
			// Turns each relative entry path into a full path under the fixed Melody folder.
			list.set(i, "/mnt/sdcard/shichanglianernew/Melody/" + list.get(i));
		}
		earMelody.updateQuestionList(list, "推荐", no);
	}

}

/*
 * Dialog for the rhythm ear screen: when an entry is tapped, the host EarRhythm is forced into
 * practice and gets the Rhythm-folder paths and the chosen index.
 */
package com.zenrorel.dialog;

import android.content.Context;

import com.ixranor.activity.EarRhythm;

import java.util.ArrayList;

public class RhythmPushDialog extends PushStaveDialog {

	
	EarRhythm earRhythm;
	
	public RhythmPushDialog(Context context) {
		super(context);
		// The cast means this dialog must be built from an EarRhythm activity.
		earRhythm =  (EarRhythm) context;
	}

	@Override
	public void handlerStave(ArrayList<String> list, int no) {
		earRhythm.forcePractice();
		for (int i = 0; i < list.size(); i++) {
			// Turns each relative entry path into a full path under the fixed Rhythm folder.
			list.set(i, "/mnt/sdcard/shichanglianernew/Rhythm/" + list.get(i));
		}
		earRhythm.updateQuestionList(list, no, "推荐");
	}

}

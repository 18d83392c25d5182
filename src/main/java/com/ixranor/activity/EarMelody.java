package com.ixranor.activity;

import java.util.ArrayList;

public class EarMelody extends BaseActivity {
	public boolean isPushDialogOpen;

	public void forePractice() {
	}

	public void updateQuestionList(ArrayList<String> paths, String rank, int no) {
	}

	public void onRecordComplete() {
	}
}

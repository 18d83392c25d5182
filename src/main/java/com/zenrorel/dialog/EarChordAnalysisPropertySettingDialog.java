package com.zenrorel.dialog;

import com.ixranor.activity.EarChord;
import com.zenrorel.Control.ToastShow;

import java.util.ArrayList;

/** The chord names the quality question chooses its four options from. */
public class EarChordAnalysisPropertySettingDialog extends ChordSettingDialog {

	public EarChordAnalysisPropertySettingDialog(EarChord earChord) {
		super(earChord, "和弦性质设置");
	}

	@Override
	void build() {
		nameRows(mQuestion.getListMixType());
	}

	/** designChord_property needs four different names, each present in the data. */
	@Override
	boolean apply() {
		ArrayList<String> names = ticked(0, nameBoxes.size());
		if (names.size() < 4) {
			ToastShow.getInstance(earChord).showAt("请至少选择四种和弦");
			return false;
		}
		mQuestion.setListMixType(names);
		earChord.toNextQuestion_property();
		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		earChord.isDialogOpen_property = false;
	}
}

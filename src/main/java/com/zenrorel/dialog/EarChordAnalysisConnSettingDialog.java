/*
 * Shows the option count and the chord family for the progression question, then writes them back
 * to EarChord and RandomQuestion and redraws the tabs.
 */
package com.zenrorel.dialog;

import android.widget.RadioGroup;

import com.ixranor.activity.EarChord;

/** Number of options (2-4) and triad-only (type 3) or triad and seventh (type 0) progressions. */
public class EarChordAnalysisConnSettingDialog extends ChordSettingDialog {
	private RadioGroup mode, type;

	public EarChordAnalysisConnSettingDialog(EarChord earChord) {
		super(earChord, "和弦连接设置");
	}

	@Override
	void build() {
		// Option counts 2-4 map to radio indexes 0-2 by subtracting 2.
		mode = choice("选项", new String[] { "二选一", "三选一", "四选一" }, earChord.cur_choiceMode - 2);
		type = choice("和弦", new String[] { "三和弦", "三和弦与七和弦" }, mQuestion.getType() == 3 ? 0 : 1);
	}

	@Override
	boolean apply() {
		earChord.cur_choiceMode = picked(mode) + 2;
		// Radio 0 is stored as type 3; any other choice is stored as type 0.
		mQuestion.setType(picked(type) == 0 ? 3 : 0);
		earChord.showTabView(earChord.cur_choiceMode, true);
		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the open flag on every dismissal, whether it comes from OK or from Cancel.
		earChord.isDialogOpen_conn = false;
	}
}

package com.zenrorel.dialog;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ixranor.activity.EarChord;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.model.ChordModel;

import java.util.ArrayList;

/**
 * Count, chord names and accidentals of the dictation questions. Accidental box i is tonality
 * code i-1 (ChordModel: -1 none, 0-2 one to three sharps, 3-6 one to four flats).
 */
public class EarChordDictationSettingDialog extends ChordSettingDialog {
	private static final String[] TONALITY = { "无变化音", "1个升号", "2个升号", "3个升号", "1个降号", "2个降号", "3个降号", "4个降号" };
	private final ArrayList<CheckBox> tonality = new ArrayList<CheckBox>();
	private RadioGroup count;

	public EarChordDictationSettingDialog(EarChord earChord) {
		super(earChord, "和弦听写设置");
	}

	@Override
	void build() {
		count = choice("个数", new String[] { "1", "2", "3", "4", "5", "6", "7", "8" }, earChord.dictationCount - 1);
		ArrayList<String> names = mQuestion.getList3Type();
		names.addAll(mQuestion.getList7Type());
		nameRows(names);
		ArrayList<Integer> codes = mQuestion.getListTonality();
		LinearLayout r = row("变化音");
		for (int i = 0; i < TONALITY.length; i++) {
			if (i == 4)
				r = row("");
			tonality.add(box(r, new CheckBox(getContext()), TONALITY[i], codes.contains(i - 1)));
		}
	}

	/**
	 * designChordProblem draws distinct chords of the chosen names and codes until it has the
	 * count, so a count the data cannot fill is refused here.
	 */
	@Override
	boolean apply() {
		int n = picked(count) + 1;
		ArrayList<String> list3 = ticked(0, 9), list7 = ticked(9, nameBoxes.size());
		ArrayList<Integer> codes = new ArrayList<Integer>();
		for (int i = 0; i < tonality.size(); i++)
			if (tonality.get(i).isChecked())
				codes.add(i - 1);
		int fit = 0;
		for (ChordModel cm : mQuestion.getLib_mixchord())
			if ((list3.contains(cm.getName()) || list7.contains(cm.getName()))
					&& (codes.contains(cm.getChangeDownID()) || codes.contains(cm.getChangeUpID())))
				fit++;
		if (fit < n) {
			ToastShow.getInstance(earChord).showAt("所选和弦与变化音出不了" + n + "个和弦,请多选或减少个数");
			return false;
		}
		earChord.dictationCount = n;
		mQuestion.setList3Type(list3);
		mQuestion.setList7Type(list7);
		mQuestion.setListTonality(codes);
		earChord.toNextQuestion_dictation();
		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		earChord.isDialogOpen_dictation = false;
	}
}

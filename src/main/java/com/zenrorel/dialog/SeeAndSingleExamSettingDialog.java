/*
 * Sets how many single-note, interval, triad and seventh questions each exam page has, using four
 * number pickers that start at their maximum. It registers itself with SingingListeningExam when
 * constructed and unregisters on every dismissal. OK requires at least one single-note question,
 * one interval question and one chord question, then dismisses before passing the four counts to
 * dialogFeedback.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.ixranor.activity.R;
import com.ixranor.activity.SingingListeningExam;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.customview.TestStandardView;

/**
 * 综合测试设置:单音、音程、三和弦、七和弦的题数
 */
public class SeeAndSingleExamSettingDialog extends AlertDialog {

	private SingingListeningExam sle;

	public SeeAndSingleExamSettingDialog(SingingListeningExam sle, TestStandardView view) {
		super(sle);
		this.sle = sle;
		sle.setSettingDialog(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_setting_dialog);
		final NumberPicker[] pickers = { (NumberPicker) findViewById(R.id.exam_single),
				(NumberPicker) findViewById(R.id.exam_double), (NumberPicker) findViewById(R.id.exam_3chord),
				(NumberPicker) findViewById(R.id.exam_7chord) };
		// 每页最多10题(和弦页为三和弦与七和弦之和)，默认10,10,5,5
		int[] max = { 10, 10, 5, 5 };
		for (int i = 0; i < pickers.length; i++) {
			pickers[i].setMaxValue(max[i]);
			pickers[i].setValue(max[i]);
		}
		findViewById(R.id.exam_setting_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int single = pickers[0].getValue(), interval = pickers[1].getValue();
				int triad = pickers[2].getValue(), seventh = pickers[3].getValue();
				// Triads and sevenths share a page, so only their sum must be at least 1; 0 triads
				// and 3 sevenths passes.
				if (single < 1 || interval < 1 || triad + seventh < 1) {
					ToastShow.getInstance(sle).showAt("单音、音程、和弦每页至少1题");
					return;
				}
				// dismiss runs first, so setSettingDialog(null) has already happened by the time
				// dialogFeedback is called.
				dismiss();
				sle.dialogFeedback(single, interval, triad, seventh);
			}
		});
		findViewById(R.id.exam_setting_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		sle.setSettingDialog(null);
	}
}

/*
 * Settings for the single-note and interval questions. onCreate fills three rows from choice:
 * radio buttons 1-8 whose ids equal their count, one check box per distance and one per black key,
 * each ticked by its matching bit. OK reads the count from the checked id and collects the ticked
 * distances as 1-8 and the black keys as 0-4, then asks canFinish. Only after that passes does it
 * store the bits back into choice, pass the lists to RandomQuestion.updatParams and call applied
 * before dismissing. A refusal keeps the dialog open and shows a toast.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixranor.activity.R;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;

import java.util.ArrayList;

/**
 * Count (1-8), distances (一度-八度) and black keys (0-4) of the single-note and interval questions,
 * applied with RandomQuestion.updatParams. choice = {count, distance bits, black-key bits} is kept
 * by the subclass between openings.
 */
abstract class NoteSettingDialog extends AlertDialog {
	private static final String[] DEGREES = { "一度", "二度", "三度", "四度", "五度", "六度", "七度", "八度" };
	private static final String[] KEYS = { "#C/bD", "#D/bE", "#F/bG", "#G/bA", "#A/bB" };
	private final String title;
	private final int[] choice;
	private RadioGroup countGroup;
	private LinearLayout degreeRow, keyRow;

	NoteSettingDialog(Context context, String title, int[] choice) {
		super(context);
		this.title = title;
		this.choice = choice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_note_setting);
		((TextView) findViewById(R.id.note_setting_title)).setText(title);
		countGroup = (RadioGroup) findViewById(R.id.note_setting_count);
		for (int i = 1; i <= 8; i++) {
			RadioButton rb = new RadioButton(getContext());
			// The id doubles as the count, so OK reads the count straight from
			// getCheckedRadioButtonId.
			rb.setId(i);
			addBox(countGroup, rb, "" + i, i == choice[0]);
		}
		degreeRow = (LinearLayout) findViewById(R.id.note_setting_degree);
		for (int i = 0; i < DEGREES.length; i++)
			addBox(degreeRow, new CheckBox(getContext()), DEGREES[i], (choice[1] >> i & 1) == 1);
		keyRow = (LinearLayout) findViewById(R.id.note_setting_key);
		for (int i = 0; i < KEYS.length; i++)
			addBox(keyRow, new CheckBox(getContext()), KEYS[i], (choice[2] >> i & 1) == 1);

		findViewById(R.id.note_setting_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.note_setting_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = countGroup.getCheckedRadioButtonId();
				// Distances are numbered from 1 to match the degree names; keys are numbered from
				// 0 to index the black keys.
				ArrayList<Byte> degrees = ticked(degreeRow, 1), keys = ticked(keyRow, 0);
				if (!canFinish(count, degrees, keys)) {
					ToastShow.getInstance(getContext()).showAt("这些度数出不了这么多题,请多选度数或减少个数");
					return;
				}
				// choice is written only after canFinish passes, so a refused setting is not
				// remembered for the next opening.
				choice[0] = count;
				choice[1] = bits(degreeRow);
				choice[2] = bits(keyRow);
				RandomQuestion.getInstance(getContext()).updatParams(count, degrees, keys);
				applied();
				dismiss();
			}
		});
	}

	private void addBox(LinearLayout row, CompoundButton box, String text, boolean checked) {
		box.setText(text);
		box.setTextColor(Color.BLACK);
		box.setChecked(checked);
		row.addView(box);
	}

	private ArrayList<Byte> ticked(LinearLayout row, int first) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (((CheckBox) row.getChildAt(i)).isChecked())
				list.add((byte) (first + i));
		return list;
	}

	/**
	 * Packs the boxes into an int with bit i for box i; ticking 二度 and 五度 gives 2 + 16 = 18.
	 */
	private int bits(LinearLayout row) {
		int b = 0;
		for (int i = 0; i < row.getChildCount(); i++)
			if (((CheckBox) row.getChildAt(i)).isChecked())
				b |= 1 << i;
		return b;
	}

	/**
	 * Interval questions are drawn pair by pair, and every distance gives at least 11 natural
	 * intervals among the white keys 53-83, so up to 8 of them always finish once a distance is
	 * ticked.
	 */
	boolean canFinish(int count, ArrayList<Byte> degrees, ArrayList<Byte> keys) {
		// An empty distance list is always refused, and subclasses that add their own checks still
		// end with this one.
		return !degrees.isEmpty();
	}

	/** Makes the next question with the new settings (the activity's settingCallback). */
	abstract void applied();
}

/*
 * Base for the chord screen's settings dialogs. onCreate inflates the shared layout, sets the
 * title and calls the subclass's build, which adds rows to the body through row, box, choice and
 * nameRows. OK calls apply and dismisses only when it returns true, so a refused choice leaves the
 * dialog open; Cancel dismisses without applying. nameRows fills nameBoxes in NAMES order, nine
 * triad boxes and then the sevenths, so subclasses can split the ticked names by index with
 * ticked.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixranor.activity.EarChord;
import com.ixranor.activity.R;
import com.zenrorel.Control.RandomQuestion;

import java.util.ArrayList;

/**
 * The chord screen's settings dialogs: rows of choices built into R.layout.ear_chord_setting.
 * OK applies them through apply(), which makes the next question or refuses.
 */
abstract class ChordSettingDialog extends AlertDialog {
	/** One row per family: the 9 triads (list3Type) first, then the 24 sevenths (list7Type). */
	private static final String[][] NAMES = { { "大三和弦", "大六和弦", "大四六和弦" }, { "小三和弦", "小六和弦", "小四六和弦" },
			{ "减三和弦", "减六和弦", "减四六和弦" }, { "大七和弦", "大五六和弦", "大三四和弦", "大二和弦" },
			{ "小七和弦", "小五六和弦", "小三四和弦", "小二和弦" }, { "大小七和弦", "大小五六和弦", "大小三四和弦", "大小二和弦" },
			{ "小大七和弦", "小大五六和弦", "小大三四和弦", "小大二和弦" }, { "减小七和弦", "减小五六和弦", "减小三四和弦", "减小二和弦" },
			{ "减七和弦", "减五六和弦", "减三四和弦", "减二和弦" } };
	final EarChord earChord;
	final RandomQuestion mQuestion;
	final ArrayList<CheckBox> nameBoxes = new ArrayList<CheckBox>();
	private final String title;
	private LinearLayout body;

	ChordSettingDialog(EarChord earChord, String title) {
		super(earChord);
		this.earChord = earChord;
		this.title = title;
		mQuestion = RandomQuestion.getInstance(earChord);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_chord_setting);
		((TextView) findViewById(R.id.chord_setting_title)).setText(title);
		body = (LinearLayout) findViewById(R.id.chord_setting_body);
		// body must be found before build runs, because row adds every row to it.
		build();
		findViewById(R.id.chord_setting_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.chord_setting_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (apply())
					dismiss();
			}
		});
	}

	abstract void build();

	/** Applies the choices and makes the next question, or shows why not and returns false. */
	abstract boolean apply();

	/**
	 * An empty label still takes the 4-em width, so continuation rows line up under the first
	 * row's boxes.
	 */
	LinearLayout row(String label) {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(getContext());
		tv.setText(label);
		tv.setTextColor(Color.BLACK);
		tv.setEms(4);
		row.addView(tv);
		body.addView(row);
		return row;
	}

	<T extends CompoundButton> T box(ViewGroup row, T b, String text, boolean checked) {
		// Returns the same button it was given, so callers can keep it in a list or set more on
		// it.
		b.setText(text);
		b.setTextColor(Color.BLACK);
		b.setChecked(checked);
		row.addView(b);
		return b;
	}

	/**
	 * Only the button at index checked is selected, so an index outside the texts leaves the group
	 * with no selection.
	 */
	RadioGroup choice(String label, String[] texts, int checked) {
		RadioGroup g = new RadioGroup(getContext());
		g.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < texts.length; i++) {
			RadioButton rb = new RadioButton(getContext());
			box(g, rb, texts[i], false);
			// check runs after box has made the button a child of the group, so the group already
			// holds it when it is selected.
			if (i == checked)
				g.check(rb.getId());
		}
		row(label).addView(g);
		return g;
	}

	/**
	 * Turns the checked id back into the button's position, which choice makes equal to its index
	 * in texts; for example, 三选一 gives 1. With nothing checked, no child is found and indexOfChild
	 * gives -1.
	 */
	static int picked(RadioGroup g) {
		return g.indexOfChild(g.findViewById(g.getCheckedRadioButtonId()));
	}

	/**
	 * Row 0 is labelled 三和弦, and row 3, where the sevenths begin, is labelled 七和弦; the other rows
	 * get an empty label. A box starts ticked when its name is in chosen.
	 */
	void nameRows(ArrayList<String> chosen) {
		for (int i = 0; i < NAMES.length; i++) {
			LinearLayout r = row(i == 0 ? "三和弦" : i == 3 ? "七和弦" : "");
			for (String n : NAMES[i]) {
				CheckBox b = box(r, new CheckBox(getContext()), n, chosen.contains(n));
				b.setEms(8);
				nameBoxes.add(b);
			}
		}
	}

	/** The ticked names among nameBoxes from..to-1. */
	ArrayList<String> ticked(int from, int to) {
		// For example, ticked(0, 9) gives the ticked triad names and ticked(9, nameBoxes.size())
		// the ticked seventh names, both in box order.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i < to; i++)
			if (nameBoxes.get(i).isChecked())
				list.add(nameBoxes.get(i).getText().toString());
		return list;
	}
}

/*
 * Offers nine levels in a multiple-choice list, with the third level checked by default. Both
 * buttons share one listener that collects the checked levels' lists from SeeSinging in list
 * order. Ordered practice extracts only the first checked level, from index -1 with its label;
 * random practice extracts from all checked levels. Either way, toNextShiChangData(1) then loads
 * the next score. With nothing checked, a toast is shown and nothing changes.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixranor.activity.SeeSinging;
import com.zenrorel.Control.ToastShow;

import java.util.ArrayList;

/** 视唱设置: the levels to practise, in order (the first level chosen) or at random (all chosen). */
public class SeeSingingSettingDialog extends AlertDialog {
	/**
	 * Labels match the SeeSinging lists in levels below by index, so a new level needs an entry in
	 * both places.
	 */
	private static final String[] NANDU = { "基础", "简易", "初级", "中级", "高级(C调)", "高级(G调)", "高级(D调)", "高级(F调)",
			"高级(降B调)" };

	public SeeSingingSettingDialog(Context context) {
		super(context);
		final SeeSinging s = (SeeSinging) context;
		final ListView list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, NANDU));
		list.setItemChecked(2, true);
		setTitle("视唱设置");
		setView(list);
		OnClickListener ok = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<ArrayList<String>> all = new ArrayList<ArrayList<String>>();
				ArrayList<String>[] levels = new ArrayList[] { s.basicList, s.easyList, s.primaryList, s.middleList,
						s.advancedList_temp, s.advancedList_1up, s.advancedList_2up, s.advancedList_1down,
						s.advancedList_2down };
				int first = -1;
				for (int i = 0; i < levels.length; i++)
					if (list.isItemChecked(i)) {
						all.add(levels[i]);
						// Keeps the lowest checked index; for example, checking 初级 and 高级(C调)
						// gives first = 2.
						first = first < 0 ? i : first;
					}
				if (first < 0) {
					ToastShow.getInstance(s).show("请选择难度");
					return;
				}
				if (which == BUTTON_POSITIVE)
					s.extractQuestion(levels[first], -1, NANDU[first]);
				else
					s.extractQuestion(all);
				s.toNextShiChangData(1);
			}
		};
		setButton(BUTTON_POSITIVE, "顺序练习", ok);
		setButton(BUTTON_NEGATIVE, "随机练习", ok);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				s.isSetDialogOpen = false;
			}
		});
	}
}

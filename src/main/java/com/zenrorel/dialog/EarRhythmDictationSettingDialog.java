/*
 * Offers three difficulty levels in a single-choice list, with the first checked by default. Both
 * buttons share one listener. It lists the chosen level's folder, sorts the file names, and passes
 * their full paths to EarRhythm.updateQuestionList, with start 0 for ordered practice or -1 for
 * random, plus the level's label. An empty or unreadable folder shows a toast and leaves the
 * question list unchanged.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixranor.activity.EarRhythm;
import com.zenrorel.Control.ToastShow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** 节奏设置: a level folder under Rhythm, practised in order (from its first score) or at random. */
public class EarRhythmDictationSettingDialog extends AlertDialog {
	/**
	 * NANDU labels and MULU folder names correspond by index.
	 */
	private static final String[] NANDU = { "简单", "中等", "较难" }, MULU = { "easy", "middle", "hard" };

	public EarRhythmDictationSettingDialog(Context context) {
		super(context);
		final EarRhythm earRhythm = (EarRhythm) context;
		final ListView list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, NANDU));
		list.setItemChecked(0, true);
		setTitle("节奏设置");
		setView(list);
		OnClickListener ok = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int xuanze = list.getCheckedItemPosition();
				String dir = "/mnt/sdcard/shichanglianernew/Rhythm/" + MULU[xuanze] + "/";
				String[] names = new File(dir).list();
				if (names == null || names.length == 0) {
					ToastShow.getInstance(earRhythm).show("很抱歉,无法检索到符合条件的节奏曲谱,尝试重新选择");
					return;
				}
				// File.list gives names in no fixed order, so sorting makes ordered practice begin
				// at the alphabetically first score.
				Arrays.sort(names);
				ArrayList<String> paths = new ArrayList<String>();
				for (String name : names)
					paths.add(dir + name);
				earRhythm.updateQuestionList(paths, which == BUTTON_POSITIVE ? 0 : -1, NANDU[xuanze]);
			}
		};
		setButton(BUTTON_POSITIVE, "顺序练习", ok);
		setButton(BUTTON_NEGATIVE, "随机练习", ok);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				earRhythm.isDialogOpen = false;
			}
		});
	}
}

package com.zenrorel.dialog;

import com.ixranor.activity.EarSingle;

import java.util.ArrayList;
import java.util.Arrays;

public class EarSingleSettingDialog extends NoteSettingDialog {
	private static final int[] BLACK = { 1, 3, 6, 8, 10 }; // pitch classes of black keys 0-4
	private static final int[] choice = new int[3];
	private final EarSingle earSingle;

	public EarSingleSettingDialog(EarSingle earSingle) {
		super(earSingle, "单音设置", choice);
		this.earSingle = earSingle;
		if (earSingle.firstCreate) { // initParams_single: 1 note, 一度-八度, no black key
			choice[0] = 1;
			choice[1] = 0xFF;
			choice[2] = 0;
		}
	}

	/**
	 * designSingleProblem walks from note to note without going back, so it can only stop if
	 * every white key 53-83 it may stand on leaves count-1 other notes (with the accidentals of
	 * the ticked black keys) at a ticked distance.
	 */
	@Override
	boolean canFinish(int count, ArrayList<Byte> degrees, ArrayList<Byte> keys) {
		ArrayList<Integer> variants = new ArrayList<Integer>();
		for (int n = 53; n <= 83; n++) {
			if (Arrays.binarySearch(BLACK, n % 12) >= 0)
				continue;
			int v = 1;
			for (byte k : keys)
				if ((n + 1) % 12 == BLACK[k] || (n + 11) % 12 == BLACK[k])
					v++;
			variants.add(v);
		}
		for (int i = 0; i < variants.size(); i++) {
			int others = degrees.contains((byte) 1) ? -1 : 0;
			for (int j = 0; j < variants.size(); j++)
				if (degrees.contains((byte) (Math.abs(i - j) + 1)))
					others += variants.get(j);
			if (others < count - 1)
				return false;
		}
		return super.canFinish(count, degrees, keys);
	}

	@Override
	void applied() {
		earSingle.settingCallback();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		earSingle.isDialogOpen = false;
	}
}

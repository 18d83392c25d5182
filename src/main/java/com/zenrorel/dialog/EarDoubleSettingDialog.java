/*
 * Interval settings. The choice array is static and shared across openings; it is reset when
 * EarDouble is first created, and settingCallback runs after each accepted change.
 */
package com.zenrorel.dialog;

import com.ixranor.activity.EarDouble;

public class EarDoubleSettingDialog extends NoteSettingDialog {
	private static final int[] choice = new int[3];
	private final EarDouble earDouble;

	public EarDoubleSettingDialog(EarDouble earDouble) {
		super(earDouble, "音程设置", choice);
		this.earDouble = earDouble;
		if (earDouble.firstCreate) { // initParams_double: 1 interval, 三度, no black key
			choice[0] = 1;
			// Bit 2 is the third distance box, 三度.
			choice[1] = 1 << 2;
			choice[2] = 0;
		}
	}

	@Override
	void applied() {
		earDouble.settingCallback();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		earDouble.isDialogOpen = false;
	}
}

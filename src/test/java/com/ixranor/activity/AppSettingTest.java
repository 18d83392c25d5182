/*
 * Builds the settings activity and checks its version label, then clicks about, reads the dialog's
 * version text, closes it with its cancel button and expects it hidden; last, the view labelled
 * "返回" must finish the activity.
 */
package com.ixranor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

	@Test
	public void showsVersionAboutAndBack() {
		AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
		assertEquals("当前版本号:1.0", ((TextView) activity.findViewById(R.id.tv_item_version)).getText().toString());

		activity.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("  琴精灵\n视唱练耳 1.0", ((TextView) about.findViewById(R.id.TextView_version)).getText().toString());
		about.findViewById(R.id.Button_cancel).performClick();
		assertFalse(about.isShowing());

		// The back control is looked up by its label through LaunchActivityTest.findByText.
		LaunchActivityTest.findByText(activity.getWindow().getDecorView(), "返回").performClick();
		assertTrue(activity.isFinishing());
	}
}

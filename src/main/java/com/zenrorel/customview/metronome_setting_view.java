package com.zenrorel.customview;

import com.ixranor.activity.BaseActivity;

public class metronome_setting_view extends BaseActivity {
}

/*
 * Lets the user set the metronome speed with a seek bar and start or stop the shared Metronome. A
 * seek bar progress p stands for speed p + 40. Each change the user makes updates
 * PublicParameters.metro_speed, saves it to the preferences, and refreshes this screen's label
 * and, when EarRhythm is open, its speed tip. The switch button reads mLoop after toggling, so its
 * label always matches the metronome's state.
 */
package com.zenrorel.customview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixranor.activity.BaseActivity;
import com.ixranor.activity.EarRhythm;
import com.ixranor.activity.R;
import com.zenrorel.Global.PublicParameters;

/** 节拍器设置: the speed (40-208 a minute, kept in the preferences) and start / stop. */
public class metronome_setting_view extends BaseActivity {
	private Metronome metronome;
	private TextView tv_speed;
	private Button btn_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metronome_setting_view);
		metronome = Metronome.getInstance(this);
		tv_speed = (TextView) findViewById(R.id.metronome_speed);
		tv_speed.setText("速度:" + PublicParameters.metro_speed);
		SeekBar bar = (SeekBar) findViewById(R.id.metronome_seekbar);
		// Progress is offset by 40 so that progress 0 is speed 40; a saved speed of 120 shows as
		// progress 80.
		bar.setProgress(PublicParameters.metro_speed - 40);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The setProgress call above reports fromUser false and is skipped, so opening the
				// screen does not rewrite the saved speed.
				if (!fromUser)
					return;
				PublicParameters.metro_speed = progress + 40;
				getSharedPreferences("shichanglianer", MODE_PRIVATE).edit().putInt("shichanglianer_metronome_speed", progress + 40).commit();
				tv_speed.setText("速度:" + PublicParameters.metro_speed);
				if (EarRhythm.instance != null)
					EarRhythm.instance.tv_mentronome_speed_tip.setText("速度:" + PublicParameters.metro_speed);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		btn_switch = (Button) findViewById(R.id.metronome_switch);
		// Metronome is obtained through getInstance and may already be running when the screen
		// opens, so the label starts from its current mLoop.
		btn_switch.setText(metronome.mLoop ? "停止" : "开始");
		btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (metronome.mLoop)
					metronome.stop();
				else
					metronome.start();
				btn_switch.setText(metronome.mLoop ? "停止" : "开始");
			}
		});
		findViewById(R.id.metronome_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

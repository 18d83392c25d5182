package com.zenrorel.Core;

import android.content.Context;

import com.zenrorel.customview.Metronome;

public class earRhythm_Panel extends General_Panel {
	public opern_dispose_SL opern;
	public Thread myThread = new Thread();

	public earRhythm_Panel(Context context, String score, Metronome metronome) {
		super(context);
		opern = new opern_dispose_SL(1);
	}
	public void tihuan(String score) { }
	public void countDown(int n) { }
	public void next(int tap) { }
	public String bofaqi(String name) { return null; }
}

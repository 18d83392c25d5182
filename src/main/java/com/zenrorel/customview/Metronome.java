package com.zenrorel.customview;

import android.content.Context;

public class Metronome {
	private static Metronome metronome;
	public boolean mLoop;

	public static Metronome getInstance(Context context) {
		if (metronome == null)
			metronome = new Metronome();
		return metronome;
	}

	public void start() {
	}

	public void stop() {
	}

	public void over() {
	}
}

package com.zenrorel.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixranor.activity.EarRhythm;
import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Global.PublicParameters;

/**
 * 节拍器: one tick every 60000 / PublicParameters.metro_speed ms on the main looper (rhythm_beat, the
 * first beat of each bar of PublicParameters.numerator beats also with the high cue); each tick
 * counts EarRhythm in while it is ready.
 */
public class Metronome implements Runnable {
	private static Metronome metronome;
	public boolean mLoop;
	/** 本轮序号, and the ticks of this run so far */
	public int run;
	private int count;
	private long next;
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Metronome(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Metronome getInstance(Context context) {
		if (metronome == null)
			metronome = new Metronome(context);
		return metronome;
	}

	/** Starts a new run whose first tick sounds now. */
	public synchronized void start() {
		stop();
		mLoop = true;
		run++;
		count = 0;
		next = SystemClock.uptimeMillis();
		handler.postAtTime(this, next);
	}

	public synchronized void stop() {
		mLoop = false;
		handler.removeCallbacks(this);
		notifyAll();
	}

	public void over() {
		stop();
		metronome = null;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (!mLoop)
				return;
			PianoKeySound pks = PianoKeySound.getManager(context);
			pks.playsound(5);
			if (count % PublicParameters.numerator == 0)
				pks.playsound(1);
			count++;
			next += 60000 / PublicParameters.metro_speed;
			handler.postAtTime(this, next);
			notifyAll();
		}
		EarRhythm e = EarRhythm.instance;
		if (e != null && !e.isFinishing() && e.state == EarRhythm.STATE_READY)
			e.readyCount();
	}

	/** Beats of this run since its first tick, with the fraction of the current beat. */
	public synchronized float beats() {
		return count - Math.min(1, Math.max(0, next - SystemClock.uptimeMillis()) * PublicParameters.metro_speed / 60000f);
	}

	/** Waits until beat (counted from 0) of this run has sounded; false when the run ended first. */
	public synchronized boolean await(int run, int beat) throws InterruptedException {
		while (mLoop && this.run == run && count <= beat)
			wait();
		return mLoop && this.run == run;
	}
}

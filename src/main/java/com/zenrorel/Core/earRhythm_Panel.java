package com.zenrorel.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenrorel.customview.Metronome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 节奏面板: the sight-singing panel's score with the count-in number and the judged taps. A tap is
 * judged against the note or rest whose onset is nearest: right for the first tap within WUCHA beats
 * of a note's onset, wrong otherwise (the note is then marked wrong); a note without a right tap is
 * wrong when its time is over. One beat is one metronome tick, a 1/jiepai_fenmu note.
 */
public class earRhythm_Panel extends seeSinging_Panel {
	static final float WUCHA = 0.25f;
	public Thread myThread;
	private Metronome metronome;
	private int daoshu = -1, lun, qishi;
	/** beats of the exercise passed, and whether it reached the end */
	private float dao;
	private volatile boolean wancheng;
	/** per note or rest {onset, end (in beats), type (1 note), measure, record}, and its result (1 right, 2 wrong) */
	private List<float[]> yin;
	private int[] jieguo;
	private List<Float> taps = new ArrayList<Float>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public earRhythm_Panel(Context context, String score, Metronome metronome) {
		super(context, score, null);
		this.metronome = metronome;
		chongzhi();
	}

	@Override
	public void tihuan(String score) {
		super.tihuan(score);
		chongzhi();
	}

	private synchronized void chongzhi() {
		yin = new ArrayList<float[]>();
		float t = 0, k = opern.jiepai_fenmu / 4f;
		for (int i = 0; i < opern.beat_list.size(); i++) {
			for (int j = 0; j < opern.beat_list.get(i).size(); j++) {
				float[] r = opern.beat_list.get(i).get(j);
				if (r[0] == 1 || r[0] == 3)
					yin.add(new float[] { (t + r[3]) * k, (t + r[3] + r[4]) * k, r[0], i, j });
				else if (r[0] == 6)
					t += r[4];
			}
		}
		jieguo = new int[yin.size()];
		taps.clear();
		dao = 0;
		wancheng = false;
		myThread = xin();
		postInvalidate();
	}

	private Thread xin() {
		return new Thread() {
			@Override
			public synchronized void start() {
				lun = metronome.run;
				qishi = Math.round(metronome.beats());
				super.start();
			}

			@Override
			public void run() {
				lianxi(lun, qishi);
			}
		};
	}

	/** 练习: settles each note when its time is over, until the score's end, then stops the metronome. */
	private void lianxi(int lun, int qishi) {
		try {
			int n = yin.size(), beat = 0;
			float end = n == 0 ? 0 : yin.get(n - 1)[1];
			while (beat < end) {
				if (!metronome.await(lun, qishi + ++beat))
					return;
				panding(beat);
				postInvalidate();
			}
			wancheng = true;
			postInvalidate();
			metronome.stop();
		} catch (InterruptedException e) {
		} finally {
			synchronized (this) {
				if (myThread == Thread.currentThread())
					myThread = xin();
			}
		}
	}

	/** 判定 the taps so far; notes whose window closed by beat are wrong without a right tap. */
	private synchronized void panding(float beat) {
		int n = yin.size();
		dao = beat;
		jieguo = new int[n];
		for (float p : taps) {
			int i = 0;
			while (i + 1 < n && Math.abs(yin.get(i + 1)[0] - p) < Math.abs(yin.get(i)[0] - p))
				i++;
			if (n > 0)
				jieguo[i] = yin.get(i)[2] == 1 && jieguo[i] == 0 && Math.abs(yin.get(i)[0] - p) <= WUCHA ? 1 : 2;
		}
		for (int i = 0; i < n; i++)
			if (yin.get(i)[2] == 1 && jieguo[i] == 0 && yin.get(i)[0] + WUCHA <= beat)
				jieguo[i] = 2;
	}

	/** 倒数: the count-in number, -1 clears it. */
	public void countDown(int n) {
		daoshu = n;
		invalidate();
	}

	/** A tap now, while the exercise runs. */
	public synchronized void next(int tap) {
		if (myThread.isAlive()) {
			taps.add(metronome.beats() - qishi);
			panding(dao);
			invalidate();
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float g = opern.line_gap;
		int dui = 0, gong = 0;
		for (int i = 0; i < jieguo.length; i++) {
			float[] r = yin.get(i);
			gong += r[2] == 1 ? 1 : 0;
			dui += jieguo[i] == 1 ? 1 : 0;
			if (jieguo[i] == 0)
				continue;
			Map<String, Object> m = opern.beat_Map_list.get((int) r[3]);
			float x = (Float) m.get("x") + ((float[]) m.get("xs"))[(int) r[4]];
			paint.setColor(jieguo[i] == 1 ? 0xFF2E7D32 : 0xFFD32F2F);
			canvas.drawCircle(x, (Integer) m.get("hang") * 12 * g + 11 * g, 0.6f * g, paint);
		}
		paint.setColor(0xFF000000);
		paint.setTextSize(6 * g);
		if (daoshu >= 0)
			canvas.drawText("" + daoshu, getWidth() / 2 - 1.5f * g, getHeight() - g, paint);
		paint.setTextSize(3 * g);
		if (wancheng)
			canvas.drawText("正确 " + dui + "/" + gong, g, getHeight() - g, paint);
	}
}

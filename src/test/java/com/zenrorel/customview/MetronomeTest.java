/*
 * Counts Metronome ticks through a shadowed SoundPool while the main looper is idled in timed
 * steps: rhythm_beat playbacks count every tick and high playbacks count bar starts. Speed and
 * beats per bar come from static PublicParameters fields, read as the metronome runs.
 */
package com.zenrorel.customview;

import static com.ixranor.activity.LaunchActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.ixranor.activity.EarRhythm;
import com.ixranor.activity.EarSingleTest;
import com.ixranor.activity.R;
import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Global.PublicParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

	/** Ticks and marked first beats counted after each wait (ms), from start. */
	@Test
	public void ticksAtTheSetSpeedWithTheFirstBeatOfEachBarMarked() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		EarRhythm.instance = null;
		PianoKeySound.getManager(app);
		ShadowSoundPool sp = EarSingleTest.sounds();
		PublicParameters.metro_speed = 120;
		PublicParameters.numerator = 3;
		Metronome m = Metronome.getInstance(app);
		m.start();
		// At 120 a tick falls every 500 ms, with a high tick every third beat. The cumulative
		// times are 0, 499, 500, 1500, 2000; at 2000 the speed drops to 60, yet the tick at 2500
		// keeps the old spacing. The next tick comes 1000 ms later at 3500, after which the
		// metronome is stopped. Nothing sounds until the restart, which ticks a high first beat at
		// once.
		int[] waits = { 0, 499, 1, 1000, 500, 500, 999, 1, 5000, 0 };
		int[] counted = new int[waits.length * 2];
		for (int i = 0; i < waits.length; i++) {
			idle(waits[i]);
			if (i == 4)
				PublicParameters.metro_speed = 60;
			if (i == 7)
				m.stop();
			if (i == 8)
				m.start();
			counted[2 * i] = sp.getResourcePlaybacks(R.raw.rhythm_beat).size();
			counted[2 * i + 1] = sp.getResourcePlaybacks(R.raw.high).size();
		}
		// 500 ms apart at 120; a new speed counts from the next tick on; stop ends ticking, start begins a bar
		assertArrayEquals(new int[] { 1, 1, 1, 1, 2, 1, 4, 2, 5, 2, 6, 2, 6, 2, 7, 3, 7, 3, 8, 4 }, counted);
	}
}

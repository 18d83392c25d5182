/*
 * Exercises the score pipeline end to end. mainData parses the score text into per-measure float
 * arrays, and opern_dispose_SL lays the measures out in rows and reports repeats. chuli_midi and
 * CreateMIDI turn the parsed notes into a MIDI file, which is read back with javax.sound.midi.
 * Layout depends on the global resolution ratio, so that test sets it and resets it at the end.
 */
package com.zenrorel.Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrorel.Global.global_SL;
import com.zenrorel.Global.resolution_ratio;
import com.zenrorel.main.mainData;
import com.zenrorel.musicMIDI.CreateMIDI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

@RunWith(RobolectricTestRunner.class)
public class ScoreEngineTest {

	/**
	 * Runs the same steps the layout tests need, in order: parse the text, lay the measures out
	 * starting from an empty list, then add the key signature.
	 */
	static opern_dispose_SL opern(String text) {
		opern_dispose_SL o = new opern_dispose_SL(global_SL.resolution);
		o.set_beat_list(text);
		o.beat_Map_list = o.data_processing(new ArrayList<Map<String, Object>>());
		o.add_diaohao();
		return o;
	}

	@Test
	public void parserReadsPitchLengthAccidentalsRestsAndRejectsWhatItCannotRead() {
		// Four measures: the repeat span, the rest measure and the two endings, so the outer list
		// holds one entry per measure.
		ArrayList<ArrayList<float[]>> d = new mainData("meter 3/4 % three\nkey 1\nclef F\n"
				+ "|: F3/4 F3/8. Fn3/16 F3/4 | R/2 Bb2/4 :| [1 C4/2. | [2 C4/2. ||").forbidden();
		assertEquals(4, d.size());
		assertArrayEquals(new float[] { 10, 0, 3, 4 }, d.get(0).get(0), 0);
		assertArrayEquals(new float[] { 2, 0, 1, 1 }, d.get(0).get(2), 0);
		assertArrayEquals(new float[] { 8, 0, 0 }, d.get(0).get(3), 0);
		// Note arrays hold the pitch at index 2: F3 under one sharp is 54, and the natural on the
		// third note gives 53. Start and length are counted in quarters, so the dotted eighth
		// lasts 0.75 from beat 1 and the sixteenth 0.25 from 1.75.
		assertArrayEquals(new float[] { 1, 0, 54, 0, 1, 24, 0, 4, 0 }, d.get(0).get(4), 0);
		assertArrayEquals(new float[] { 1, 0, 54, 1, 0.75f, 24, 0, 8, 1 }, d.get(0).get(5), 0);
		assertArrayEquals(new float[] { 1, 0, 53, 1.75f, 0.25f, 24, 2, 16, 0 }, d.get(0).get(6), 0);
		assertEquals(53, d.get(0).get(7)[2], 0);
		assertArrayEquals(new float[] { 6, 0, 0, 0, 3 }, d.get(0).get(9), 0);
		assertArrayEquals(new float[] { 3, 1, -1, 0, 2, 0, 0, 2, 0 }, d.get(1).get(0), 0);
		assertArrayEquals(new float[] { 1, 1, 46, 2, 1, 20, -1, 4, 0 }, d.get(1).get(1), 0);
		assertArrayEquals(new float[] { 8, 1, 1 }, d.get(1).get(2), 0);
		assertArrayEquals(new float[] { 9, 2, 1 }, d.get(2).get(0), 0);
		assertEquals(54, new mainData("key 1\nF3/4 | F3/4").forbidden().get(1).get(0)[2], 0);
		// Under three flats, A4, E5 and D5 become 68, 75 and 74, and with these arguments only the
		// three notes remain in the measure.
		ArrayList<ArrayList<float[]>> notes = new mainData("key -3\nA4/4 E5/4 D5/4 R/4 ||").forbidden(2, 7, 8, 9, 10, 3, 6);
		assertEquals(3, notes.get(0).size());
		assertEquals(68 + 75 + 74, notes.get(0).get(0)[2] + notes.get(0).get(1)[2] + notes.get(0).get(2)[2], 0);
		// Each of these inputs makes forbidden return null: nothing to read, an unknown token, a
		// length of 3, an unknown clef, and a meter with no denominator.
		for (String bad : new String[] { "", "% nothing\n| ||", "C4/4 X9 |", "C4/3", "clef Q\nC4/4", "meter 3\nC4/4" })
			assertNull(bad, new mainData(bad).forbidden());
	}

	@Test
	public void layoutFillsRowsWithinTheCanvasWithKeyAndMeter() {
		// Setting the same resolution twice must not compound: the canvas width stays 955 * 0.75.
		resolution_ratio.getInstance().set_resolution_ratio(868, 600);
		resolution_ratio.getInstance().set_resolution_ratio(868, 600);
		assertEquals(955 * 0.75f, global_SL.canvas_width, 0.01f);
		StringBuilder t = new StringBuilder("meter 6/8\nkey -2\n");
		for (int i = 0; i < 12; i++)
			t.append("C5/8 B4/8 A4/8 G4/4. | ");
		opern_dispose_SL o = opern(t.toString());
		assertEquals(6, o.jiepai);
		assertEquals(8, o.jiepai_fenmu);
		assertArrayEquals(new int[] { 34, 37 }, o.diaohao_bu);
		assertEquals(12, o.beat_Map_list.size());
		assertTrue(global_SL.zong_hang >= 3);
		int hang = 0;
		float end = (Float) o.beat_Map_list.get(0).get("x");
		for (Map<String, Object> m : o.beat_Map_list) {
			int h = (Integer) m.get("hang");
			float x = (Float) m.get("x");
			// Each measure either starts where the previous one ended on the same row, or opens
			// the next row at x under 200. No measure may pass the canvas width minus line_gap.
			assertTrue(h == hang && Math.abs(x - end) < 0.01f || h == hang + 1 && x < 200);
			hang = h;
			end = x + (Float) m.get("width");
			assertTrue(end <= global_SL.canvas_width - o.line_gap + 0.01f);
		}
		assertEquals(global_SL.zong_hang - 1, hang);
		assertEquals(0, opern("clef F\nkey 3\nC3/1").diaohao_bu[0] - 24);
		// Restores the resolution so later tests are not laid out at 868 by 600.
		resolution_ratio.getInstance().reset_resolution_ratio();
	}

	@Test
	public void repeatsGiveTheirMeasuresAndFirstEndings() {
		// Each entry is {first measure, last measure, first-ending measure or -1}. The leading :|
		// repeats measure 0, the next :| repeats measures 1 and 2, and |: F ... :| spans 3 to 5
		// with its first ending at 4.
		List<Integer[]> f = opern("C4/1 :| D4/1 | E4/1 :| |: F4/1 | [1 G4/1 | A4/1 :| [2 B4/1 ||").get_fanfu_fangzi(0);
		assertEquals(3, f.size());
		assertArrayEquals(new Integer[] { 0, 0, -1 }, f.get(0));
		assertArrayEquals(new Integer[] { 1, 2, -1 }, f.get(1));
		assertArrayEquals(new Integer[] { 3, 5, 4 }, f.get(2));
		assertEquals(0, opern("C4/1 | D4/1 ||").get_fanfu_fangzi(0).size());
	}

	@Test
	public void midiWriterPlaysTheMeasuresOutAtTheMetronomeTempo() throws Exception {
		String text = "meter 2/4\nR/8 C4/8 D4/4 :| E4/4 F4/4 | [1 G4/2 :| [2 A4/2 || C5/4 R/4 | B4/2";
		opern_dispose_SL o = opern(text);
		chuli_midi c = new chuli_midi();
		List<Map<String, Object>> m = c.zuhe_shuju(new mainData(text).forbidden(2, 7, 8, 9, 10));
		File mid = new File("target/engine_test.mid");
		// The tempo argument 150 (240 - 90) comes out as 90 beats per minute, and the repeat list
		// tells the writer which measures to play twice.
		new CreateMIDI().createCanMIDI(m, 240 - 90, mid.getPath(), 0, 0, 0, 100, 100, o.get_fanfu_fangzi(0));
		Sequence seq = MidiSystem.getSequence(mid);
		assertEquals(480, seq.getResolution());
		Track track = seq.getTracks()[0];
		List<Integer> pitches = new ArrayList<Integer>();
		List<Long> ticks = new ArrayList<Long>();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent e = track.get(i);
			if (e.getMessage() instanceof MetaMessage && ((MetaMessage) e.getMessage()).getType() == 0x51) {
				byte[] b = ((MetaMessage) e.getMessage()).getData();
				// The 0x51 meta event stores microseconds per quarter in three big-endian bytes,
				// here 60,000,000 / 90 = 666,666.
				assertEquals(60000000 / 90, (b[0] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | b[2] & 0xFF);
			}
			if (e.getMessage() instanceof ShortMessage && ((ShortMessage) e.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
				pitches.add(((ShortMessage) e.getMessage()).getData1());
				assertEquals(100, ((ShortMessage) e.getMessage()).getData2());
				ticks.add(e.getTick());
			}
		}
		assertEquals(List.of(60, 62, 60, 62, 64, 65, 67, 64, 65, 69, 72, 71), pitches);
		// At 480 ticks per quarter a 2/4 measure is 960 ticks. After the eighth rest, C and D
		// sound at 240 and 480, and the repeat plays them again at 1200 and 1440. The first ending
		// (G at 2880) is skipped on the second pass, which jumps from F at 4320 to A at 4800.
		// Eight measures are played, 7680 ticks.
		assertEquals(List.of(240L, 480L, 1200L, 1440L, 1920L, 2400L, 2880L, 3840L, 4320L, 4800L, 5760L, 6720L), ticks);
		assertEquals(8 * 960, seq.getTickLength());
	}
}

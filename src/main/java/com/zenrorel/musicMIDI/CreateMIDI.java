package com.zenrorel.musicMIDI;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 生成MIDI: a Standard MIDI File (type 0, 480 ticks per quarter note, piano). */
public class CreateMIDI {

	/** 拍号分母: the note value of one beat, the metronome's tick (getmidi sets it from the score). */
	public int fenmu = 4;

	/**
	 * Writes the measures of list (chuli_midi.zuhe_shuju) to path with the repeats and endings of
	 * fanfu_fangzi played out. speed is 240 minus the beats (1/fenmu notes) per minute (getmidi's
	 * form); PluckIntensity is the velocity; one, bofang, buffer and BassLift change nothing here.
	 */
	public void createCanMIDI(List<Map<String, Object>> list, int speed, String path, int one, int bofang,
			int buffer, int PluckIntensity, int BassLift, List<Integer[]> fanfu_fangzi) {
		// 展开反复: after a repeat's end jump back once; the second time skip its first ending
		List<Integer> order = new ArrayList<Integer>();
		boolean[] done = new boolean[fanfu_fangzi.size()];
		for (int i = 0; i < list.size(); i++) {
			int j = i;
			boolean tiao = false;
			for (int k = 0; k < done.length && !tiao; k++) {
				Integer[] f = fanfu_fangzi.get(k);
				if (done[k] && f[2] == j) {
					i = f[1];
					tiao = true;
				} else if (!done[k] && f[1] == j) {
					order.add(j);
					done[k] = true;
					i = f[0] - 1;
					tiao = true;
				}
			}
			if (!tiao)
				order.add(j);
		}
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		int us = 60000000 / (240 - speed) * fenmu / 4;
		byte[] head = { 0, (byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us, 0, (byte) 0xC0, 0 };
		t.write(head, 0, head.length);
		long now = 0, start = 0;
		for (int i : order) {
			Map<String, Object> m = list.get(i);
			for (float[] r : (List<float[]>) m.get("notes"))
				if (r[0] == 1) {
					long on = start + Math.round(r[3] * 480), off = on + Math.round(r[4] * 480);
					shijian(t, on - now, 0x90, (int) r[2], PluckIntensity);
					shijian(t, off - on, 0x80, (int) r[2], 0);
					now = off;
				}
			start += Math.round((Float) m.get("length") * 480);
		}
		shijian(t, Math.max(0, start - now), 0xFF, 0x2F, 0);
		byte[] track = t.toByteArray();
		int n = track.length;
		byte[] file = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xE0, 'M', 'T', 'r', 'k', (byte) (n >> 24),
				(byte) (n >> 16), (byte) (n >> 8), (byte) n };
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(file);
			out.write(track);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A delta time (variable length) and a three-byte event. */
	private void shijian(ByteArrayOutputStream t, long delta, int status, int data1, int data2) {
		for (int s = 21; s > 0; s -= 7)
			if (delta >> s > 0)
				t.write((int) (delta >> s & 0x7F | 0x80));
		t.write((int) (delta & 0x7F));
		t.write(status);
		t.write(data1);
		t.write(data2);
	}
}

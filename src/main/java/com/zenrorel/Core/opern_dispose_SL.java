package com.zenrorel.Core;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;
import java.util.Map;

public class opern_dispose_SL {
	public List<String> beat_list;
	public List<Map<String, Object>> beat_Map_list;
	public int jiepai = 4;
	public int jiepai_fenmu = 4;
	public float line_gap = 10;

	public opern_dispose_SL(float resolution) {
	}
	public void set_resolution(float resolution) { }
	public void set_beat_list(String text) { }
	public List<Map<String, Object>> data_processing(List<Map<String, Object>> out) { return out; }
	public void add_diaohao() { }
	public List<Integer[]> get_fanfu_fangzi(int from) { return null; }
	public void drawnote_note_danhang(Context context, Canvas canvas, int row) { }
}

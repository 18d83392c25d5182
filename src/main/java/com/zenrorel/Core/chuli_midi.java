package com.zenrorel.Core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 曲谱处理 for the MIDI writer */
public class chuli_midi extends chuli {
	/** As chuli's, with each measure's own length (its type 6 record, so a pickup measure stays short). */
	public List<Map<String, Object>> zuhe_shuju(ArrayList<ArrayList<float[]>> data) {
		List<Map<String, Object>> list = zuhe_shuju(data, null);
		for (int i = 0; i < data.size(); i++)
			for (float[] r : data.get(i))
				if (r[0] == 6)
					list.get(i).put("length", r[4]);
		return list;
	}
}

package com.zenrorel.Core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class chuli_midi extends chuli {
	public List<Map<String, Object>> zuhe_shuju(ArrayList<ArrayList<float[]>> data) { return null; }
}

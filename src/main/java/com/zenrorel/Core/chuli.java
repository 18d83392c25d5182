package com.zenrorel.Core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class chuli {
	public String getstave(String path) { return ""; }
	public List<Map<String, Object>> zuhe_shuju(ArrayList<ArrayList<float[]>> data, opern_dispose_SL opern) { return null; }
}

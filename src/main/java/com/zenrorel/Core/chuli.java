package com.zenrorel.Core;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 曲谱处理 */
public class chuli {
	/** The whole score file as GBK text; "" when it cannot be read. */
	public String getstave(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("GBK");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 按小节组合: one map per measure, "xiaojie", "length" (the meter's, in quarter notes), "notes". */
	public List<Map<String, Object>> zuhe_shuju(ArrayList<ArrayList<float[]>> data, opern_dispose_SL opern) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("xiaojie", i);
			m.put("length", opern == null ? 0 : opern.jiepai * 4f / opern.jiepai_fenmu);
			m.put("notes", data.get(i));
			list.add(m);
		}
		return list;
	}
}

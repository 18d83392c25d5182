package com.zenrorel.musicMIDI;

import java.util.List;
import java.util.Map;

public class CreateMIDI {
	public void createCanMIDI(List<Map<String, Object>> list, int speed, String path, int one, int bofang,
			int buffer, int PluckIntensity, int BassLift, List<Integer[]> fanfu_fangzi) {
	}
}

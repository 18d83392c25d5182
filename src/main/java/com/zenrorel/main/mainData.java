package com.zenrorel.main;

import java.util.ArrayList;

public class mainData {
	public mainData(String text) {
	}
	public ArrayList<ArrayList<float[]>> forbidden(int... codes) throws Exception { return null; }
}

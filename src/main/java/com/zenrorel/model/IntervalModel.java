/*
 * Holds a two-note interval as note and accidental pairs plus its degree, and derives the sounded
 * pair on demand.
 */
package com.zenrorel.model;

import java.util.Arrays;

/**
 * 音程模型
 * 
 */
public class IntervalModel {
	private byte[] tempArr = new byte[2];//音符数组
	private byte[] flagArr = new byte[2];//升降号数组
	private byte[] resultArr = new byte[2];//结果数组（包括升降号）
	private int type;//音程度数

	public IntervalModel(int type, byte[] flagArr, byte[] tempArr) {
		// Copies only the first two entries, so both arrays need at least length two, and later
		// changes by the caller do not reach this object; the setters instead keep the caller's
		// array itself.
		this.flagArr[0] = flagArr[0];
		this.flagArr[1] = flagArr[1];
		this.tempArr[0] = tempArr[0];
		this.tempArr[1] = tempArr[1];
		this.type = type;
	}

	public byte[] getTempArr() {
		return tempArr;
	}

	public void setTempArr(byte[] tempArr) {
		this.tempArr = tempArr;
	}

	public byte[] getFlagArr() {
		return flagArr;
	}

	public void setFlagArr(byte[] flagArr) {
		this.flagArr = flagArr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getResultArr() {
		// Recomputed on each call into the same array, so a previously returned array changes on
		// the next call. Flag 1 on note 64 gives 65.
		resultArr[0] = (byte) (flagArr[0] + tempArr[0]);
		resultArr[1] = (byte) (flagArr[1] + tempArr[1]);
		return resultArr;
	}

	@Override
	public String toString() {
		return "(" + flagArr[0] + " " + flagArr[1] + ")" + ","
				+ "(" + tempArr[0] + "  " + tempArr[1] + ")"
				+ ",resultArr=" + Arrays.toString(getResultArr());
	}
	
}

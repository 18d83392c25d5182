/*
 * Holds one note and its accidental; their sum, cut to a byte, is the sounded pitch.
 */
package com.zenrorel.model;

import java.util.Locale;

/**
 * 单音模型
 * 
 */
public class MonoModel {
	final String TAG = MonoModel.class.getSimpleName().toLowerCase(Locale.UK);
	/**
	 * -5 is only the field default; the constructor always replaces both values.
	 */
	byte temp = -5;// 音符
	byte flag = -5;// 升降号

	public MonoModel(byte temp, byte flag) {
		this.temp = temp;
		this.flag = flag;
	}

	public byte getTemp() {
		return temp;
	}

	public void setTemp(byte temp) {
		this.temp = temp;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public byte getResult() {
		return (byte) (flag + temp);
	}

	@Override
	public String toString() {
		return "单音:" + temp + "," + flag;
	}
}

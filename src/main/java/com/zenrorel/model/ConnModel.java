/*
 * Holds one chord-connection option, with every field set only in the constructor; EarChordTest
 * reads num items from the byte list when the name is "conn3", and otherwise from the strings
 * minus their first two characters.
 */
package com.zenrorel.model;

import java.util.ArrayList;

/**
 * 和弦连接题：conn3 行是三和弦编号序列，conn37 行是三和弦与七和弦混合的序列
 */
public class ConnModel {
	private String name;
	private ArrayList<Byte> conn3Chord;
	private ArrayList<String> conn37Chord;
	private int num;

	public ConnModel(String name, ArrayList<Byte> conn3Chord,
			ArrayList<String> conn37Chord, int num) {
		this.name = name;
		this.conn3Chord = conn3Chord;
		this.conn37Chord = conn37Chord;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Byte> getConn3Chord() {
		return conn3Chord;
	}

	public ArrayList<String> getConn37Chord() {
		return conn37Chord;
	}

	public int getNum() {
		return num;
	}
}

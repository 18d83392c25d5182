/*
 * Holds either one note or one chord as three parallel byte lists: base notes, accidentals and
 * their sums. The chord constructor derives further values from these in order: the scale degree
 * of the first note, two accidental codes and an inversion level taken from the name. The
 * single-note constructor derives none of these and leaves the field defaults. compareTo and
 * getMaxNote read only the summed list, so it must already be filled, either by a constructor or
 * by updateResults.
 */
package com.zenrorel.model;

import java.util.ArrayList;

/**
 * 和弦模型
 * <p>
 * 含音程和弦转位标识
 */
public class ChordModel {
	private int type;// 模型音符个数
	private ArrayList<Byte> temps;// 音符值
	private ArrayList<Byte> flags;// 升降音符
	private ArrayList<Byte> results;// 合结果
	private String name;// 和弦名字
	/**
	 * Stays -1 for single notes, when connID is -2, and when the first note is not a natural pitch
	 * class.
	 */
	private int tonicSeries = -1;// 和弦主音级数
	private int connID = -2;// 和弦转位标识
	private int transpositionLevel;// 音程和弦转位标识
	/**
	 * 升半音标识符
	 * 
	 * 无升降号时为 -1，仅有降号时为 -2，否则为升号个数减一
	 */
	private int changeUpID = 0;
	/**
	 * 降半音标识符
	 * 
	 * 无升降号时为 -1，仅有升号时为 -2，否则为降号个数加二
	 */
	private int changeDownID = 0;

	/**
	 * 单音构造
	 */
	public ChordModel(int type, byte flag, byte note) {
		this.type = type;
		temps = new ArrayList<>();
		flags = new ArrayList<>();
		results = new ArrayList<>();
		temps.add(note);
		flags.add(flag);
		// The sum is the sounded pitch: note 60 with flag 1 gives 61.
		results.add((byte) (note + flag));
	}

	/**
	 * 和弦构造
	 */
	public ChordModel(String name, int type, ArrayList<Byte> flags, ArrayList<Byte> temps,
			ArrayList<Byte> results, int connID) {
		this.name = name;
		this.type = type;
		// The lists are kept as given, not copied, so the caller and this object share them, and
		// setFlags or setTemps later clear them in place.
		this.flags = flags;
		this.temps = temps;
		this.results = results;
		this.connID = connID;
		if (flags != null) {
			for (int i = 0; i < flags.size(); i++) {
				// Counts flats (-1) and sharps (1); any other flag value counts toward neither.
				if (flags.get(i) == -1) {
					changeDownID++;
				}
				if (flags.get(i) == 1) {
					changeUpID++;
				}
			}
		}

		
		// 设置和弦主音级数
		if (temps != null && connID != -2) {
			// Only the seven natural pitch classes map to degrees 1 to 7. For remainders 1, 3, 6,
			// 8, 10, or a negative first note, tonicSeries keeps -1. Example: 62 % 12 = 2 gives
			// degree 2.
			switch (temps.get(0) % 12) {
			case 0:// do
				tonicSeries = 1;
				break;
			case 2:// re
				tonicSeries = 2;
				break;
			case 4:// mi
				tonicSeries = 3;
				break;
			case 5:// fa
				tonicSeries = 4;
				break;
			case 7:// sol
				tonicSeries = 5;
				break;
			case 9:// la
				tonicSeries = 6;
				break;
			case 11:// si
				tonicSeries = 7;
				break;

			}
		} else {
			tonicSeries = -1;

		}
		
		// Encodes the counts as the field docs describe. Example: two sharps and one flat give up
		// 1 and down 3; one sharp and no flat give up 0 and down -2.
		if (changeDownID == 0 && changeUpID == 0) {
			changeUpID = -1;
			changeDownID = -1;
		} else {
			if (changeUpID == 0) {
				changeUpID = -2;
			} else {
				changeUpID--;
			}
			if ( changeDownID == 0) {
				changeDownID = -2;
			} else {
				changeDownID += 2;
			}
		}
		
		// Runs last; it reads type, which is already set above.
		classifyTranspotion(name);
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<Byte> getFlags() {
		return flags;
	}

	public int getTonicSeries() {
		return tonicSeries;
	}

	public int getTranspositionLevel() {
		return transpositionLevel;
	}

	/**
	 * Replaces only the list; changeUpID, changeDownID and results are not recomputed.
	 */
	public void setFlags(byte[] flagsArray) {
		if (flags != null) {
			flags.clear();
		} else {
			flags = new ArrayList<>();
		}
		for (int i = 0; i < flagsArray.length; i++) {
			flags.add(flagsArray[i]);
		}
	}

	public ArrayList<Byte> getTemps() {
		return temps;
	}

	public void setTemps(byte[] tempsArray) {
		if (temps != null) {
			temps.clear();
		} else {
			temps = new ArrayList<>();
		}
		for (int i = 0; i < tempsArray.length; i++) {
			temps.add(tempsArray[i]);
		}
	}

	public ArrayList<Byte> getResults() {
		return results;
	}

	/**
	 * Appends one more summed note without touching temps or flags.
	 */
	public void updateResults(int temp, int flag) {
		results.add((byte) (temp + flag));
	}

	public int getChangeDownID() {
		return changeDownID;
	}

	public int getChangeUpID() {
		return changeUpID;
	}

	public int getConnID() {
		return connID;
	}
	
	public void setConnID(int connID){
		this.connID = connID;
	}

	
	/**
	 * 分类转位
	 * @param name 和弦名字
	 */
	public void classifyTranspotion(String name) {
		// A name matching none of the lists leaves transpositionLevel unchanged, which is 0 on the
		// first call; any type other than 3 or 4 gets -1.
		if (type == 3) {
			if ("大三和弦".equals(name) || "小三和弦".equals(name)) {
				transpositionLevel = 0;//本位
			} 
			if ("大六和弦".equals(name) || "小六弦".equals(name)) {
				transpositionLevel = 1;//第一转位
			}
			if ("大四六和弦".equals(name) || "小四六和弦".equals(name)) {
				transpositionLevel = 2;//第二转位
			}
		} else if (type == 4) {
			if ("大七和弦".equals(name) || "小七和弦".equals(name) || 
					"大小七和弦".equals(name) || "小大七和弦".equals(name)) {
				transpositionLevel = 0;//本位
			} 
			if ("大五六和弦".equals(name) || "小五六弦".equals(name) ||
					"大小五六和弦".equals(name) || "小大五六弦".equals(name)) {
				transpositionLevel = 1;//第一转位
			}
			if ("大三四和弦".equals(name) || "小三四和弦".equals(name) || 
					"大小三四和弦".equals(name) || "小大三四和弦".equals(name)) {
				transpositionLevel = 2;//第二转位
			}
			if ("大二和弦".equals(name) || "小二和弦".equals(name) ||
					"大小二和弦".equals(name) || "小大二和弦".equals(name)) {
				transpositionLevel = 3;//第三转位
			}
		} else {
			transpositionLevel = -1;
		}
	}

	/**
	 * 和弦匹配：类型相同且音符数不少于3，并且结果音都包含在chordModel的结果音中
	 * 
	 * @return 若当前和弦和chordModel相同 则返回true 否则返回false
	 */
	public boolean compareTo(ChordModel chordModel) {
		// Chords of fewer than three notes never match.
		if (type < 3 || chordModel.getType() < 3) {
			return false;
		}
		if (this.type == chordModel.getType()) {
			ArrayList<Byte> other = chordModel.getResults();
			// Walks the other chord's size, so this.results needs at least that many entries.
			// Order is ignored, because contains only checks membership.
			for (int j = 0; j < other.size(); j++) {
				if (!other.contains(this.results.get(j))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取和弦中最大的音
	 */
	public byte getMaxNote() {
		// Needs at least one summed note; an empty list throws IndexOutOfBoundsException.
		byte maxNote = results.get(0);
		for (int i = 1; i < results.size(); i++) {
			if (results.get(i) > maxNote) {
				maxNote = results.get(i);
			}
		}
		return maxNote;
	}

	@Override
	public String toString() {
		return "name=" + name + ",type=" + type + ",flags=" + flags
				+ ",temps=" + temps + ",results=" + results + ",connID="
				+ connID + ",(upID,downID)=(" + changeUpID + "," + changeDownID
				+ ")";

	}
}

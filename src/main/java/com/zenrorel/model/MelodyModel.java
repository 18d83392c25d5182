/*
 * Describes one melody file by its level, meter and file location.
 */
package com.zenrorel.model;

/**
 * 记录管理旋律的数据模型
 * 
 */
public class MelodyModel {
	private String path;
	private String meter;
	private String rank;

	/**
	 * 记录管理旋律数据模型
	 * 
	 * @param rank
	 *            级别（如：一级）
	 * @param meter
	 *            节奏名字（如：Rhythm_4_4）
	 * @param filename
	 *            用于截取的文件名（如：music.aac）
	 */
	public MelodyModel(String rank, String meter, String filename) {
		// The path joins a fixed storage folder with rank, meter and file name as nested
		// subfolders, in that order.
		this.path = "/mnt/sdcard/shichanglianernew/Melody/" + rank + "/" + meter + "/" + filename;
		this.meter = meter;
		this.rank = rank;
	}

	/**
	 * 记录管理考级旋律数据模型
	 * 
	 * @param rank
	 *            级别（如：一级）
	 * @param filePath
	 *            文件路径（如：xxx/xxx/xxx/music.aac）
	 */
	public MelodyModel(String rank, String filePath) {
		// Takes the path exactly as given; meter stays null with this constructor.
		this.path = filePath;
		this.rank = rank;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMeter() {
		return meter;
	}

	public void setMeter(String meter) {
		this.meter = meter;
	}

	public String getRank() {
		return rank;
	}

}

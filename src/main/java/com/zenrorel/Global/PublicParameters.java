/*
 * Shared static defaults for the modules: volume and speed sliders, the rhythm module's preset
 * time signature, the metronome speed, and the local file root.
 */
package com.zenrorel.Global;

public class PublicParameters {

	
	public static String serviceApkVersionPath = "http://updates.example/app/LatestVersion/shichanglianer800UpdataApk/version.xml";//更新app的地址
	
	public static String version = "1.0";//apk更新提示版本号
	
	public static String FileDir = "sdcard/FloorData/SingListen/"; // 本地文件存放根路径
	
	/**
	 * Read once when the class loads, so the three heights below use the Percentage of that
	 * moment, for example 1.0 gives 125. A later set_resolution_ratio call does not change them.
	 */
	private static float ratio = resolution_ratio.getInstance().Percentage;
	//视唱练耳
	public static int mTemp_seesing = 25;
	
	//音量大小
	public static int mProcessTempSound = 50;
	public static int mProcessHeightSound = (int) (125 * ratio);
	
	//节奏
	public static int mProcessTempSound_rhythm = 50;
	public static int mProcessHeightSound_rhythm = (int) (125 * ratio);
	public static int mTemp_rhythm = 25; // 节奏速度
	
	//旋律
	public static int mProcessTempSpeed_melody = 40;
	public static int mProcessHeightSound_melody = (int) (125 * ratio);
	public static int melodydiaohao = 0; // 旋律调号
	
	/**
	 * Constant replaces this with the saved value, and getmidi turns it into 240 minus this value.
	 */
	public static int metro_speed = 60; // 节拍器速度

	// 节奏模块预设定拍号
	public static int numerator = 2; // 分子
	public static int denominator = 4; // 分母

	public static float soundValue = 0.5f; // 音量

}

/*
 * Mutable static state for drawing scores: the score and MIDI paths, the canvas size, and counters
 * for lines and bars that the panels read and change.
 */
package com.zenrorel.Global;

public class global_SL {
	
	/**
	 * get_lujing removes this name's length from the end of a full path to get its directory.
	 */
	public static final String qupuname = "qupu.txt";
	
	/** 曲谱文件路径 */
	public static String lujing = "";
	
	
	/**MIDI文件路径*/
	public static String midilujing = "/mnt/sdcard/shichanglianernew/";
	
	/**  分辨率*/
	public static float resolution = 1.8f;
	
	
	/** 起始行数*/
	public static int hang = 0;
	
	/** 画布高度*/
	public static float canvas_height = 1200;
	
	/** 画布宽度*/
	public static float canvas_width = 955;
	
	/** 总小节数 */
	public static int zong_xiaojie = 0;
	
	/** 总画布的行数*/
	public static int zong_hang = 0;
	
	/** 绘制的行数*/
	public static int huizhi_hang = 0;
	
	/** 小节判断 0 是当行，1是上一行，2是下一行*/
	public static int xiaojie_panduan = 0;
	
	/** 横向翻页 0是正常不换行，1是切换正在绘制的行*/
	public static int fanye = 0;

	/** 当行行头号*/
	public static int hangtou = 0;
	
}

/*
 * A single instance created eagerly that keeps the real screen size and a scale factor Percentage,
 * and rewrites the canvas size in global_SL from them.
 */
package com.zenrorel.Global;

public class resolution_ratio {
	
	private static resolution_ratio instance = new resolution_ratio();
	/** 实际分辨率 */
	public int width ;
	public int height ;
	//比例
	public float Percentage = 1.0f;
	
	private resolution_ratio(){
		
	}
	public static resolution_ratio getInstance(){
		
		return instance;
	}
	/** 按实际宽度计算缩放比例 */
	public void set_resolution_ratio(int width, int height){
		
		this.width = width ;
		this.height = height ;
		// The 100 pixels are taken off before dividing by 1024, for example width 1124 gives 1.0
		// and width 2148 gives 2.0.
		this.Percentage = (width - 100)/1024.0F;
		// The canvas is reset to 955x1200 first, so repeated calls do not scale it more than once.
		reset_resolution_ratio();
		//根据比例放大画布宽高
		if ((global_SL.canvas_width) < (width/this.Percentage)) {
			global_SL.canvas_height *= this.Percentage;
			global_SL.canvas_width *= this.Percentage;
		}
		
	}
	//重置为默认参数
	public void reset_resolution_ratio(){
		global_SL.canvas_width = 955;
		global_SL.canvas_height = 1200;
	}

}

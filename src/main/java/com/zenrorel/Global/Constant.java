/*
 * A single instance that, on its first getInstance call, measures the screen, works out scale
 * ratios against a 1024x720 reference, decodes the note, clef and icon bitmaps into static fields,
 * and loads the saved metronome speed. Later calls return the same instance and ignore their
 * context. The first context passed must be an Activity, because it is cast to read the display
 * metrics. All results are kept in static fields for other classes to read.
 */
package com.zenrorel.Global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.ixranor.activity.R;

public class Constant {
	
	private SharedPreferences spf;
	private static Constant constant;
	
	public static Bitmap blackNote;
	public static Bitmap greenNote;

	public static Bitmap blackStaff;
	public static Bitmap black_flag_up;
	public static Bitmap black_flag_down;
	

	public static Bitmap redStaff;
	
	public static Bitmap green_flag_up;
	public static Bitmap green_flag_down;
	
	public static Bitmap question_tips;
	
	public static Bitmap indicator;
	/** EarChord's timer tick in milliseconds. */
	public static final int FPS = 1000;
	
	/**
	 * Screen size divided by 1024x720, for example a 2048x1440 screen gives 2.0 on both axes.
	 */
	public static float ratio_x;
	public static float ratio_y;
	private Matrix matrix;
	public static Context appContext;
	public static DisplayMetrics dm;

	private Constant(Context context){
		
		appContext = context.getApplicationContext();
		
		matrix = new Matrix();
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dpi = dm.densityDpi;
		System.out.println(width+","+height+","+dpi);
		BitmapFactory.Options options = null;
		if(width != 1024 || height != 720){
			
			ratio_x = ((float)width)/1024;
			ratio_y = ((float)height)/720;
		}else{
			ratio_x = 1.0f;
			ratio_y = 1.0f;
		}
		matrix.postScale(ratio_x,ratio_y);
		// The inverse ratio is rounded up, for example width 800 gives ratio 0.78125, 1/ratio
		// 1.28, and scale 2. The larger factor becomes inSampleSize only when one of the two
		// exceeds 1.
		int scale_x = (int)(Math.ceil(1.0f/ratio_x));
		int scale_y = (int)(Math.ceil(1.0f/ratio_y));
		options = new BitmapFactory.Options();
		if(scale_x>1||scale_y>1){
			if(scale_x>scale_y){
				options.inSampleSize = scale_x;
			}else{
				options.inSampleSize = scale_y;
			}
		}
		//black
		blackNote = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.note_black);		
		
		blackStaff = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.g_celf_big);
				
		black_flag_up = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.note_flag_up_black);
		
		black_flag_down = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.note_flag_down_black);
		
		//green
		greenNote = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.note_green);		
				
		green_flag_up = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.note_flag_up_green);
		
		green_flag_down = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.note_flag_down_green);
		
		//red
		redStaff = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.g_clef_red_big);
				
		//other
		question_tips = BitmapFactory.decodeResource(context.getResources(),R.drawable.seeandlisten_tips);
		
		indicator = BitmapFactory.decodeResource(context.getResources(),R.drawable.test_title_indicator);
		
		spf = context.getSharedPreferences("shichanglianer",
				Context.MODE_PRIVATE);
		// -1 means no speed was saved, so the default of 60 in PublicParameters stays.
		int metroSpeed = spf.getInt("shichanglianer_metronome_speed", -1); // 节拍器速度
		if (metroSpeed != -1) {
			PublicParameters.metro_speed = metroSpeed;
		}
	}
	
	public static Constant getInstance(Context context){
		if (constant == null) {
			constant = new Constant(context);
		}
		return constant;
	}
}

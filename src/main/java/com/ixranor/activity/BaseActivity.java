/*
 * Base activity for every screen shown here: it forces a title-less, fullscreen, landscape window
 * before subclasses set their content, and reads the current display metrics on request.
 */
package com.ixranor.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 界面基类。主要用于全局性的变量设置。方便对每一个Activity界面进行统一的修配。
 * 
 */
public class BaseActivity extends FragmentActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕显示方式（不同的机型，可以针对性设置）
		// 横向显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Passing the same value as flags and mask turns on only fullscreen and leaves other
		// window flags unchanged.
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;// 隐藏调状态栏
		getWindow().setFlags(flag, flag);
	}

	public DisplayMetrics getDisplayMetric() {// 获得屏幕显示的指标数值
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

}

/*
 * Launcher screen that opens each training module and, on first start, prepares resources behind a
 * modal loading dialog. Shortly after creation it shows the dialog and starts LoadThread, which
 * computes the screen ratio, creates the shared managers, unpacks any score package not yet
 * recorded in SharedPreferences, creates storage folders, and finally posts the update check and
 * the dialog dismissal. The thread and the UI share the dialog, its text view and the thread's
 * tag: dismissing the dialog while the thread runs flips the tag so the thread stops posting UI
 * updates.
 */
package com.ixranor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.resolution_ratio;
import com.zenrorel.Util.DownloadAPK;
import com.zenrorel.Util.Tool;
import com.zenrorel.customview.Metronome;

import java.io.File;

import xx.fjnuit.communicate.NativeHelp;

/**
 * 启动界面
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener {
	private LoadThread thread;
	private Handler handler;
	private Dialog dialog;
	private TextView dialogTextView;
	private ToastShow ts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_main);
		handler = new Handler();
		findViewById(R.id.ImageButton_see_sing).setOnClickListener(this);
		findViewById(R.id.ImageButton_ear_singel).setOnClickListener(this);
		findViewById(R.id.ImageButton_ear_double).setOnClickListener(this);
		findViewById(R.id.ImageButton_ear_chord).setOnClickListener(this);
		findViewById(R.id.ImageButton_ear_melody).setOnClickListener(this);
		findViewById(R.id.ImageButton_ear_rhythm).setOnClickListener(this);
		findViewById(R.id.ImageButton_exam).setOnClickListener(this);
		findViewById(R.id.ImageButton_setting).setOnClickListener(this);

		ts = ToastShow.getInstance(this);

		// Neither back nor an outside touch closes this dialog, so it goes away only through code.
		dialog = new Dialog(this, R.style.showdialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialogTextView = (TextView) dialog.findViewById(R.id.textview_tip);
		dialogTextView.setText("资源加载 请耐心等待...");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Dismissal while the loader is still alive, as from onDestroy, marks it so its
				// remaining status texts and the final update check are skipped.
				if (thread != null) {
					if (thread.isAlive())
						thread.tag = LoadThread.click;
				}
			}
		});
		// Dialog and thread are started together, so thread is non-null while loading runs; the
		// thread clears the reference itself when done.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.show();
				thread = new LoadThread();
				thread.start();
			}
		}, 100);

		fasong_guangbo();

	}

	public void fasong_guangbo() {
		NativeHelp nativeHelp = new NativeHelp();
		nativeHelp.initialize(getApplicationContext());
	}

	public void set_resolution_ratio() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Runs on the loader thread and hands raw pixel sizes, e.g. 1280 and 800, to the
		// resolution_ratio singleton.
		resolution_ratio.getInstance().set_resolution_ratio(width, height);

	}

	class LoadThread extends Thread {
		public static final int normal = 0;// 正常情况
		public static final int click = 1;// 用户已经点击弹出框，中途停止
		/**
		 * Written by the dismiss listener on the main thread and read by run() on this thread;
		 * normal lets it post UI updates, click suppresses them.
		 */
		public int tag = 0;

		public LoadThread() {
			tag = normal;
		}

		@Override
		public void run() {
			set_resolution_ratio();
			// Calls each getInstance once with the application context rather than the activity,
			// before any module screen asks for them.
			RandomQuestion.getInstance(getApplicationContext());
			PianoKeySound.getManager(getApplicationContext());
			VocalityManager.getInstance(getApplicationContext());
			Constant.getInstance(LaunchActivity.this);
			int first_seesing;
			int first_rhythm;
			int first_melody;
			SharedPreferences spf = getSharedPreferences("shichanglianer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			first_seesing = spf.getInt("first_install_seesing_staves", -1);
			// -1 is the default for a missing key, meaning this package was never unpacked;
			// success stores 1 so later launches skip it, while failure stores nothing and the
			// step runs again next launch.
			if (first_seesing == -1) {
				// 第一次安装
				if (tag == normal)
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialogTextView.setText("首次安装曲谱包(视唱)中...");

						}
					});

				// 清缓存目录
				Tool.deletFiles(new File("/mnt/sdcard/shichanglianernew/SeeSing"));
				// 开始加载第一次安装的曲谱包（视唱）
				if (Tool.uncompressZIP(LaunchActivity.this,
						"SeeSing_premium.zip"))
				{
					// 更新存放文件
					editor.putInt("first_install_seesing_staves", 1);
					// commit writes synchronously on this background thread, so the flag is stored
					// before the next package starts.
					editor.commit();
				} else
					// 传输出错
					handler.post(new Runnable() {
						@Override
						public void run() {
							ts.show("视唱曲谱包解压失败");
						}
					});

			}
			// The rhythm and melody blocks repeat the same check, clear, unzip and record steps
			// with their own keys, folders and archives.
			first_rhythm = spf.getInt("first_install_rhythm_staves", -1);
			if (first_rhythm == -1) {
				// 第一次安装
				if (tag == normal)
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialogTextView.setText("首次安装曲谱包(节奏)中...");
						}
					});

				// 清缓存目录
				Tool.deletFiles(new File("/mnt/sdcard/shichanglianernew/Rhythm"));
				// 开始加载第一次安装的曲谱包（节奏）
				if (Tool.uncompressZIP(LaunchActivity.this, "Rhythm_premium.zip")) {
					// 更新存放文件
					editor.putInt("first_install_rhythm_staves", 1);
					editor.commit();
				} else
					// 传输出错
					handler.post(new Runnable() {
						@Override
						public void run() {
							ts.show("节奏曲谱包解压失败");
						}
					});
			}

			// 判断是否第一次安装
			first_melody = spf.getInt("first_install_melody_staves", -1);
			if (first_melody == -1) {
				if (tag == normal)
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialogTextView.setText("首次安装曲谱包(旋律)中...");

						}
					});

				// 清缓存目录
				Tool.deletFiles(new File("/mnt/sdcard/shichanglianernew/Melody"));
				// 开始加载第一次安装的曲谱包（旋律）
				if (Tool.uncompressZIP(LaunchActivity.this, "Melody_premium.zip"))
				{
					// 更新存放文件
					editor.putInt("first_install_melody_staves", 1);
					editor.commit();
				} else
					// 传输出错
					handler.post(new Runnable() {
						@Override
						public void run() {
							ts.show("旋律曲谱包解压失败");
						}
					});
			}

			// 创建文件存放目录
			Tool.createStorageFile();
			// After 300 ms the update check runs and the dialog is dismissed; both are skipped
			// when the dialog was already dismissed.
			if (tag == normal)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new DownloadAPK(LaunchActivity.this,
								PublicParameters.serviceApkVersionPath,
								Float.valueOf(PublicParameters.version), false,
								false);
						dialogTextView.setText("欢迎使用");
						dialog.dismiss();
					}
				}, 300);
			// Clearing the reference lets the dismiss listener see that no loader is running.
			thread = null;

		}

	}

	/**
	 * @descp activity界面跳转 ；activity封装
	 * 
	 */
	protected void mPageCut(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each registered button opens its module; any other view id closes the launcher.
		switch (v.getId()) {
		case R.id.ImageButton_see_sing:// 视唱练耳
			mPageCut(SeeSinging.class);
			break;
		case R.id.ImageButton_ear_singel:// 不连续音识别
			mPageCut(EarSingle.class);
			break;
		case R.id.ImageButton_ear_double:// 连续音识别
			mPageCut(EarDouble.class);
			break;
		case R.id.ImageButton_ear_chord:// 和弦识别
			mPageCut(EarChord.class);
			break;
		case R.id.ImageButton_ear_rhythm:// 节奏识别

			mPageCut(EarRhythm.class);
			break;
		case R.id.ImageButton_ear_melody:// 旋律识别
			mPageCut(EarMelody.class);
			break;
		case R.id.ImageButton_exam:// 模拟考试

			mPageCut(SingingListeningExam.class);
			break;
		case R.id.ImageButton_setting:// 设置
			mPageCut(AppSetting.class);
			break;
		default:
			finish();
			break;
		}
	}
	/**
	 * The metronome is stopped and the loading dialog dismissed so it is not left attached to a
	 * destroyed window; a loader not yet started is not started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Metronome.getInstance(this).over();
		if (dialog != null)
			dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
	}

	public void testActivity(View v) {
		// Shows density, dpi and pixel size, then opens the touch test screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ToastShow ts = ToastShow.getInstance(this);
		ts.show(dm.density + "," + dm.densityDpi + "分辨率(" + dm.widthPixels + ","
				+ dm.heightPixels + ")");
		mPageCut(TestActivity.class);
	}
}

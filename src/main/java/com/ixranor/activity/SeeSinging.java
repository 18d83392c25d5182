/*
 * Runs a sight-singing screen that shows one score at a time from files under the SeeSing folder
 * on external storage. The user can step through the scores in order or draw them at random, play
 * the score's MIDI rendering, record their own singing and play it back. preLoadData gathers and
 * sorts each difficulty folder, extractQuestion merges the chosen lists into composeList, and
 * mRandomText picks a path into global_SL.lujing before the panel reloads from it. MIDI playback
 * and recording playback share one MediaPlayer field, and the popup's aw_flag decides which mode
 * the play and back buttons act on. Two Runnables on the main-thread Handler poll state: syncAudio
 * drives the seek bar and time label, and detectVolume samples the music stream volume while the
 * activity is resumed.
 */
package com.ixranor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrorel.Control.ToastShow;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Core.chuli;
import com.zenrorel.Core.seeSinging_Panel;
import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;
import com.zenrorel.customview.Metronome;
import com.zenrorel.customview.metronome_setting_view;
import com.zenrorel.dialog.PushStaveDialog;
import com.zenrorel.dialog.SeeSingPushDialog;
import com.zenrorel.dialog.SeeSingingSettingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class SeeSinging extends BaseActivity {
	private static final String LOG_TAG = "seeSingingActivity";
	/**
	 * Path of the single recording file, set in onCreate; recording, the existence check and
	 * playback all use this same path.
	 */
	private static String audioPath = null;
	private SoundPool sPool = null;
	private int soundID;
	/**
	 * -1 before the first pick, -2 in random mode, otherwise the drawList index of the score on
	 * screen.
	 */
	private int startIndex = -1;
	private ToastShow ts;
	private Handler handler;
	private VocalityManager vManager;
	private MediaPlayer mPlayer = null;
	private Random random;
	private ImageButton mImageButtonSetting = null;// 游戏设置
	private ImageButton mImageButtonReferenceTone = null;// 基准音
	public ImageButton mImageButtonBefore = null;// 上一页
	public ImageButton mImageButtonNext = null;// 下一页
	private ImageButton mImageButtonRealmusic = null;// 实际音
	private ImageButton mImageButtonBack = null;// 返回
	private ImageButton mButtonMetronome = null;// 节拍器
	private ImageButton mImageButtonRecommend = null;// 推荐视唱曲谱

	private boolean isRecording = false;
	private boolean isPlaying = false;
	private boolean isMiDiPlaying = false;
	public boolean firstCreate = true;// 判断是否第一次创建曲谱
	public boolean isSetDialogOpen = false;// 判断是否打开游戏设置界面
	public boolean isPushDialogOpen = false;// 判断是否打开推荐曲谱界面

	private SeeSingingSettingDialog sssDialog = null;// 游戏设置界面
	private SeeSingPushDialog pushStaveDialog = null;// 推荐曲谱界面
	private chuli chuli = new chuli();// 曲谱处理
	public TextView tv_cur_stave;// 显示曲谱编号 1/20
	LinearLayout seesing_Panel_container = null;
	public seeSinging_Panel mv;
	/**
	 * Remaining recording time in milliseconds: syncAudio lowers it by 200 on each tick, and
	 * onRecord resets it to the maximum before each recording.
	 */
	private int record_count = VocalityManager.MAX_DURATION_TIME; // record for 10 minute 毫秒
	public Runnable syncAudio = new Runnable() {
		@Override
		public void run() {
			// In recording mode the label counts down while the bar counts up. After five ticks
			// record_count is MAX_DURATION_TIME minus 1000 and the bar shows 1000. Rescheduling
			// stops once the count reaches zero or below.
			if (aw_flag == 1) {
				aw_tv_duration.setText(formatDuration(record_count -= 200));
				aw_Bar.setProgress(VocalityManager.MAX_DURATION_TIME - record_count);
				if (record_count > 0) {
					handler.postDelayed(this, 200);
				}
			} else {
				// Other modes mirror the player position every 100 ms. The loop ends when the
				// player is paused, finished or null.
				if (mPlayer != null) {
					aw_Bar.setProgress(mPlayer.getCurrentPosition());
					aw_tv_duration.setText(formatDuration(mPlayer.getCurrentPosition()));
					if (mPlayer.isPlaying()) {
						handler.postDelayed(this, 100);
					}
				}
			}
		}
	};
	/**
	 * Set after the low-volume toast so it shows once per quiet stretch; it is cleared when the
	 * volume rises above half.
	 */
	private boolean notice = false;// 音量提示
	// 检测音量
	public Runnable detectVolume = new Runnable() {
		@Override
		public void run() {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume as a fraction of the stream maximum: 7 of 15 gives about 0.47, which is at or
			// below 0.5 and warns only while MIDI or recording playback is on. The Runnable
			// reposts itself before the check, so polling repeats every 300 ms until onPause or
			// finish removes it.
			PublicParameters.soundValue = (float) current / (float) max;
			handler.postDelayed(this, 300);
			if (PublicParameters.soundValue <= 0.5) {
				if (isMiDiPlaying || isPlaying) {
					if (!notice) {
						ts.show("音量太小啦!");
						notice = true;
					}
				}
			} else {
				notice = false;
			}
		}
	};
	/**
	 * composeList is the current score set, as paths relative to the SeeSing folder; drawList is
	 * the working copy that mRandomText picks from and, in random mode, removes picks from.
	 */
	private ArrayList<String> composeList;
	private ArrayList<String> drawList;
	public ArrayList<String> basicList;
	public ArrayList<String> primaryList;
	public ArrayList<String> middleList;
	public ArrayList<String> easyList;
	public ArrayList<String> advancedList_temp;
	public ArrayList<String> advancedList_1up;
	public ArrayList<String> advancedList_2up;
	public ArrayList<String> advancedList_1down;
	public ArrayList<String> advancedList_2down;
	public static int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		random = new Random();
		// Bound to the main looper, so every posted Runnable can touch views directly.
		handler = new Handler(getMainLooper());
		ts = ToastShow.getInstance(this);
		vManager = VocalityManager.getInstance(this);
		audioPath = "/mnt/sdcard/shichanglianernew/Record/seesing.amr";
		// Holds the reference tone that buttonReferenceToneClick plays; finish releases it.
		sPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundID = sPool.load(this, R.raw.reference_tone, 1);

		new chuli();
		setContentView(R.layout.see_singing);

		mImageButtonRecommend = (ImageButton) findViewById(R.id.ImageButton_seesinging_recommend);
		mImageButtonSetting = (ImageButton) findViewById(R.id.ImageButton_seesinging_setting);// 获取游戏设置按钮
		mImageButtonReferenceTone = (ImageButton) findViewById(R.id.ImageButton_reference_tone);
		mImageButtonBefore = (ImageButton) findViewById(R.id.ImageButton_seesinging_before);
		mImageButtonNext = (ImageButton) findViewById(R.id.ImageButton_seesinging_next);
		mImageButtonRealmusic = (ImageButton) findViewById(R.id.ImageButton_seesinging_realmusic);
		mImageButtonBack = (ImageButton) findViewById(R.id.ImageButton_seesinging_back);
		mButtonMetronome = (ImageButton) findViewById(R.id.Button_metro);

		seesing_Panel_container = (LinearLayout) findViewById(R.id.LinearLayout_linearLayout1);
		tv_cur_stave = (TextView) findViewById(R.id.seesing_curstave_no);
		tv_cur_stave.setTag("难度:初级  ?");
		tv_cur_stave.setVisibility(View.INVISIBLE);
		ts = ToastShow.getInstance(this);

		// Fills the per-level lists first; composeList then defaults to the primary level, and
		// drawList starts as a copy of it.
		initSeeSingStave();

		// 初始化全局曲谱地址
		composeList = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/primary").list(), "primary");
		drawList = (ArrayList<String>) composeList.clone();
		// With startIndex at -1, flag 1 moves it to 0, so the first primary score in sorted order
		// is loaded. Previous stays disabled in this default mode.
		if (mRandomText("/mnt/sdcard/shichanglianernew/SeeSing", 1)) {

			set_stave();

			mImageButtonBefore.setEnabled(false);
		}
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout2.getLayoutParams();
		// Fixes layout2 at 530 design units scaled by the screen's vertical ratio.
		lp.height = (int) (530 * Constant.ratio_y);
		layout2.setLayoutParams(lp);

	}

	private LinearLayout layout2;

	@Override
	protected void onResume() {
		super.onResume();
		// 开启音量检测
		handler.post(detectVolume);

		// Volume polling starts on every resume and stops in onPause; the click listeners are
		// reassigned each time as well.
		mImageButtonRecommend.setOnClickListener(new buttonRecommend());
		mImageButtonSetting.setOnClickListener(new buttonSettingClick());// 为设置按钮添加监听器
		mImageButtonReferenceTone.setOnClickListener(new buttonReferenceToneClick());
		mImageButtonBefore.setOnClickListener(new buttonSeesingingBeforeClick());
		mImageButtonRealmusic.setOnClickListener(new buttonSeesingingRealmusicClick());
		mImageButtonBack.setOnClickListener(new buttonSeesingingBackClick());
		mImageButtonNext.setOnClickListener(new buttonSeesingingNextClick());
		mButtonMetronome.setOnClickListener(new buttonMetronomelick());

	}

	/**
	 * Builds the panel for the path in global_SL.lujing and copies its time signature into
	 * PublicParameters. It then adds the panel and sizes the container from changeHang. Only the
	 * first load goes through here; later loads reuse the panel in toNextShiChangData.
	 */
	public void set_stave() {

		// 加载曲谱
		mv = new seeSinging_Panel(getApplicationContext(),
				chuli.getstave(global_SL.lujing), handler);

		PublicParameters.numerator = mv.opern.jiepai;
		PublicParameters.denominator = mv.opern.jiepai_fenmu;
		// A 6/8 score is published as numerator 3 over denominator 8 instead of its own values.
		if (mv.opern.jiepai == 6 && mv.opern.jiepai_fenmu == 8) {
			PublicParameters.numerator = 3;
			PublicParameters.denominator = 8;
		}

		seesing_Panel_container.addView(mv);

		// 为曲谱容器设置默认高度
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) seesing_Panel_container.getLayoutParams();
		ll.height = changeHang();
		seesing_Panel_container.setLayoutParams(ll);

	}

	/**
	 * Reads the whole file, decoding it as GBK one character at a time. A missing file, an
	 * unsupported encoding or a read error is printed and returns the empty string, because res is
	 * only assigned after the loop finishes.
	 */
	public String getstave(String path) {
		String res = "";

		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(path);
			try {
				InputStreamReader isr = new InputStreamReader(fis, "GBK");
				Reader in = new BufferedReader(isr);
				int ch;
				try {
					while ((ch = in.read()) > -1) {
						sb.append((char) ch);
					}
					in.close();
					res = sb.toString();
					fis.close();
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Container height is line_gap × 12 per staff row, with at least three rows. zong_hang 0 to 2
	 * gives line_gap × 36; zong_hang 4 with line_gap 10 gives 10 × 12 × 5 = 600. Math.ceil rounds
	 * any fraction up to the next pixel.
	 */
	public int changeHang() {
		float length = 0;
		switch (global_SL.zong_hang) {
		case 0:
		case 1:
		case 2:
			length = mv.opern.line_gap * 12 * 3;
			break;

		default:
			length = mv.opern.line_gap * 12 * (global_SL.zong_hang + 1);
			break;
		}

		return (int) Math.ceil(length);
	}

	/**
	 * 下个曲谱
	 */
	public void toNextShiChangData(int flag) {
		// 加载下一页
		if (mRandomText("/mnt/sdcard/shichanglianernew/SeeSing", flag)) {
			// The meter mapping and container sizing repeat set_stave's steps, because the score
			// and its row count change with each load.
			if (mv != null) {// 不为空只更新数据，曲谱容器不用再添加panel
				mv.tihuan(chuli.getstave(global_SL.lujing));

				mv.fangda();
				PublicParameters.numerator = mv.opern.jiepai;
				PublicParameters.denominator = mv.opern.jiepai_fenmu;
				if (mv.opern.jiepai == 6 && mv.opern.jiepai_fenmu == 8) {
					PublicParameters.numerator = 3;
					PublicParameters.denominator = 8;
				}
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) seesing_Panel_container.getLayoutParams();
				ll.height = changeHang();
				seesing_Panel_container.setLayoutParams(ll);

			} else {
				set_stave();
			}
		} else {
			// Shown whenever mRandomText returns false: an empty pool, a chosen file that no
			// longer exists, or a missing folder. In the folder case mRandomText has already
			// opened the finishing dialog, so this toast appears as well.
			ts.show("视唱曲谱文件丢失");
		}
	}

	protected void mPageCut(Class<?> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(SeeSinging.this, cls);
		startActivity(mIntent);
	}

	/**
	 * Chooses the next score path into global_SL.lujing and reports whether that file exists. flag
	 * only matters outside random mode.
	 */
	public boolean mRandomText(String mStaveDir, int flag) {
		File dir = new File(mStaveDir);
		// A missing or empty SeeSing folder opens a non-cancelable dialog whose only button
		// finishes the activity.
		if (!dir.exists() || dir.exists() && dir.list().length == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("无任何曲谱").setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create().show();
			return false;
		} else {
			// 曲库对象为空说明题库被删除
			if (composeList.size() == 0) {
				ts.show("视唱曲谱不存在!,请尝试重新选择");
				return false;
			}
			// 选中的文件
			if (drawList.size() == 0)
				drawList = (ArrayList<String>) composeList.clone();

			// startIndex -2 means random mode. Each pick is removed from drawList, and drawList is
			// refilled from composeList once empty, so every score is drawn once per round.
			if (startIndex == -2) {
				// 随机生成曲谱
				int pickIndex = random.nextInt(drawList.size());
				global_SL.lujing = "/mnt/sdcard/shichanglianernew/SeeSing" + "/" + drawList.get(pickIndex);
				drawList.remove(pickIndex);
			} else {
				// flag 0 steps back and any other value steps forward, both wrapping around drawList.
				// startIndex starts at -1, so the first forward step lands on index 0.
				if (flag == 0) {
					--startIndex;
					if (startIndex < 0) {
						startIndex = drawList.size() - 1;
						ts.show("重新循环");
					}
					// The tag holds a template with a '?' placeholder. Tag "难度:初级 ?/20" with
					// startIndex 4 becomes "难度:初级 5/20". In the default mode the label stays
					// hidden.
					String title = tv_cur_stave.getTag().toString();
					title = title.replace("?", (startIndex + 1) + "");
					tv_cur_stave.setText(title);
					global_SL.lujing = "/mnt/sdcard/shichanglianernew/SeeSing" + "/" + drawList.get(startIndex);
				} else {
					startIndex++;
					if (startIndex >= drawList.size()) {
						startIndex = 0;
						ts.show("重新循环");
					}
					String title = tv_cur_stave.getTag().toString();
					title = title.replace("?", (startIndex + 1) + "");
					tv_cur_stave.setText(title);
					global_SL.lujing = "/mnt/sdcard/shichanglianernew/SeeSing" + "/" + drawList.get(startIndex);
				}
			}

		}
		// Returns true only when the chosen file is on disk, so a stale list entry leads the
		// caller to its "file missing" toast.
		System.out.println("mRandomText:" + global_SL.lujing);
		File f = new File(global_SL.lujing);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 加载五线谱
	 */
	public void initSeeSingStave() {

		// Lists and sorts each difficulty folder once. A missing folder gives an empty list, and
		// entries look like "advanced/1up/<name>".
		basicList = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/basic").list(), "basic");
		easyList = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/easy").list(), "easy");
		primaryList = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/primary").list(), "primary");
		middleList = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/middle").list(), "middle");
		System.out.println("=======================分割线================");
		advancedList_temp = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/advanced/temp").list(), "advanced/temp");
		advancedList_1up = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/advanced/1up").list(), "advanced/1up");
		advancedList_2up = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/advanced/2up").list(), "advanced/2up");
		advancedList_1down = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/advanced/1down").list(), "advanced/1down");
		advancedList_2down = preLoadData(new File("/mnt/sdcard/shichanglianernew/SeeSing/advanced/2down").list(), "advanced/2down");

	}

	/**
	 * 包含所有文件
	 * @param lists
	 */
	public void extractQuestion(ArrayList<ArrayList<String>> lists) {
		// 合成题库
		if (composeList == null)
			composeList = new ArrayList<String>();
		else
			composeList.clear();

		// Merges the lists in the given order; duplicate names are kept, so such a score can be
		// drawn more than once per round.
		for (int i = 0; i < lists.size(); i++) {
			ArrayList<String> subList = lists.get(i);
			for (String s : subList) {
				composeList.add(s);
			}
		}

		if (drawList != null)
			drawList.clear();

		// drawList is the pool still to be drawn from. It starts as a full copy of composeList.
		drawList = (ArrayList<String>) composeList.clone();

		// 从上一题和下一题的意识清除
		startIndex = -2;

		// 分类为0 所有重置显示框的内容
		tv_cur_stave.setVisibility(View.INVISIBLE);

		mImageButtonBefore.setEnabled(false);

	}

	/**
	 * 选中某一个为初始值，以后逐次叠加
	 * 
	 * @param list
	 */
	public void extractQuestion(ArrayList<String> list, int position, String level) {
		// 加载单个模块

		// 合成题库
		if (composeList == null)
			composeList = new ArrayList<String>();
		else
			composeList.clear();

		for (int i = 0; i < list.size(); i++) {
			composeList.add(list.get(i));
		}

		if (drawList != null)
			drawList.clear();

		drawList = (ArrayList<String>) composeList.clone();
		// Starting at position means a forward step shows position + 1 and a backward step shows
		// position - 1, both wrapping at the ends.
		startIndex = position;
		mImageButtonBefore.setEnabled(true);
		tv_cur_stave.setVisibility(View.VISIBLE);
		// With level "中级" and 12 scores the template is "难度:中级 ?/12"; mRandomText fills in the
		// '?'.
		tv_cur_stave.setTag("难度:" + level + " ?/" + composeList.size());
	}

	/**
	 * Copies the names, sorts them and prefixes each with mode. Sorting by length first, then
	 * lexicographically, puts "2.txt" before "10.txt", where plain string order would put "10.txt"
	 * first. The result is a list such as "primary/2.txt".
	 */
	public ArrayList<String> preLoadData(String[] list, String mode) {
		ArrayList<String> dataList = new ArrayList<String>();

		// File.list() gives null for a missing or unreadable folder, and both cases yield an empty
		// list.
		if (list == null || (list != null && list.length == 0)) {
			return dataList;
		}

		for (int i = 0; i < list.length; i++) {
			dataList.add(list[i]);
		}

		Collections.sort(dataList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				if (lhs.length() < rhs.length())
					return -1;
				else if (lhs.length() > rhs.length())
					return 1;
				else
					return lhs.compareTo(rhs);
			}
		});

		// 封装文件路径值
		for (int i = 0; i < dataList.size(); i++) {
			String path = mode + "/" + dataList.get(i);
			dataList.set(i, path);
		}
		return dataList;
	}

	private PopupWindow audioWindow;
	private ViewFlipper aw_Flipper;
	private ImageButton aw_btn_play_midi;// aw代表audioWindow
	private ImageButton aw_btn_record;
	private ImageButton aw_btn_play_record;
	private ImageButton aw_btn_back;
	private ImageButton aw_btn_play;
	private SeekBar aw_Bar;
	private TextView aw_tv_duration;
	/**
	 * 0 for MIDI, 1 for recording, 2 for recording playback, -1 after Back returns to the menu.
	 */
	private int aw_flag;// 播放的标志

	/**
	 * Builds the audio popup on first use and afterwards only toggles it. Every aw_ view is
	 * created here, so code that touches them needs the popup to exist.
	 */
	public void popup_audiocontroll() {
		// 显示pop_audiocontroll
		if (audioWindow == null) {
			View popup_audiocontroll = LayoutInflater.from(this).inflate(R.layout.popup_audiocontrol, null);
			audioWindow = new PopupWindow(popup_audiocontroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			audioWindow.setAnimationStyle(R.style.popupanim);
			audioWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// popup_destory is only set in onDestroy, so ordinary dismissals leave
					// playback or recording running; only teardown stops them here.
					if (popup_destory) {
						stopPlaying();
						stopPlaymidi();
						vManager.stopRecord();
					}

				}
			});
			// Child 0 is the mode menu and child 1 the transport page; each mode button switches
			// to child 1 and sets aw_flag.
			aw_Flipper = (ViewFlipper) popup_audiocontroll.findViewById(R.id.viewFlipper1);
			aw_Flipper.setInAnimation(this, R.anim.left_in_adscroll);
			aw_Flipper.setOutAnimation(this, R.anim.left_out_adscroll);

			// 播放midi
			aw_btn_play_midi = (ImageButton) popup_audiocontroll.findViewById(R.id.button1);
			aw_btn_play_midi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aw_Flipper.setDisplayedChild(1);
					aw_flag = 0;

				}
			});

			// 开始录音
			aw_btn_record = (ImageButton) popup_audiocontroll.findViewById(R.id.button2);
			aw_btn_record.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aw_Flipper.setDisplayedChild(1);
					aw_flag = 1;
					// During recording the bar shows elapsed time rather than a seekable position,
					// so dragging is disabled.
					aw_Bar.setEnabled(false);

				}
			});
			// 播放录音
			aw_btn_play_record = (ImageButton) popup_audiocontroll.findViewById(R.id.button3);
			aw_btn_play_record.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断录音文件是否存在
					File f = new File(audioPath);
					if (!f.exists()) {
						ts.show("没有录音文件,请先录制");
						return;
					}
					aw_flag = 2;
					aw_Flipper.setDisplayedChild(1);
					// Creates a player only when none exists and sizes the bar to its duration; an
					// unreadable file leaves mPlayer null.
					if (mPlayer == null) {
						mPlayer = MediaPlayer.create(SeeSinging.this, Uri.parse(audioPath));
						// get Media length; an unreadable recording gives no player
						if (mPlayer != null) {
							aw_Bar.setMax(mPlayer.getDuration());
						}
					}

				}
			});
			// 返回
			aw_btn_back = (ImageButton) popup_audiocontroll.findViewById(R.id.button4);
			aw_btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ends whichever mode aw_flag names, resets the play icon, bar and label, and
					// returns to the menu.
					if (aw_flag == 0) {// 退出播放
						stopPlaymidi();
						isMiDiPlaying = false;
					} else if (aw_flag == 1) {// 退出录音
						if (isRecording) {
							ts.show("录音已保存");
							vManager.stopRecord();
							isRecording = false;
							handler.removeCallbacks(syncAudio);
						}

						aw_Bar.setProgress(0);

					} else {// 退出播放录音
						stopPlaying();
						isPlaying = false;

					}
					aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
					aw_Bar.setEnabled(true);
					aw_tv_duration.setText(formatDuration(0));
					aw_Flipper.setDisplayedChild(0);
					aw_flag = -1;
				}
			});
			// 播放
			aw_btn_play = (ImageButton) popup_audiocontroll.findViewById(R.id.button5);
			aw_btn_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (aw_flag == 0) {
						onPlayMidi();
					} else if (aw_flag == 1) {
						onRecord();
					} else {
						onPlayRecord();
					}

				}
			});

			// 播放条
			aw_Bar = (SeekBar) popup_audiocontroll.findViewById(R.id.seekBar1);
			aw_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the thumb at the end is treated as playback finished and resets
					// the UI. Otherwise syncing resumes; onStartTrackingTouch removed it so ticks
					// don't fight the drag.
					if (seekBar.getProgress() == seekBar.getMax()) {
						// 播放完毕
						aw_Bar.setProgress(0);
						handler.removeCallbacks(syncAudio);
						if (aw_flag == 0) {
							isMiDiPlaying = false;
						} else {
							isPlaying = false;
						}
						aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
						aw_tv_duration.setText(formatDuration(0));
					} else {
						handler.post(syncAudio);
					}

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					handler.removeCallbacks(syncAudio);

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// Seeks only outside recording mode and only when a player exists.
						if (aw_flag != 1 && mPlayer != null) {
							mPlayer.seekTo(progress);
							aw_tv_duration.setText(formatDuration(progress));
						}
					}

				}
			});
			// 播放时长
			aw_tv_duration = (TextView) popup_audiocontroll.findViewById(R.id.textView1);

		}
		if (audioWindow.isShowing()) {
			audioWindow.dismiss();

		} else {
			int offset_x = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_x_offset) * Constant.ratio_x);
			int height = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_height) * Constant.ratio_y);
			// The negative y offset, the button height plus the popup height, places the popup
			// above the real-music button rather than below it. Both values are scaled by the
			// screen ratios.
			audioWindow.showAsDropDown(mImageButtonRealmusic, offset_x, -mImageButtonRealmusic.getHeight() - height);
		}

	}

	/**
	 * Converts milliseconds to zero-padded mm:ss. 75000 gives "01:15"; minutes are not capped, so
	 * 6000000 gives "100:00".
	 */
	public String formatDuration(long durtaion) {
		int min = (int) (durtaion / 1000 / 60);
		int sec = (int) (durtaion / 1000 % 60);
		StringBuffer duration = new StringBuffer();

		if (min > 9) {
			duration.append("" + min);
		} else {
			duration.append("0" + min);
		}
		duration.append(":");

		if (sec > 9) {
			duration.append("" + sec);
		} else {
			duration.append("0" + sec);
		}

		return duration.toString();
	}

	/**
	 * Toggles pause and start. The flag becomes false after a pause, and true after a start only
	 * if startPlayMidi left a player.
	 */
	public void onPlayMidi() {
		if (mv != null) {
			if (isMiDiPlaying) {// 已经在播放了切换为暂停
				mPlayer.pause();
				aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_continue);
			} else {
				aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_pause);
				startPlayMidi(null);
			}
			isMiDiPlaying = !isMiDiPlaying && mPlayer != null;
		} else {
			ts.show("曲谱mid音获取失败");
		}
	}

	/**
	 * Reuses an existing player, so a paused MIDI resumes from its position. Without one, it opens
	 * the file the panel returns for "qupu.mid", falls back to path, and then seeks to the bar
	 * position so a drag made before starting takes effect.
	 */
	public void startPlayMidi(String path) {
		// 替换按钮
		if (mv == null) {
			ts.show("获取曲谱midi失败");
		} else {
			if (mPlayer == null) {
				String path_midi = mv.bofaqi("qupu.mid");
				File f = new File(path_midi);
				if (f.exists()) {
					mPlayer = MediaPlayer.create(SeeSinging.this, Uri.parse(path_midi));
				} else {
					mPlayer = path == null ? null : MediaPlayer.create(SeeSinging.this, Uri.parse(path));
				}

				if (mPlayer == null) {
					ts.show("曲谱mid音获取失败");
					return;
				}
				aw_Bar.setMax(mPlayer.getDuration());
				mPlayer.seekTo(aw_Bar.getProgress());
			}

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					aw_Bar.setProgress(0);
					handler.removeCallbacks(syncAudio);
					isMiDiPlaying = false;
					// Releasing on completion makes the next start rebuild the player from the
					// file.
					mPlayer.release();
					mPlayer = null;
					aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
					aw_tv_duration.setText(formatDuration(0));
				}
			});

			mPlayer.start();
			handler.post(syncAudio);
		}

	}

	/**
	 * Clears isPlaying but not isMiDiPlaying, so callers reset isMiDiPlaying themselves. The UI
	 * reset needs the popup, since the aw_ views only exist after it is built.
	 */
	private void stopPlaymidi() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;

		}
		isPlaying = false;

		if (null != audioWindow) {
			aw_Bar.setProgress(0);
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
			aw_tv_duration.setText(formatDuration(0));
		}
		handler.removeCallbacks(syncAudio);
	}

	/**
	 * Toggles recording: stopping saves and shows the full duration, and starting resets the
	 * countdown and bar maximum. isRecording is flipped only after the branch runs.
	 */
	private void onRecord() {
		aw_Bar.setEnabled(false);
		aw_Bar.setProgress(0);
		if (isRecording) {// 录制中切换回停止状态
			vManager.stopRecord();
			handler.removeCallbacks(syncAudio);
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
			aw_Bar.setProgress(0);
			ts.show("录音已保存");
			aw_tv_duration.setText(formatDuration(VocalityManager.MAX_DURATION_TIME));
		} else {// 处于停止状态
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_record_complete);
			vManager.startRecord(audioPath, this);

			// 复位
			record_count = VocalityManager.MAX_DURATION_TIME;
			aw_Bar.setMax(VocalityManager.MAX_DURATION_TIME);
			aw_tv_duration.setText(formatDuration(VocalityManager.MAX_DURATION_TIME));
			handler.post(syncAudio);
		}

		isRecording = !isRecording;

	}

	/**
	 * Resets the recording UI and flag as a manual stop does, with a maximum-length toast. The
	 * activity itself is passed to vManager.startRecord.
	 */
	public void onRecordComplete() {
		ts.show("已达最大录音时长");
		aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
		isRecording = false;
		aw_Bar.setProgress(0);
		handler.removeCallbacks(syncAudio);
		aw_tv_duration.setText(formatDuration(VocalityManager.MAX_DURATION_TIME));
	}

	/**
	 * Same toggle pattern as onPlayMidi: the flag is true only if startPlaying left a player.
	 */
	private void onPlayRecord() {
		if (isPlaying) {
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_continue);
			mPlayer.pause();
		} else {
			startPlaying();
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_pause);

		}
		isPlaying = !isPlaying && mPlayer != null;

	}

	/**
	 * Always builds a fresh player from the recording file and prepares it synchronously. It
	 * starts, then seeks to the bar position so playback resumes where the thumb sits. On
	 * IOException the player is released and dropped.
	 */
	private void startPlaying() {
		try {
			if (mPlayer != null)
				mPlayer.release();
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(audioPath);

			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					aw_Bar.setProgress(0);
					handler.removeCallbacks(syncAudio);
					isPlaying = false;
					aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
					aw_tv_duration.setText(formatDuration(0));

				}
			});

			aw_Bar.setMax(mPlayer.getDuration());

			int playing = aw_Bar.getProgress();
			aw_tv_duration.setText(formatDuration(playing));

			mPlayer.start();
			mPlayer.seekTo(playing);
			handler.post(syncAudio);
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Stops and releases the shared player, then resets the bar, syncing and play icon.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

		aw_Bar.setProgress(0);

		handler.removeCallbacks(syncAudio);
		aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
	}

	// 强制关闭midi播放
	public void forcePractice() {
		// Stops MIDI playback and restores the real-music button icon, the same way Previous and
		// Next do.
		stopPlaymidi();
		isMiDiPlaying = false;
		mImageButtonRealmusic.setBackgroundResource(R.drawable.bottom_control_audio);
	}

	@Override
	protected void onPause() {
		// Stops volume polling and closes the toast helper; onResume starts polling again.
		super.onPause();
		// 取消音量监听
		if (detectVolume != null) {
			handler.removeCallbacks(detectVolume);
		}
		ts.closed();
	}

	@Override
	public void finish() {
		// Nulls detectVolume after removing it, so later null checks skip it. It also restores the
		// shared meter and releases the reference-tone SoundPool.
		super.finish();
		// 取消音量监听
		if (detectVolume != null) {
			handler.removeCallbacks(detectVolume);
			detectVolume = null;
		}
		// Leaving puts the shared meter values back to their defaults, 2/4.
		PublicParameters.denominator = 4;
		PublicParameters.numerator = 2;
		sPool.release();
	}

	@Override
	public void onBackPressed() {
		// Dismisses the audio popup if it is showing.
		super.onBackPressed();
		if (null != audioWindow && audioWindow.isShowing())
			audioWindow.dismiss();
	}

	private boolean popup_destory = false;

	@Override
	protected void onDestroy() {
		// popup_destory is set before the dismiss so the dismiss listener also stops playback and
		// recording. The metronome and recorder are stopped even when no popup was built.
		super.onDestroy();
		if (audioWindow != null) {
			popup_destory = true;
			audioWindow.dismiss();
			stopPlaying();
			stopPlaymidi();
		}

		Metronome.getInstance(this).stop();
		vManager.stopRecord();

	}

	/**
	 * Opens the recommended-score dialog only while isPushDialogOpen is false, then sets the flag
	 * so repeated taps don't stack dialogs.
	 */
	private class buttonRecommend implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isPushDialogOpen) {
				pushStaveDialog = new SeeSingPushDialog(SeeSinging.this);

				pushStaveDialog.config(PushStaveDialog.PushType.seesing);
				pushStaveDialog.show();
				isPushDialogOpen = true;
			}
		}
	}

	/**
	 * 开放基准音播放
	 */
	private class buttonReferenceToneClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.out.println("当前音量:" + PublicParameters.soundValue);
			// Warns below 0.3 but still plays, at the sampled volume on both channels, with
			// priority 0, no loop and normal rate.
			if (PublicParameters.soundValue < 0.3f) {
				ts.show("系统音量过小，请先调节");
			}
			sPool.play(soundID, PublicParameters.soundValue, PublicParameters.soundValue, 0, 0, 1);
		}
	}

	/**
	 * 打开游戏设置按钮监听器
	 */
	private class buttonSettingClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Settings are refused during recording; any MIDI or recording playback is stopped
			// before the dialog opens.
			if (isRecording) {
				ts.show("请先保存录音");
			} else {
				if (isMiDiPlaying) {
					stopPlaymidi();
					isMiDiPlaying = false;
				}
				if (isPlaying) {
					stopPlaying();
					isPlaying = false;
				}
				if (!isSetDialogOpen) {
					sssDialog = new SeeSingingSettingDialog(SeeSinging.this);
					sssDialog.show();
					isSetDialogOpen = true;
				}
			}

		}
	}

	/**
	 * 为返回按钮定义一个监听器类
	 */
	private class buttonSeesingingBackClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SeeSinging.this.finish();
		}
	}

	/**
	 * 为上一页按钮定义一个监听器类
	 */
	private class buttonSeesingingBeforeClick implements View.OnClickListener {
		/**
		 * Stops MIDI first, so a new score never plays the previous one's audio, then steps
		 * backward with flag 0.
		 */
		@Override
		public void onClick(View v) {
			stopPlaymidi();
			isMiDiPlaying = false;
			mImageButtonRealmusic.setBackgroundResource(R.drawable.bottom_control_audio);

			toNextShiChangData(0);

		} // end method on click
	}// end private

	/**
	 * 为下一页按钮定义一个监听器类
	 */
	private class buttonSeesingingNextClick implements View.OnClickListener {
		/**
		 * Same as Previous, but steps forward with flag 1.
		 */
		@Override
		public void onClick(View v) {
			stopPlaymidi();
			isMiDiPlaying = false;
			mImageButtonRealmusic.setBackgroundResource(R.drawable.bottom_control_audio);
			toNextShiChangData(1);
		} // end method on click
	}// end private

	/**
	 * 为实际听一听按钮定义一个监听器类
	 */
	private class buttonSeesingingRealmusicClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			popup_audiocontroll();

		} // end method on click
	}// end private

	/**
	 * Opens the metronome settings screen as a separate activity.
	 */
	private class buttonMetronomelick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SeeSinging.this, metronome_setting_view.class);
			startActivity(intent);
		} // end method on click
	}// end private

}

/*
 * Builds a question list from the score folders on disk and shows one score at a time in a
 * seeSinging_Panel. A popup then plays the score's MIDI, records the user's singing to one AMR
 * file and plays that take back. Questions come in file order, where back and next wrap around, or
 * at random, where each one is drawn once a round. One MediaPlayer and the isRecording flag are
 * shared by all the controls. forePractice stops both and resets the popup, and it runs before
 * each question change, on the popup's back button, on playback completion and in onDestroy. Two
 * main-looper runnables drive the UI: syncAudio moves the seek bar and time label, and
 * detectVolume polls the media volume while the activity is resumed.
 */
package com.ixranor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenrorel.Util.Tool;
import com.zenrorel.dialog.MelodyPushDialog;
import com.zenrorel.dialog.PushStaveDialog;
import com.zenrorel.model.MelodyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * 旋律练习: 听原曲(由曲谱生成的MIDI), 录下演唱并回放; 题目为 Melody/<rank>/<meter>/ 下的曲谱.
 */
public class EarMelody extends BaseActivity implements View.OnClickListener {
	/**
	 * While this is true, further taps on the push button open no second dialog.
	 */
	public boolean isPushDialogOpen = false;// 判断是否打开推荐曲谱界面
	/**
	 * Recording and playback of the take share this one path, and button3 checks that the file
	 * exists before it plays.
	 */
	private final String audioPath = Tool.RECORD_PATH + "/melody.amr";
	private Handler handler;
	private ToastShow ts;
	private VocalityManager vManager;
	private MediaPlayer mPlayer = null;
	private Random random = new Random();
	private chuli chuli = new chuli();
	private seeSinging_Panel mv;
	private TextView tv_title_tips;
	private ImageButton mImageButtonBefore;
	private ImageButton mImageButtonRealmusic;
	private ArrayList<String> questionList;
	private ArrayList<String> quetionListCopy;// 随机进题时本轮未出的题, 顺序进题时为null
	/**
	 * In sequential order this is the index of the shown question; updateQuestionList sets it one
	 * below the start so that the first forward step lands on it.
	 */
	private int startIndex;
	private boolean isRecording = false;
	private boolean notice = false;// 音量提示
	/**
	 * Milliseconds of recording time left, counted down by syncAudio.
	 */
	private int record_count;

	private PopupWindow audioWindow;
	private ViewFlipper aw_Flipper;
	private ImageButton aw_btn_play;
	private SeekBar aw_Bar;
	private TextView aw_tv_duration;
	private int aw_flag;// 0 原曲, 1 录音, 2 播放录音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_melody);
		// Bound to the main looper, so syncAudio and detectVolume run on the UI thread and may
		// touch views.
		handler = new Handler(getMainLooper());
		ts = ToastShow.getInstance(this);
		vManager = VocalityManager.getInstance(this);
		tv_title_tips = (TextView) findViewById(R.id.em_title_tips);
		mImageButtonBefore = (ImageButton) findViewById(R.id.em_before);
		mImageButtonRealmusic = (ImageButton) findViewById(R.id.em_playaudio);
		for (int id : new int[] { R.id.em_back, R.id.em_pushStave, R.id.em_before, R.id.em_next, R.id.em_playaudio })
			findViewById(id).setOnClickListener(this);

		// 默认题库: 一级各拍号下的旋律, 顺序进题
		ArrayList<String> list = new ArrayList<String>();
		// list() returns null when the folder is missing, and the list then stays empty.
		String[] meters = new File(Tool.MELODY_PATH + "/一级").list();
		if (meters != null) {
			// File.list() gives no set order, so the names are sorted to keep the sequential order
			// stable.
			Arrays.sort(meters);
			for (String meter : meters) {
				String[] files = new File(Tool.MELODY_PATH + "/一级/" + meter).list();
				if (files == null)
					continue;
				Arrays.sort(files);
				for (String f : files)
					list.add(new MelodyModel("一级", meter, f).getPath());
			}
		}
		// With no score, questionList is never set, and the dialog cannot be cancelled, so its
		// button finishes the activity.
		if (list.size() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("无任何曲谱").setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		} else {
			updateQuestionList(list, "一级", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// detectVolume reposts itself, so this starts a 300 ms poll that onPause removes.
		handler.post(detectVolume);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(detectVolume);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (audioWindow != null)
			audioWindow.dismiss();
		// Releases the player and stops any recording still running.
		forePractice();
	}

	/**
	 * no is -1 for random order, otherwise the index of the first question of sequential order,
	 * whose title then reads "rank:k/N".
	 */
	public void updateQuestionList(ArrayList<String> paths, String rank, int no) {
		questionList = paths;
		// Random mode draws from a clone, so removing drawn questions leaves questionList whole
		// for the next round.
		quetionListCopy = no == -1 ? (ArrayList<String>) paths.clone() : null;
		// Example: no = 0 gives -1, and the nextMelodyQuestion(1) call below steps it to 0, the
		// first question.
		startIndex = no - 1;
		// The tag keeps a template such as "一级:?/12", and each sequential step replaces "?" with
		// the 1-based index.
		tv_title_tips.setTag(rank + ":?/" + paths.size());
		tv_title_tips.setVisibility(no == -1 ? View.GONE : View.VISIBLE);
		// Stepping back exists only in sequential order.
		mImageButtonBefore.setEnabled(no != -1);
		nextMelodyQuestion(1);
	}

	/** flag 0 steps back, any other value forward; random order draws each question once a round. */
	private void nextMelodyQuestion(int flag) {
		String path;
		if (quetionListCopy == null) {// 顺序进题
			startIndex += flag == 0 ? -1 : 1;
			// Example: with 5 questions, going back from index 0 wraps to 4 and shows the
			// last-question toast.
			if (startIndex < 0) {
				startIndex = questionList.size() - 1;
				ts.show("最后一题");
			} else if (startIndex >= questionList.size()) {
				startIndex = 0;
				ts.show("第一题");
			}
			path = questionList.get(startIndex);
			// startIndex + 1 is added as ints before the string concatenation, so index 2 shows
			// "3".
			tv_title_tips.setText(tv_title_tips.getTag().toString().replace("?", startIndex + 1 + ""));
		} else {// 随机进题
			// An empty round is refilled from the full list, so random order starts over.
			if (quetionListCopy.size() == 0) {
				ts.show("开始新一轮随机");
				quetionListCopy = (ArrayList<String>) questionList.clone();
			}
			// Removing the drawn path means no question repeats within a round.
			path = quetionListCopy.remove(random.nextInt(quetionListCopy.size()));
		}
		// On a missing file the index or draw has already moved on, but the panel keeps showing
		// the previous score.
		if (!new File(path).exists()) {
			ts.show("旋律曲谱文件丢失");
			return;
		}
		// global_SL.lujing holds the current score's path.
		global_SL.lujing = path;
		// The panel is created and added to the layout only once, and later questions swap its
		// score through tihuan and redraw it through fangda.
		if (mv == null) {
			mv = new seeSinging_Panel(getApplicationContext(), chuli.getstave(path), handler);
			((LinearLayout) findViewById(R.id.LinearLayout_linearLayout1)).addView(mv);
		} else {
			mv.tihuan(chuli.getstave(path));
			mv.fangda();
		}
	}

	/** 停止原曲、录音回放和录音, 复位播放控件 */
	public void forePractice() {
		if (isRecording) {
			vManager.stopRecord();
			isRecording = false;
		}
		// Setting the field to null makes onPlay build a new player, starting from the bar
		// position.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		handler.removeCallbacks(syncAudio);
		// The popup's views exist only after popup_audiocontroll has built them once.
		if (audioWindow != null) {
			aw_Bar.setProgress(0);
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
			aw_tv_duration.setText(formatDuration(0));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.em_back:
			finish();
			break;
		case R.id.em_pushStave:
			if (!isPushDialogOpen) {
				new MelodyPushDialog(this).config(PushStaveDialog.PushType.melody).show();
				isPushDialogOpen = true;
			}
			break;
		case R.id.em_before:
		case R.id.em_next:
			forePractice();
			// em_next steps forward, and em_before passes 0 to step back.
			nextMelodyQuestion(v.getId() == R.id.em_next ? 1 : 0);
			break;
		case R.id.em_playaudio:
			popup_audiocontroll();
			break;
		case R.id.button1:// 原曲
		case R.id.button2:// 录音, 录音时不能拖动进度条
			// aw_flag decides what button5 does: 0 plays the score, 1 records, 2 plays the take.
			aw_flag = v.getId() == R.id.button1 ? 0 : 1;
			aw_Bar.setEnabled(aw_flag == 0);
			// Child 1 of the flipper is the play or record page, and child 0 is the choice page.
			aw_Flipper.setDisplayedChild(1);
			break;
		case R.id.button3:// 播放录音
			if (!new File(audioPath).exists()) {
				ts.show("没有录音文件,请先录制");
			} else {
				aw_flag = 2;
				aw_Flipper.setDisplayedChild(1);
			}
			break;
		case R.id.button4:// 返回
			// Leaving the page while recording keeps the file, because forePractice only stops the
			// recorder.
			if (isRecording)
				ts.show("录音已保存");
			forePractice();
			aw_Bar.setEnabled(true);
			aw_Flipper.setDisplayedChild(0);
			break;
		case R.id.button5:
			// In record mode button5 toggles recording; otherwise it toggles play and pause.
			if (aw_flag == 1)
				onRecord();
			else
				onPlay();
			break;
		}
	}

	public void popup_audiocontroll() {
		// The popup and its listeners are built lazily, once, and reused on each toggle.
		if (audioWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popup_audiocontrol, null);
			audioWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			audioWindow.setAnimationStyle(R.style.popupanim);
			aw_Flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper1);
			aw_Flipper.setInAnimation(this, R.anim.left_in_adscroll);
			aw_Flipper.setOutAnimation(this, R.anim.left_out_adscroll);
			for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 })
				view.findViewById(id).setOnClickListener(this);
			aw_btn_play = (ImageButton) view.findViewById(R.id.button5);
			aw_tv_duration = (TextView) view.findViewById(R.id.textView1);
			aw_Bar = (SeekBar) view.findViewById(R.id.seekBar1);
			aw_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Releasing the bar at its maximum counts as playback finished; anywhere else,
				// syncing resumes.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// 拖到末尾按播放完毕处理
					if (seekBar.getProgress() == seekBar.getMax())
						forePractice();
					else
						handler.post(syncAudio);
				}

				// Syncing stops while the user drags, so syncAudio does not pull the thumb back.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					handler.removeCallbacks(syncAudio);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// syncAudio's own setProgress calls arrive with fromUser false, so only drags
					// seek the player.
					if (fromUser && mPlayer != null) {
						mPlayer.seekTo(progress);
						aw_tv_duration.setText(formatDuration(progress));
					}
				}
			});
		}
		if (audioWindow.isShowing()) {
			audioWindow.dismiss();
		} else {
			int offset_x = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_x_offset) * Constant.ratio_x);
			int height = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_height) * Constant.ratio_y);
			// The negative y offset lifts the popup from below the button to above it, by the
			// button's height plus the popup's height.
			audioWindow.showAsDropDown(mImageButtonRealmusic, offset_x, -mImageButtonRealmusic.getHeight() - height);
		}
	}

	/** 播放/暂停原曲(aw_flag 0)或录音; 新的播放器从进度条的位置开始 */
	private void onPlay() {
		// Pausing keeps the player, so the next tap resumes from the same point.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_continue);
			return;
		}
		if (mPlayer == null) {
			String path = aw_flag == 0 ? mv.bofaqi("qupu.mid") : audioPath;
			// MediaPlayer.create returns null when it cannot open the file, and a missing file
			// leaves mPlayer null too, so both cases end in the toast below.
			if (new File(path).exists())
				mPlayer = MediaPlayer.create(this, Uri.parse(path));
			if (mPlayer == null) {
				ts.show(aw_flag == 0 ? "曲谱mid音获取失败" : "没有录音文件,请先录制");
				return;
			}
			// The bar's range is the duration in ms, so its progress maps one to one onto seekTo.
			aw_Bar.setMax(mPlayer.getDuration());
			// A drag made before any player existed only moved the bar, and this applies that
			// position.
			mPlayer.seekTo(aw_Bar.getProgress());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					forePractice();
				}
			});
		}
		mPlayer.start();
		aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_pause);
		// syncAudio keeps reposting itself only while the player is playing.
		handler.post(syncAudio);
	}

	private void onRecord() {
		// Each start or stop of recording resets the bar and shows the full time.
		aw_Bar.setProgress(0);
		aw_tv_duration.setText(formatDuration(VocalityManager.MAX_DURATION_TIME));
		if (isRecording) {
			vManager.stopRecord();
			handler.removeCallbacks(syncAudio);
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
			ts.show("录音已保存");
		} else {
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_record_complete);
			vManager.startRecord(audioPath, this);
			// syncAudio counts this down from the full limit.
			record_count = VocalityManager.MAX_DURATION_TIME;
			aw_Bar.setMax(VocalityManager.MAX_DURATION_TIME);
			handler.post(syncAudio);
		}
		// The flag flips after either branch, so it tells whether the recorder is now running.
		isRecording = !isRecording;
	}

	/** VocalityManager: the recorder stopped at its 10-minute limit. */
	public void onRecordComplete() {
		// Resets the same state as a manual stop.
		ts.show("已达最大录音时长");
		aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
		isRecording = false;
		aw_Bar.setProgress(0);
		handler.removeCallbacks(syncAudio);
		aw_tv_duration.setText(formatDuration(VocalityManager.MAX_DURATION_TIME));
	}

	/** While recording it counts the time left down in 200 ms steps, else it follows the player. */
	private Runnable syncAudio = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				// record_count is decremented before it is shown, so the first tick after the full
				// limit reads 200 ms less and moves the bar to 200.
				aw_tv_duration.setText(formatDuration(record_count -= 200));
				aw_Bar.setProgress(VocalityManager.MAX_DURATION_TIME - record_count);
				// The countdown stops reposting at zero.
				if (record_count > 0)
					handler.postDelayed(this, 200);
			} else if (mPlayer != null) {
				// While the player is paused this runs once more and leaves the bar at the paused
				// position.
				aw_Bar.setProgress(mPlayer.getCurrentPosition());
				aw_tv_duration.setText(formatDuration(mPlayer.getCurrentPosition()));
				if (mPlayer.isPlaying())
					handler.postDelayed(this, 100);
			}
		}
	};

	// 检测音量: 播放时音量不超过一半则提示一次
	private Runnable detectVolume = new Runnable() {
		@Override
		public void run() {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Example: volume 7 of 15 gives 0.47, which is below half.
			PublicParameters.soundValue = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume above half re-arms the warning; below half it warns only while the player is
			// playing, and only once until the volume rises again.
			if (PublicParameters.soundValue > 0.5) {
				notice = false;
			} else if (!notice && mPlayer != null && mPlayer.isPlaying()) {
				ts.show("音量太小啦!");
				notice = true;
			}
			handler.postDelayed(this, 300);
		}
	};

	private String formatDuration(long time) {
		// Example: 125000 ms gives 125000/60000 = 2 and 125000/1000 % 60 = 5, so "02:05"; minutes
		// are not capped at 59.
		return String.format(Locale.US, "%02d:%02d", time / 60000, time / 1000 % 60);
	}
}

/*
 * Runs a rhythm dictation exercise. Question file paths are gathered from a directory on external
 * storage, and one is chosen either in order or at random without repeats. Its parsed stave is
 * shown in an earRhythm_Panel, and its time signature is copied into PublicParameters. Pressing
 * ready starts the metronome; readyCount then runs a count-in and, when it ends, switches to START
 * and starts the panel's thread, after which each touch on the beat pad is passed to the panel. A
 * popup plays the stave's MIDI through a MediaPlayer with a seek bar synced every 100 ms, while a
 * repeating task watches the music volume.
 */
package com.ixranor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Core.chuli;
import com.zenrorel.Core.earRhythm_Panel;
import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;
import com.zenrorel.customview.Metronome;
import com.zenrorel.customview.metronome_setting_view;
import com.zenrorel.dialog.EarRhythmDictationSettingDialog;
import com.zenrorel.dialog.PushStaveDialog;
import com.zenrorel.dialog.RhythmPushDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EarRhythm extends BaseActivity {

	/**
	 * Values for the state field: IDLE after resetCount, READY while the count-in runs, START once
	 * taps are forwarded to the panel.
	 */
	public static final int STATE_IDLE = -1;
	public static final int STATE_READY = 0;
	public static final int STATE_START = 1;
	/**
	 * Static reference to the most recently created activity, assigned in onCreate.
	 */
	public static EarRhythm instance;
	public boolean firstCreate;
	private TextView iv_beattip;
	private ImageView iv_beat;
	private RelativeLayout beatPadLayout;

	private ImageButton mImageButtonPushing = null;
	private ImageButton mImageButtonSetting = null;
	private ImageButton mImageButtonRepeat = null;
	private ImageButton mImageButtonBefore = null;
	private ImageButton mImageButtonNext = null;
	private ImageButton mImageButtonRealmusic = null;
	private ImageButton mImageButtonBack = null;
	private ImageButton mButtonMetronome = null;
	private ImageButton mImageButtonReadyStart = null;
	private TextView tv_title_tips;
	public TextView tv_mentronome_speed_tip;
	private MediaPlayer mPlayer = null;

	private boolean isMiDiPlaying = false;
	public boolean isDialogOpen = false;// 设置Dialog是否打开
	public static boolean isDraw=false;
	public earRhythm_Panel mv;
	public boolean show=false;
	/**
	 * Holds one of the STATE_ constants; the ready button sets READY and readyCount sets START,
	 * and the touch handler forwards taps only in START.
	 */
	public int state = -1;
	/**
	 * Count-in counter: the ready button and resetCount set it to 0, and readyCount increments it
	 * once per call.
	 */
	private int count = -1;
	public boolean isPushDialogOpen = false;
	Handler mHandler1 = new Handler();
	LinearLayout LinearLayout_linearLayout1=null;
	chuli chuli=new chuli();
	/**
	 * questionList holds every candidate path. quetionListCopy also selects the mode: null means
	 * sequential navigation by startIndex, and non-null means random mode, holding the paths not
	 * yet played in the current round.
	 */
	private ArrayList<String> questionList;
	private ArrayList<String> quetionListCopy;
	private PopupWindow popupWindowSpeed, audioWindow;
	private Random random;
	/**
	 * Position in questionList for sequential mode and for the title counter; in random mode it
	 * only holds the starting pick made by updateQuestionList.
	 */
	private int startIndex;
	private SeekBar aw_Bar;
	private TextView aw_tv_duration;
	private ImageButton aw_btn_back;
	private ImageButton aw_btn_play_midi;
	private ImageButton aw_btn_play;
	private ViewFlipper aw_Flipper;
	private LinearLayout layout2;
	private PianoKeySound pks;
	private Metronome metronome;
	private Thread clockThread;
	private ClockHandler cHandler;
	private ToastShow ts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ear_rhythm);
		
		metronome = Metronome.getInstance(this);
		random = new Random();
		ts = ToastShow.getInstance(this);
		pks = PianoKeySound.getManager(this);
		instance = this;

		mImageButtonPushing = (ImageButton) findViewById(R.id.er_pushStave);
		mImageButtonReadyStart = (ImageButton) findViewById(R.id.er_readystart);
		mImageButtonSetting = (ImageButton) findViewById(R.id.er_hardSetting);
		mImageButtonRepeat = (ImageButton) findViewById(R.id.er_repeat);
		mImageButtonBefore = (ImageButton) findViewById(R.id.er_before);
		mImageButtonNext = (ImageButton) findViewById(R.id.er_next);
		mImageButtonRealmusic = (ImageButton) findViewById(R.id.er_playaudio);
		mImageButtonBack = (ImageButton) findViewById(R.id.er_back);
		mButtonMetronome = (ImageButton) findViewById(R.id.Button_metro);

		beatPadLayout = (RelativeLayout) findViewById(R.id.Button_clickpad);
		// The beat pad is sized from a 630 x 200 design size scaled by the screen ratios.
		LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) beatPadLayout.getLayoutParams();
		rl.width = (int) (630 * Constant.ratio_x);
		rl.height = (int) (200 * Constant.ratio_y);
		beatPadLayout.setLayoutParams(rl);

		tv_title_tips = (TextView) findViewById(R.id.er_title_tips);
		tv_title_tips.setVisibility(View.GONE);
		tv_mentronome_speed_tip = (TextView) findViewById(R.id.er_mentronome_speed_tip);
		tv_mentronome_speed_tip.setText("速度:" + PublicParameters.metro_speed);
		iv_beattip = (TextView) findViewById(R.id.earrhythm_beat_tips);

		iv_beat = (ImageView) findViewById(R.id.earrhythm_beat);
		iv_beat.setVisibility(View.INVISIBLE);
		
		// Fades the beat tip from opaque to transparent over one second after a one-second delay;
		// fillAfter keeps it transparent afterwards.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setFillAfter(true);
		animation.setStartOffset(1000);
		animation.setDuration(1000);
		iv_beattip.startAnimation(animation);
		firstCreate=true;

		// 为节奏题库随机或顺序进题的LIst初始化,获取SD卡内easy目录下的题目
		questionList = new ArrayList<String>();
		File initFile = new File("/mnt/sdcard/shichanglianernew/Rhythm/easy");
		// Paths are added in the order File.list returns them, which the platform does not
		// guarantee to be sorted.
		if (initFile.exists() && initFile.list().length > 0) {
			String[] file = initFile.list();
			for (int i = 0; i < file.length; i++) {
				questionList.add("/mnt/sdcard/shichanglianernew/Rhythm/easy/" + file[i]);
			}
		}
		// A non-empty list puts the screen in random mode from the start. An empty one leaves the
		// copy null, so nextRhythmQuestion returns false and no panel is built.
		if (questionList.size() != 0)
			quetionListCopy = (ArrayList<String>) questionList.clone();
		else
			quetionListCopy = null;

		// Flag 1 means forward. The previous button stays disabled until updateQuestionList
		// selects sequential mode.
		if (nextRhythmQuestion("/mnt/sdcard/shichanglianernew/Rhythm", 1))// 读取下一题,并把路径赋给lujing
		{
			mImageButtonBefore.setEnabled(false);
			set_stave();
			PublicParameters.numerator=mv.opern.jiepai;
			PublicParameters.denominator=mv.opern.jiepai_fenmu;
			
			// 6/8拍按3/8拍处理
			if(mv.opern.jiepai==6 && mv.opern.jiepai_fenmu==8)
			{
				PublicParameters.numerator=3;
				PublicParameters.denominator=8;
			}
		}
		// Height comes from a 370-unit design height scaled by ratio_y, like the beat pad.
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout2.getLayoutParams();
		lp.height = (int) (370 * Constant.ratio_y);
		layout2.setLayoutParams(lp);
	}

	/**
	 * Each call shows jiepai*2 - count and then increments count, so the shown value is captured
	 * before the increment. With jiepai 4, calls made with count 0 through 8 show 8 down to 0. The
	 * ninth call raises count to 9, which reaches 4*2+1, so it clears the display, toasts the
	 * start message, switches to START and starts the panel thread.
	 */
	public void readyCount() {
		final int shown = (mv.opern.jiepai * 2) - count;
		// handler was created on the main thread, so these panel updates run there whichever
		// thread calls readyCount.
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("count--->" + shown);
				mv.countDown(shown);
			}
		});
		count++;
		if (count >= mv.opern.jiepai * 2 + 1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mv.countDown(-1);
					ts.show("开始");
				}
			});
			state = STATE_START;
			mv.myThread.start();
		}
	}

	/**
	 * Returns to IDLE with count 0 and clears the panel's countdown. It calls mv directly, so the
	 * panel must already exist.
	 */
	public void resetCount() {
		count = 0;
		state = STATE_IDLE;
		mv.countDown(-1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts the volume polling loop; onPause removes it, so it only runs while the activity
		// is resumed.
		handler.post(detectVolume);

		mImageButtonBack.setOnClickListener(new mRhythmBackOnClick());// 返回按钮
		mImageButtonPushing.setOnClickListener(new mRhythmPushClick());
		mImageButtonSetting.setOnClickListener(new mRhythmSettingOnClick());
		mImageButtonRepeat.setOnClickListener(new mRhythmRepeatOnClick());
		mImageButtonRealmusic.setOnClickListener(new mRhythmRealmusicOnClick());// 播放音频按钮
		mImageButtonBefore.setOnClickListener(new buttonBeforeClick());// 上一题
		mImageButtonNext.setOnClickListener(new buttonNextClick());// 下一题
		mButtonMetronome.setOnClickListener(new buttonMetronomelick());
		mImageButtonReadyStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a panel there is no question to practise, so the press only shows a
				// hint. Ready disables its own button until a question is reloaded or
				// forcePractice runs, and stops any MIDI playback before the count-in.
				if (mv != null) {
					metronome.start();
					state = STATE_READY;
					count = 0;
					mImageButtonReadyStart.setEnabled(false);
					if (isMiDiPlaying) {
						stopPlaymidi();
					}
				} else {
					ts.show("请先通过设置选择题目");
				}
			}
		});

		beatPadLayout.setOnTouchListener(new View.OnTouchListener() {
			// Kept across touch events so that ACTION_UP stops the exact sound stream that
			// ACTION_DOWN started.
			int streamID=-1;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Centres the tap marker on the touch point by offsetting its margins by half
					// its width and height.
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) iv_beat.getLayoutParams();
					rl.leftMargin = (int) (event.getX() - iv_beat.getWidth() / 2f);
					rl.topMargin = (int) (event.getY() - iv_beat.getHeight() / 2f);
					iv_beat.setLayoutParams(rl);
					iv_beat.setVisibility(View.VISIBLE);
					// Taps are sent to the panel only after the count-in has finished, but the key
					// sound plays in every state.
					if (state == STATE_START)
						mv.next(1);
					streamID = pks.playsound(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pks.stopsound(streamID);
					iv_beat.setVisibility(View.INVISIBLE);
				}
				// Returning true consumes ACTION_DOWN, which is needed for this listener to
				// receive the matching ACTION_UP.
				return true;
			}
		});
	}
	
	/**
	 * Copies the player position into the seek bar and time label. It reschedules itself every 100
	 * ms only while playing, so pausing ends the loop and a later post restarts it.
	 */
	public Runnable syncAudio = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null) {
				aw_Bar.setProgress(mPlayer.getCurrentPosition());
				aw_tv_duration.setText(formatDuration(mPlayer.getCurrentPosition()));
				if (mPlayer.isPlaying())
					handler.postDelayed(syncAudio, 100);
			}
		}
	};
	
	private boolean notice = false;
	
	/**
	 * Polls the music stream volume every 300 ms and stores it in PublicParameters.soundValue as a
	 * fraction of the maximum; for example, 5 of 15 gives about 0.33.
	 */
	public Runnable detectVolume = new Runnable() {

		@Override
		public void run() {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			PublicParameters.soundValue = ((float) cur) / max;
			// The low-volume toast appears once per drop and only while MIDI is playing. notice
			// stays true until the volume rises above half, so the warning is not repeated every
			// 300 ms.
			if (PublicParameters.soundValue <= 0.5) {
				if (isMiDiPlaying){
					if (!notice){
						ts.showAt("音量太小啦!");
						notice = true;
					}
				}
			} else{
				notice = false;
			}
			handler.postDelayed(this, 300);
		}
	};
	
	/**
	 * Created with the activity on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onPause() {
		super.onPause();
		if(detectVolume!=null){
			handler.removeCallbacks(detectVolume);
		}
	}
	
	/**
	 * Unlike onPause, finish also nulls the volume task and stops the shared metronome.
	 */
	@Override
	public void finish() {
		super.finish();
		if(detectVolume!=null){
			handler.removeCallbacks(detectVolume);
			detectVolume = null;
		}
		metronome.stop();
	}

	/**
	 * In sequential mode, flag 0 steps back and any other value steps forward; in random mode both
	 * draw the next unplayed question. On success the panel is built, or its stave replaced with
	 * tihuan and fangda applied. The time signature is then republished with 6/8 mapped to 3/8,
	 * and the count-in is reset. On failure only a toast is shown and the current question stays.
	 */
	public void generateQuestion(int flag) {
		if (nextRhythmQuestion("/mnt/sdcard/shichanglianernew/Rhythm", flag)) {
			if (mv == null) {
				set_stave();
			} else {
				mv.tihuan(chuli.getstave(global_SL.lujing));
				mv.fangda();
			}

			PublicParameters.numerator = mv.opern.jiepai;
			PublicParameters.denominator = mv.opern.jiepai_fenmu;

			if (mv.opern.jiepai == 6 && mv.opern.jiepai_fenmu == 8) {
				PublicParameters.numerator = 3;
				PublicParameters.denominator = 8;
			}
			System.out.println("下一题-->" + mv.opern.jiepai + "/" + mv.opern.jiepai_fenmu);
			resetCount();
		} else {
			ts.show("很抱歉,无法检索到符合条件的节奏曲谱,尝试重新选择");
		}
	}

	/**
	 * Starts a thread that sends message 1, carrying the elapsed milliseconds, to a ClockHandler
	 * on the main looper once per second. The seconds counter wraps at 3600, so the display runs
	 * from 00:00 to 59:59 and starts again.
	 */
	public void startCountTime() {
		cHandler = new ClockHandler(getMainLooper());
		clockThread = new Thread() {
			private int i = 0;
			private Message msg = null;

			public void run() {
				// The loop ends only when sleep is interrupted, as onDestroy does with
				// clockThread.interrupt().
				try {
					while (true) {
						// The message is obtained from cHandler, so it is handled on the main
						// thread, where the title view can be updated.
						msg = cHandler.obtainMessage(1, i * 1000);
						cHandler.sendMessage(msg);
						sleep(1000);
						i++;
						if(i==3600){
							i=0;
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		clockThread.start();
	}

	/**
	 * Builds a new panel from the stave parsed from global_SL.lujing and appends it to the
	 * container. Callers only do this while mv is null, since each call adds another view.
	 */
	public void set_stave(){
		mv=new earRhythm_Panel(this, chuli.getstave(global_SL.lujing),metronome);
		LinearLayout_linearLayout1=(LinearLayout) findViewById(R.id.LinearLayout_linearLayout1);
		LinearLayout_linearLayout1.addView(mv);
	}
	
	/**
	 * Reads the whole file as GBK text one character at a time and returns it. If opening or
	 * reading throws, the exception is printed and the initial empty value is returned.
	 */
	public  String getstave(String path)
	{
		String code = "";//字符串读取为空
		StringBuffer strB = new StringBuffer();
		try {
			FileInputStream fileInput = new FileInputStream(path);
			BufferedReader br=null;
			InputStreamReader inputStreamReader = new InputStreamReader(fileInput,"GBK");//把FileInputStream转换成InputStreamReader GBK
		
			br = new BufferedReader(inputStreamReader);

			int ch;
			while ((ch = br.read()) > -1) {
				strB.append((char) ch);

			}
				

			 br.close();

			
			code=strB.toString();
			
			
			fileInput.close();
			 inputStreamReader.close();
		}
		
		
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		catch (FileNotFoundException e) {
			e.printStackTrace();

		}

		catch (IOException e) {
			e.printStackTrace();

		}
		return code;
	}

	private void mPopupWindowSpeed() {

		int xOffset = (int) getResources().getDimension(R.dimen.seeandlisten_mentronome_speed_xoff);
		int yOffset = (int) getResources().getDimension(R.dimen.seeandlisten_mentronome_speed_yoff);
	}

	/**
	 * Toggles MIDI playback from the popup's play button. The final assignment makes pausing turn
	 * true into false. Starting turns false into true unless startPlayMidi left mPlayer null; in
	 * that case the start icon is restored and the flag stays false.
	 */
	public void onPlayMidi() {
		if (isMiDiPlaying) {
			mPlayer.pause();
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_continue);
		} else {
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_pause);
			startPlayMidi(null);
			if (mPlayer == null)
				aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
		}
		isMiDiPlaying = !isMiDiPlaying && mPlayer != null;
	}

	/**
	 * A player is created only when none exists, so after a pause the same player resumes. The
	 * panel's qupu.mid file is preferred, and path is only a fallback. A new player seeks to the
	 * seek bar's progress, so a position dragged before playback is kept.
	 */
	public void startPlayMidi(String path) {
		if(mv==null)
		{
			ts.show("获取曲谱midi失败");
		}
		else{
			if (mPlayer == null){
				String midiPath=mv.bofaqi("qupu.mid");
				if (new File(midiPath).exists()){
					mPlayer = MediaPlayer.create(this,Uri.parse(midiPath));
				}else if (path != null){
					mPlayer = MediaPlayer.create(this,Uri.parse(path));
				}
				if(mPlayer==null)
				{
					ts.show("曲谱mid音获取失败");
					return;
				}
				aw_Bar.setMax(mPlayer.getDuration());
				mPlayer.seekTo(aw_Bar.getProgress());
			}
			// On completion the player is released and nulled, and the bar is reset, so the next
			// play builds a fresh player from position 0.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
				@Override
				public void onCompletion(MediaPlayer mp) {
					aw_Bar.setProgress(0);
					handler.removeCallbacks(syncAudio);
					isMiDiPlaying = false;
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
	 * Releases the player and resets the flag and the pending sync. The popup widgets are reset
	 * only when the popup exists, because they are all created together with it.
	 */
	private void stopPlaymidi() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		isMiDiPlaying = false;
		if (audioWindow != null) {
			aw_Bar.setProgress(0);
			aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
			aw_tv_duration.setText(formatDuration(0));
		}
		handler.removeCallbacks(syncAudio);
	}

	/**
	 * Replaces the question list with the entries of list. Any no other than -1 selects sequential
	 * mode at index no and builds a title template; for example, rank "A", 10 paths and no 2 give
	 * the tag "A:?/10    " and the text "A:3/10    ". A no of -1 selects random mode: a random
	 * start is drawn and removed from a fresh copy, so it is not repeated in that round.
	 */
	public void updateQuestionList(List<String> list, int no, String rank) {
		if (questionList != null)
			questionList.clear();
		else
			questionList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			questionList.add(list.get(i));
		}

		if (no != -1) {
			mImageButtonBefore.setEnabled(true);
			tv_title_tips.setVisibility(View.VISIBLE);
			// The "?" placeholder stays in the tag so nextRhythmQuestion can substitute the
			// current position on each step.
			String title = rank + ":" + "?/" + questionList.size() + "    ";
			tv_title_tips.setTag(title);
			startIndex = no;
			title = title.replace("?", startIndex + 1 + "");
			tv_title_tips.setText(title);

			quetionListCopy = null;
		} else {
			mImageButtonBefore.setEnabled(false);
			tv_title_tips.setVisibility(View.GONE);
			startIndex = random.nextInt(questionList.size());
			quetionListCopy = (ArrayList<String>) questionList.clone();
			quetionListCopy.remove(startIndex);
		}
		global_SL.lujing = questionList.get(startIndex);
		refleshQuestion();
	}

	/**
	 * Loads global_SL.lujing into the panel, creating it on first use. It then resets the count-in
	 * and republishes the time signature with 6/8 treated as 3/8.
	 */
	public void refleshQuestion() {
		mImageButtonReadyStart.setEnabled(true);
		if (mv == null)
			set_stave();
		else {
			mv.tihuan(chuli.getstave(global_SL.lujing));
			mv.fangda();
		}
		resetCount();
		PublicParameters.numerator=mv.opern.jiepai;
		PublicParameters.denominator=mv.opern.jiepai_fenmu;
		
		if(mv.opern.jiepai==6 && mv.opern.jiepai_fenmu==8)
		{
			PublicParameters.numerator=3;
			PublicParameters.denominator=8;
		}
	}

	/**
	 * Chooses the next path into global_SL.lujing and returns true only if that file exists. A
	 * missing or empty holder directory shows a non-cancelable dialog that finishes the activity.
	 * In sequential mode, stepping back from index 0 wraps to the last index, and stepping forward
	 * past the end wraps to 0; each wrap shows a toast.
	 */
	private boolean nextRhythmQuestion(String holder, int flag) {
		File file = new File(holder);
		if (!file.exists() || (file.exists() && file.list().length == 0)) {
			new AlertDialog.Builder(EarRhythm.this).setTitle("提示").setMessage("无任何曲谱").setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EarRhythm.this.finish();
				}
			}).create().show();
			return false;
		}

		int ranIndex = -1;
		if (quetionListCopy == null) {// 顺序进题
			if (questionList.size() == 0)
				return false;
			if (flag == 0) {
				startIndex--;
				if (startIndex < 0) {
					startIndex = questionList.size() - 1;
					ts.show("最后一题");
				}
				global_SL.lujing = questionList.get(startIndex);
			} else {
				startIndex++;
				if (startIndex >= questionList.size()) {
					startIndex = 0;
					ts.show("第一题");
				}
				global_SL.lujing = questionList.get(startIndex);
			}
		} else {// 随机进题
			if (quetionListCopy.size() == 0) {
				ts.show("开始新一轮随机");
				quetionListCopy = (ArrayList<String>) questionList.clone();
			}

			// Random mode picks from the remaining copy and refills it from questionList once it
			// is empty. For example, with 3 paths, three calls draw each path once and the fourth
			// starts a new round.
			ranIndex = random.nextInt(quetionListCopy.size());
			global_SL.lujing = quetionListCopy.get(ranIndex);
		}

		// A missing file returns false before the removal, so in random mode that path stays in
		// the pool; in sequential mode startIndex has already moved.
		if(!new File(global_SL.lujing).exists())
			return false;
		
		// Removing only after the existence check keeps a round from repeating a path. ranIndex is
		// always set when the copy is non-null.
		if (quetionListCopy != null)
			quetionListCopy.remove(ranIndex);

		// The tag is set only by updateQuestionList in sequential mode; its "?" becomes the
		// 1-based position.
		if (tv_title_tips.getTag() != null) {
			String title = tv_title_tips.getTag().toString();
			title = title.replace("?", startIndex + 1 + "");
			tv_title_tips.setText(title);
		}
		return true;
	}

	/**
	 * Builds the audio popup on the first call and toggles its visibility on every call. button1
	 * switches the flipper to child 1 and button4 returns it to child 0.
	 */
	public void popup_audiocontroll() {
		if (audioWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(R.layout.popup_audiocontrol, null);
			audioWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
			audioWindow.setAnimationStyle(R.style.popupanim);
			audioWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (EarRhythm.this.popup_destory) {
						System.out.println("activit is ondestory");
						stopPlaymidi();
					}
				}
			});

			aw_Flipper = (ViewFlipper) contentView.findViewById(R.id.viewFlipper1);
			aw_Flipper.setInAnimation(this, R.anim.left_in_adscroll);
			aw_Flipper.setOutAnimation(this, R.anim.left_out_adscroll);

			aw_btn_play_midi = (ImageButton) contentView.findViewById(R.id.button1);
			aw_btn_play_midi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aw_Flipper.setDisplayedChild(1);
				}
			});
			contentView.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.button3).setVisibility(View.INVISIBLE);

			aw_btn_back = (ImageButton) contentView.findViewById(R.id.button4);
			aw_btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlaymidi();
					isMiDiPlaying = false;
					aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
					aw_Bar.setEnabled(true);
					aw_tv_duration.setText(formatDuration(0));
					aw_Flipper.setDisplayedChild(0);
				}
			});

			aw_btn_play = (ImageButton) contentView.findViewById(R.id.button5);
			aw_btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mv!=null)
					onPlayMidi();
					else
					{
						ts.show("曲谱mid音获取失败");
					}
					
				}
			});

			aw_Bar = (SeekBar) contentView.findViewById(R.id.seekBar1);
			aw_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Dragging to the very end is treated as finishing, so the bar, icon and label
					// are reset and syncing stops. Any other release resumes syncing from the new
					// position.
					if (seekBar.getProgress() == seekBar.getMax()) {
						aw_Bar.setProgress(0);
						handler.removeCallbacks(syncAudio);
						isMiDiPlaying = false;
						aw_btn_play.setBackgroundResource(R.drawable.audio_popup_play_start);
						aw_tv_duration.setText(formatDuration(0));
					} else
						handler.post(syncAudio);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Sync is paused while dragging so the periodic update does not move the thumb
					// under the finger.
					handler.removeCallbacks(syncAudio);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags seek the player; updates from syncAudio arrive with fromUser
					// false. Before a player exists a drag only moves the bar, and startPlayMidi
					// seeks to it later.
					if (fromUser && (mPlayer != null)) {
						mPlayer.seekTo(progress);
						aw_tv_duration.setText(formatDuration(progress));
					}
				}
			});
			aw_tv_duration = (TextView) contentView.findViewById(R.id.textView1);
		}
		if (audioWindow.isShowing()) {
			audioWindow.dismiss();
		} else {
			// The negative y offset lifts the popup above the audio button by the button height
			// plus the scaled popup height.
			int offset = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_x_offset) * Constant.ratio_x);
			int h = (int) (getResources().getDimension(R.dimen.popup_audiocontrol_height) * Constant.ratio_y);
			audioWindow.showAsDropDown(mImageButtonRealmusic, offset, -mImageButtonRealmusic.getHeight() - h);
		}
	}

	/**
	 * Formats milliseconds as zero-padded mm:ss, dropping any remainder below a second; 125400 ms
	 * gives "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
	 */
	public String formatDuration(long time) {
		int min = (int) ((time / 1000) / 60);
		int sec = (int) ((time / 1000) % 60);
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(min > 9 ? "" + min : "0" + min);
		sBuffer.append(":");
		sBuffer.append(sec > 9 ? "" + sec : "0" + sec);
		return sBuffer.toString();
	}

	/**
	 * Lets ready be pressed again: it stops the metronome if it is looping and stops any MIDI
	 * playback. Unlike the navigation buttons, it leaves the question and count-in unchanged.
	 */
	public void forcePractice() {
		mImageButtonReadyStart.setEnabled(true);
		if (metronome.mLoop)
			metronome.stop();
		stopPlaymidi();
		isMiDiPlaying = false;
	}

	/**
	 * After the default back handling, the popup is dismissed if it is still showing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (audioWindow != null && audioWindow.isShowing()){
			audioWindow.dismiss();
		}
	}
	
	private boolean popup_destory = false;
	
	@Override
	protected void onDestroy() {
		// Interrupts the clock thread's sleep to end it, closes the popup, releases the player and
		// stops the shared metronome instance.
		super.onDestroy();
		if (clockThread != null) {
			clockThread.interrupt();
			clockThread = null;
		}
		// Back dismisses the popup first, so playback is stopped whether or not it still shows.
		if (audioWindow != null) {
			audioWindow.dismiss();
			stopPlaymidi();
		}
		Metronome.getInstance(this).stop();
	}

	/**
	 * Previous and next differ only in the flag passed to generateQuestion (0 back, 1 forward).
	 * Both first re-enable ready and stop the metronome and playback.
	 */
	private class buttonBeforeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mImageButtonReadyStart.setEnabled(true);
			stopPlaymidi();
			isMiDiPlaying = false;
			if (metronome.mLoop)
				metronome.stop();
			generateQuestion(0);
		}
	}

	private class buttonNextClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mImageButtonReadyStart.setEnabled(true);
			if (metronome.mLoop)
				metronome.stop();
			stopPlaymidi();
			isMiDiPlaying = false;
			generateQuestion(1);
		}
	}

	private class buttonMetronomelick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EarRhythm.this, metronome_setting_view.class);
			startActivity(intent);
		}
	}

	class mRhythmBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EarRhythm.this.finish();
		}
	}

	class mRhythmPushClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// While isPushDialogOpen is true, further clicks open no second dialog.
			if (!isPushDialogOpen) {
				pushStaveDialog = new RhythmPushDialog(EarRhythm.this);
				pushStaveDialog.config(PushStaveDialog.PushType.rhythm);
				pushStaveDialog.show();
				isPushDialogOpen = true;
			}
		}
	}

	RhythmPushDialog pushStaveDialog;

	class mRhythmSettingOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stops playback, the count-in and the metronome before the settings dialog. The
			// dialog opens only while isDialogOpen is false.
			if (isMiDiPlaying)
				stopPlaymidi();
			mImageButtonReadyStart.setEnabled(true);
			if (mv != null)
				resetCount();
			if (metronome.mLoop)
				metronome.stop();
			if (!isDialogOpen) {
				new EarRhythmDictationSettingDialog(EarRhythm.this).show();
				isDialogOpen = true;
			}
		}
	}

	class mRhythmSpeedOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPopupWindowSpeed();
		}
	}

	class mRhythmRealmusicOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// While the panel's thread is alive, the audio popup cannot be opened and any playing
			// MIDI is stopped; otherwise the popup is toggled.
			if (mv != null && mv.myThread.isAlive()) {
				if (isMiDiPlaying) {
					stopPlaymidi();
					isMiDiPlaying = false;
				}
				ts.showAt("节奏练习中请稍后再试");
			} else {
				EarRhythm.this.popup_audiocontroll();
			}
		}
	}

	private class mRhythmRepeatOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mImageButtonReadyStart.setEnabled(true);
			if (metronome.mLoop)
				metronome.stop();
			stopPlaymidi();
			if (mv != null) {
				// Reloads the current path into the existing panel without fangda and resets the
				// count-in.
				mv.tihuan(chuli.getstave(global_SL.lujing));
				resetCount();
			} else {
				ts.show("请先通过设置选择题目");
			}
		}
	}

	/**
	 * Shows the elapsed milliseconds from the clock thread's message 1 in the title tip as mm:ss.
	 */
	class ClockHandler extends Handler {
		private int elapsed;

		public ClockHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				elapsed = (Integer) msg.obj;
				tv_title_tips.setText(formatDuration(elapsed));
				break;
			}
		}
	}
}

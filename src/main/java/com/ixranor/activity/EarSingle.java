/*
 * Ear-training screen for single, non-consecutive notes: the learner enters notes on a piano
 * keyboard that draws them on a stave, then checks, reveals or replays them against a generated
 * answer. Questions come from the shared RandomQuestion, whose answer bytes are kept in
 * resultAnswer and drive both playback and keyboard positioning. The first question is built only
 * after the keyboard's first layout, and every later one goes through toNextQuestion.
 * playSingleTrack is given this activity, and the changeStatus and updateIndicator methods pass
 * playback events to PlayHandler on the main looper.
 */
package com.ixranor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.customview.PianoKeyboardPanel;
import com.zenrorel.customview.StaveView;
import com.zenrorel.dialog.EarSingleSettingDialog;
import com.zenrorel.model.PianoKey;

import java.util.ArrayList;

/**
 * 不连续音模块
 */
public class EarSingle extends BaseActivity {
	private ImageButton ib_result, ib_submit, ib_setting, ib_reftone, ib_back,
			ib_play, ib_next;
	private StaveView mView;
	private RandomQuestion mQuestion;
	private ToastShow ts;
	private VocalityManager mVocalityManager;
	private boolean isPlayClick = false;// 回放按钮
	private PlayHandler pHandler;
	private PianoKeyboardPanel keyboard;
	private Thread t;
	/**
	 * Set when the settings dialog opens; while it is true the settings button does not open
	 * another one.
	 */
	public boolean isDialogOpen = false;
	private boolean shield=false;

	public StaveView getmView() {
		return mView;
	}

	public ImageButton getIb_submit() {
		return ib_submit;
	}

	protected void onDestroy() {// 销毁线程
		super.onDestroy();
		if (t != null)
			t.interrupt();
		ts.closed();
		if (isPlayClick)
			mVocalityManager.stopTrack();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_single);
		mVocalityManager = VocalityManager.getInstance(this);
		ts = ToastShow.getInstance(this);
		mQuestion = RandomQuestion.getInstance(this);
		firstCreate = true;
		initComponment();
		registerListener();
		keyboard = (PianoKeyboardPanel) findViewById(R.id.earsingle_musickeyboard);
		// 丢给音高实时显示策略
		keyboard.setXPianoKeyboardListen(new PianoKeyboardPanel.onPianoKeyboardListen() {
			@Override
			public void onStartTrackingPianoKB() {

			}

			@Override
			public void onPianoKeyTouch(int flag, PianoKey pianoKey) {
				// A nonzero flag draws the note one key id below the touched key, e.g. key 13 with
				// flag 1 is drawn at id 12; flag 0 draws the key id unchanged.
				if (flag != 0) {
					mView.drawNote(flag, pianoKey.getKeyid() - 1, 0, 1);
					// 升成降
				} else {
					mView.drawNote(flag, pianoKey.getKeyid(), 0, 1);
				}
			}
		});

		ViewTreeObserver observer = keyboard
				.getViewTreeObserver();
		// Waits for the first layout so the keyboard is sized before the stave is bound to it and
		// the first question is placed; the listener removes itself so this runs once.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mView.setKeyboardPanel(keyboard);
				mQuestion.initParams_single();// 首先初始化参数。一定要在toNextQuestion(这个方法和mView.setKeyboardPanel(keyboard);实现之后操作）前面
				toNextQuestion();
				keyboard.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

	}

	public void scrollPianoKeyboard(View v) {// 滑动键盘
		// The tag holds "0" or "1" and XOR with 1 toggles it: "0" becomes 1, the button reads 锁 定
		// and scrolling is enabled; the next press returns to 0.
		int scrollFlag = Integer.parseInt(v.getTag().toString());
		scrollFlag ^= 1;
		Button btn = (Button) v;
		btn.setText(scrollFlag == 1 ? "锁  定" : "滑  动");
		v.setTag("" + scrollFlag);
		keyboard.setScrolling(scrollFlag == 1);
	}

	private void initComponment() {
		ib_result = (ImageButton) findViewById(R.id.earsingle_result);
		ib_submit = (ImageButton) findViewById(R.id.earsingle_submit);
		ib_setting = (ImageButton) findViewById(R.id.earsingle_setting);
		ib_reftone = (ImageButton) findViewById(R.id.earsingle_reftone);
		ib_back = (ImageButton) findViewById(R.id.earsingle_back);
		ib_play = (ImageButton) findViewById(R.id.earsingle_play);
		ib_next = (ImageButton) findViewById(R.id.earsingle_next);
		mView = (StaveView) findViewById(R.id.general_musicscore);// 视图注册

	}

	private void registerListener() {

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 返回
				finish();
			}
		});

		ib_result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示答案
				mView.showResult();
				// After the answer is revealed, submitting and keyboard input stay disabled until
				// the next question re-enables both.
				ib_submit.setEnabled(false);
				keyboard.setKBRespond(false);

			}
		});

		ib_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlayClick = false;
				mVocalityManager.stopTrack();

				// -1 means nothing was entered yet, 0 plays sound 4 and 1 plays sound 3; any other
				// value does nothing.
				switch (mView.checkAnswer_earsingle(0)) {

				case -1:
					ts.showAt("请先作答,再提交");
					break;
				case 0:
					PianoKeySound.getManager(EarSingle.this).playsound(4);
					break;
				case 1:
					PianoKeySound.getManager(EarSingle.this).playsound(3);
					break;
				}

			}
		});

		ib_reftone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PianoKeySound.getManager(EarSingle.this).playsound(0);

			}
		});

		ib_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlayClick) {// 停止播放
					ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					isPlayClick = false;
					mVocalityManager.stopTrack();
				}
				if (!isDialogOpen) {
					// 显示设置
					new EarSingleSettingDialog(EarSingle.this).show();
					isDialogOpen = true;
				}
			}
		});

		ib_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlayClick) {// 播放
					ib_play.setBackgroundResource(R.drawable.bottom_control_play_stop);
					isPlayClick = true;

					pHandler = new PlayHandler(getMainLooper());
					// With the answer revealed, playback starts at note 0; otherwise it starts at
					// the stave's current index. The stave stays locked until playback ends or is
					// stopped.
					if (mView.isShowResultFlag())
						// 播放答案旋律
						mVocalityManager.playSingleTrack(resultAnswer,
								EarSingle.this, 0, false);
					else
						// 播放用户旋律
						mVocalityManager.playSingleTrack(resultAnswer,
								EarSingle.this, mView.getIndex(), false);
					mView.setViewLocked(true);

				} else {// 停止

					ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					isPlayClick = false;
					mVocalityManager.stopTrack();
					// 解锁
					mView.setViewLocked(false);
				}
			}

		});

		ib_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlayClick) {// 停止播放
					ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					isPlayClick = false;
					mVocalityManager.stopTrack();
				}
				
				ib_setting.setEnabled(true);
				ib_play.setEnabled(true);
				// 下一题
				keyboard.setKBRespond(true);
				toNextQuestion();
				ts.showAt("题目已更新");
			}
		});
	}

	/*
	 * 根据设置项填数据[][]
	 */
	public void toNextQuestion() {

		// Clears the lock and the disabled submit left by a reveal or playback before the new
		// question is drawn.
		mView.setViewLocked(false);

		ib_submit.setEnabled(true);
		mQuestion.designSingleProblem();
		mView.showNextQuestionView(1);
		resultAnswer = mQuestion.getListResults(); // 获得旋律数组

		keyboard.setKBRespond(true);
		// Requires a non-empty answer list; the keyboard is scrolled to its first byte.
		byte min = resultAnswer.get(0);// 获取最小值


		keyboard.relocatePianoKeyBoard(min);// 键盘定位


	}

	public boolean firstCreate;

	class PlayHandler extends Handler {

		public PlayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 1 re-enables play, 2 restores the play icon and unlocks the stave after playback
			// ends, 3 moves the stave indicator to arg1.
			switch (msg.what) {

            case 1:
            	ib_play.setEnabled(true);
				break;
			case 2:// 播放完毕调用
				mView.setViewLocked(false);
				ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
				break;
			case 3:

				mView.updateIndicator(msg.arg1);
				break;
			}
		}

	}

	/**
	 * Assumes pHandler exists, which holds only once play has been pressed; posting through it
	 * moves the UI work onto the main looper whichever thread calls this.
	 */
	public void changeStatus_playMixed() {
		Message msg = pHandler.obtainMessage(2);
		pHandler.sendMessage(msg);
		// Reset here rather than in the handler, so the next press of play starts playback again.
		isPlayClick = false;

	}
	
	
	public void changeStatus_playRecord() {
		Message msg = pHandler.obtainMessage(1);
		pHandler.sendMessage(msg);
	}

	public void updateIndicator(int index) {
		Message msg = pHandler.obtainMessage(3, index, -1, null);
		pHandler.sendMessage(msg);
	}

	private ArrayList<Byte> resultAnswer; // 记录旋律数组

	// 通知更新
	public void settingCallback() {
		// Clears firstCreate and draws a new question through the usual path.
		firstCreate = false;
		toNextQuestion();
	}

}

/*
 * An Android activity that runs a timed listening exam in three sections: single notes, two-note
 * intervals and chords. dialogFeedback takes the question counts, has mView_result build the
 * reference questions and answer lists, and resets the user stave mView_user. The first press of
 * the play button starts a countdown thread and plays the current section through vManager.
 * changeStatus_playButton and updateIndicator relay results to PlayHandler, and touches on the
 * on-screen keyboard draw notes onto mView_user. Submitting, or the countdown running out, leads
 * to handleExamOver, which scores the answers with showScore. flagSpec chooses the section for
 * paging, playback and keyboard input, and isPlayClick blocks paging and replays while audio is
 * playing.
 */
package com.ixranor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.customview.PianoKeyboardPanel;
import com.zenrorel.customview.StaveView;
import com.zenrorel.customview.TestStandardView;
import com.zenrorel.dialog.SeeAndSingleExamSettingDialog;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.PianoKey;

import java.util.ArrayList;

/**
 * 视唱考试页
 */
public class SingingListeningExam extends BaseActivity{
	/**
	 * Stave where the user's answers are drawn; it also grades them through its checkAnswer_*
	 * methods and carries the isTestOver flag that guards against a second submission.
	 */
	private StaveView mView_user;//用户试卷
	
	/**
	 * Builds the reference questions in paintBitmap and supplies the answer lists that playback
	 * and scoring use.
	 */
	private TestStandardView mView_result;//参考结果
	private ToastShow ts;
	protected String audioPath;
	//*****题型常量********
	public final static int TEST_SINGLE = 0;
	public final static int TEST_DOUBLE = 1;
	public final static int TEST_CHORD = 2;
	

	public ImageButton ib_reftone,ib_submit,ib_clear;
	private ImageButton ib_back,ib_play,ib_result;
	private ImageButton ib_setting,ib_page_up,ib_page_down,ib_repeat_test;
	private TextView tv_timer,tv_tips,tv_testRuleExplain;
	/**
	 * Per-question results, where an entry of 1 counts as correct in showScore; set only through
	 * the public setters and reset to null by dialogFeedback, so rePaint draws tips only once
	 * results exist.
	 */
	private ArrayList<Integer> signList_single,signList_double,signList_chord;//试题与用户答案比对结果
	private ArrayList<Byte> list_answer_single;
	private ArrayList<Byte> list_answer_double;
	private  ArrayList<ChordModel> list_answer_chord;
	private int amount_single,amount_double,amount_3chord,amount_7chord;//各题型的题数
	private SlidingDrawer slidingDrawer;
	
	private PianoKeyboardPanel keyboard;//乐器键盘
	private RandomQuestion mQuestion;
	
	private String ruleExplain="综合测试须知\n（1）每道测试题目都只播放3遍\n（2）通过[设置]按钮自定义新的测试卷子\n（3）通过[重新开始]按钮可以重复测试\n（4）考试结束:计时终止or点击提交\n（5）作答结束后点击[答案]按钮来查看标准答案";
	/**
	 * Rule-text size scaled by the screen's vertical ratio.
	 */
	private final float fs24=24.0f* Constant.ratio_y;
	private PopupWindow popupWindow;
	/**
	 * Starts at 0, which is TEST_SINGLE.
	 */
	private int flagSpec;//默认从单音开始
	
	/**
	 * Recreated on the main looper at each play press; the relay methods below post through it.
	 */
	private PlayHandler pHandler;
	private TimerHandler tHandler;
	private Thread timerThread;
	/**
	 * True while a section's audio plays; paging and a second play press are refused until
	 * PlayHandler or handleExamOver clears it.
	 */
	private boolean isPlayClick=false;
	private boolean isPlayRecordClick=false;
	private boolean isRecordClick=false;
	/**
	 * Set once a section's audio has finished, after which the play button refuses that section
	 * until dialogFeedback resets all three.
	 */
	public boolean singleOver=false;//单音题是否放完，不能回放了
	public boolean doubleOver=false;
	public boolean chordOver=false;
	/**
	 * The first play press after a reset sees false here and starts the countdown.
	 */
	private boolean examStart=false;//是否开考
	/**
	 * While this is non-null the setting button opens nothing.
	 */
	private SeeAndSingleExamSettingDialog settingDialog=null;
	AlertDialog warnDialog=null;
	private VocalityManager vManager;
	public boolean firstCreate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and listeners are set up before the singletons, and the setting dialog appears
		// only after a one-second delay on the main thread.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singing_listening_exam);
		initComponment();
		registerListener();
		audioPath="/mnt/sdcard/shichanglianernew/Record/exam.amr";
		vManager=VocalityManager.getInstance(this);
		mQuestion=RandomQuestion.getInstance(this);
		ts=ToastShow.getInstance(this);
		firstCreate=true;//首次创建该页？
		if(settingDialog==null){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					settingDialog=new SeeAndSingleExamSettingDialog(SingingListeningExam.this,mView_result);
					settingDialog.show();
				}
			},1000);
		}

		keyboard=(PianoKeyboardPanel)findViewById(R.id.earexam_musickeyboard);
		keyboard.setXPianoKeyboardListen(new PianoKeyboardPanel.onPianoKeyboardListen() {
			
			@Override
			public void onStartTrackingPianoKB() {
				
			}
			
			@Override
			public void onPianoKeyTouch(int flag, PianoKey pianoKey) {
				// Maps the section 0, 1 or 2 to mode 1, 2 or 3, the same codes passed to
				// playTestTracks and testDrawUserBitmap.
				int mode=-1;
				switch(flagSpec){
				case TEST_SINGLE:
					mode=1;
					break;
				case TEST_DOUBLE:
					mode=2;
					break;
				case TEST_CHORD:
					mode=3;
					break;
				}
					// For flag 0 the key id is used unchanged; for any other flag it is shifted
					// down by one before drawing.
					if(flag==0)
						mView_user.drawNote(flag,pianoKey.getKeyid(),0,mode);
					else
						mView_user.drawNote(flag,pianoKey.getKeyid()-1,0,mode);
					
					
			}
		});
	}
	
	public void setSettingDialog(SeeAndSingleExamSettingDialog settingDialog) {
		this.settingDialog = settingDialog;
	}

	@Override
	protected void onDestroy() {
		// Teardown interrupts the countdown, so its sleep throws and no end-of-time message is
		// sent; it then stops whichever audio the flags say is active and dismisses the popups.
		super.onDestroy();
		ts.closed();
		if(slidingDrawer.isOpened()){
			slidingDrawer.close();
		}
		if(timerThread!=null){
			timerThread.interrupt();
		}
		if(isPlayClick){
			vManager.stopTrack();
		}
		if(isPlayRecordClick){
			vManager.stopPlay();
		}
		if(isRecordClick){
			vManager.stopRecord();
		}
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
		if(settingDialog!=null&&settingDialog.isShowing()==true){
			settingDialog.dismiss();
		}
	}
	/**
	 * Counts down from mQuestion.totalTimes, sending what=1 with the seconds left once a second
	 * and what=2 after the count passes 0. With totalTimes=3 it sends 3, 2, 1, 0 over about four
	 * seconds and then the end message. An interrupt during the sleep skips the end message.
	 */
	public void startTimer()
	{
		 // Bound to the main looper so that timer ticks update views on the UI thread.
		 tHandler=new TimerHandler(getMainLooper());
		timerThread = new Thread(){
			private int i=mQuestion.totalTimes;
			private  Message msg=null;
			public void run() {
				try {
					while (i != -1) {
						msg=tHandler.obtainMessage(1,i);
						tHandler.sendMessage(msg);
						Thread.sleep(1000);
						i--;
					}
					msg=tHandler.obtainMessage(2,i);
					tHandler.sendMessage(msg);
					
				} catch (InterruptedException e) {
				}
			}
		};
		timerThread.start();
	}
	private void initComponment()
	{
		tv_timer = (TextView)findViewById(R.id.test_timer);
		tv_tips= (TextView)findViewById(R.id.test_tips);
		ib_back = (ImageButton)findViewById(R.id.test_back);
		ib_clear = (ImageButton)findViewById(R.id.test_clear);
		ib_clear.setTag(R.id.rect_layout1);
		ib_submit = (ImageButton)findViewById(R.id.test_commit);
		ib_submit.setTag(R.id.rect_layout2);
		ib_reftone = (ImageButton)findViewById(R.id.test_reftone);
		ib_reftone.setTag(R.id.rect_layout3);
		ib_setting = (ImageButton)findViewById(R.id.test_setting);
		ib_setting.setTag(R.id.rect_layout4);
		ib_play = (ImageButton)findViewById(R.id.test_play);
		ib_play.setTag(R.id.rect_layout5);
		ib_repeat_test = (ImageButton)findViewById(R.id.test_repeatTest);//重新开始
		ib_repeat_test.setTag(R.id.rect_layout7);
		ib_page_up = (ImageButton)findViewById(R.id.test_page_up);
		ib_page_up.setTag(R.id.rect_layout8);
		ib_page_down = (ImageButton)findViewById(R.id.test_page_down);
		ib_page_down.setTag(R.id.rect_layout9);
		tv_testRuleExplain=(TextView)findViewById(R.id.test_TestRuleExplain);//规则说明栏
		// The rule text and the cleared timer are applied 300 ms later rather than immediately.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				tv_testRuleExplain.getPaint().setTextSize(fs24);
				tv_testRuleExplain.setText(ruleExplain);
				tv_timer.setText("");
			}
		},300);
		mView_user = (StaveView)findViewById(R.id.test_musicscore);//用户下方的试卷
		slidingDrawer=(SlidingDrawer)findViewById(R.id.slidingDrawer1);//滑动抽屉
		ib_result=(ImageButton)findViewById(R.id.test_result);//答案，弹出供查看的抽屉
		mView_result=(TestStandardView)findViewById(R.id.test_musicscore_result);//用户上方的答案
		// Links the reference view to the user stave it is compared against.
		mView_result.setExternalView(mView_user);

		// The stave's popup is kept here so that paging, drawer scrolling and teardown can dismiss
		// it.
		popupWindow=mView_user.getPopupWindow();
		System.out.println("singingListeningExam-->popupWindow:" + popupWindow);
		
		// Every exam control stays disabled until dialogFeedback enables it.
		tv_tips.setVisibility(View.INVISIBLE);
		ib_page_down.setEnabled(false);
		ib_page_up.setEnabled(false);
		ib_submit.setEnabled(false);
		ib_clear.setEnabled(false);
		ib_play.setEnabled(false);
		ib_repeat_test.setEnabled(false);
		ib_result.setEnabled(false);
	}
	
	private void registerListener()
	{
		ib_back.setOnClickListener(new View.OnClickListener() {//返回按钮
			public void onClick(View v) {
				// A live countdown thread means an exam is in progress, so leaving needs
				// confirmation.
				if(timerThread!=null&&timerThread.isAlive()==true){
					warnDialog=new AlertDialog.Builder(SingingListeningExam.this)
					.setTitle("提示")
					.setMessage("测验还在进行中,是否要退出")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							warnDialog.dismiss();
						}
					})
					.create();
					warnDialog.show();
				}else{
					finish();
				}
			}
		});	
		
		ib_clear.setOnClickListener(new View.OnClickListener() {//清除按钮
			public void onClick(View v) {
				mView_user.clearInputData();
			}
		});
		
		ib_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The timer is interrupted first so it cannot also post the end message; the
				// isTestOver check stops a second scoring if time already ran out.
				if(timerThread!=null){
					timerThread.interrupt();
				}
				if(mView_user.isTestOver==false){//如果还未提交过
					handleExamOver();
				}
			}
		});
		
		ib_reftone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PianoKeySound.getManager(SingingListeningExam.this).playsound(0);
			}
		});
		
		ib_page_down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isPlayClick){
					ts.showAt("请在音频播放结束后再翻页");
				}else{
					// Pre-increment moves flagSpec to the next page before redrawing; the chord
					// page, 2, is the last.
					if(flagSpec<2){
						rePaint(++flagSpec);
					}else{
						ts.showAt("已经是最后一页了");
					}

				}
			}
		});
			
		ib_page_up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isPlayClick){
					ts.showAt("请在音频播放结束后再翻页");
				}else{
					if(flagSpec>0){
						rePaint(--flagSpec);
					}else{
						ts.showAt("已经是第一页了");
					}
				}
			}
		});

		// While the answer drawer is open the setting and play buttons ignore clicks; closing it
		// restores them.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				System.out.println("onOpened()");
				ib_setting.setClickable(false);
				ib_play.setClickable(false);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				System.out.println("onclosed()");
				ib_setting.setClickable(true);
				ib_play.setClickable(true);
			}
		});
		
		// Scrolling the drawer closes the stave popup so it does not float over the drawer.
		slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			
			@Override
			public void onScrollStarted() {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
			
			@Override
			public void onScrollEnded() {
			}
		});
		ib_setting.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {
				// The dialog created here is not stored in settingDialog.
				if(settingDialog==null){
					new SeeAndSingleExamSettingDialog(SingingListeningExam.this,mView_result).show();//设置考试项目弹出提示框
				}
			}
		});

		ib_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isPlayClick){
					// The stave is locked during playback, and PlayHandler unlocks it when the
					// section ends.
					mView_user.setViewLocked(true);
					if(examStart==false){
						startTimer();
						examStart=true;
						keyboard.setKBRespond(true);
						ib_submit.setEnabled(true);
						ib_repeat_test.setEnabled(false);
						ib_setting.setEnabled(false);
					}
					// Each section can be played only while its over flag is false; chords pass
					// ChordModel answers in the third argument instead of a byte list.
					if(flagSpec==TEST_SINGLE&&singleOver==false){//单音
						pHandler=new PlayHandler(getMainLooper());
						vManager.playTestTracks(1, list_answer_single,null,SingingListeningExam.this);
						isPlayClick=true;
						ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					}else if(flagSpec==TEST_DOUBLE&&doubleOver==false){//双音
						pHandler=new PlayHandler(getMainLooper());
						vManager.playTestTracks(2, list_answer_double,null,SingingListeningExam.this);
						isPlayClick=true;
						ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					}else if(flagSpec==TEST_CHORD&&chordOver==false){//和弦
						pHandler=new PlayHandler(getMainLooper());
						vManager.playTestTracks(3, null, list_answer_chord,SingingListeningExam.this);
						isPlayClick=true;
						ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
					}else{
						// Nothing was started, so the lock taken above is released again.
						mView_user.setViewLocked(false);
						ts.showAt("该题型录音播放已结束,请换页再作答");
					}
				}
			}
		});
		
		ib_repeat_test.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the stored counts to prepare a fresh exam with the same makeup.
				dialogFeedback(amount_single, amount_double,amount_3chord,amount_7chord);
			}
		});
	}
	
	public void handleExamOver(){
		// Audio is stopped first so that no playback callback arrives after grading.
		if(isPlayClick){
			isPlayClick=false;
			vManager.stopTrack();//考试完成，停止播放音频
		}
		keyboard.setKBRespond(false);
		ib_clear.setEnabled(false);
		ib_submit.setEnabled(false);
		// Unlocks the drawer so the reference answers can be viewed after the exam.
		slidingDrawer.unlock();
		ib_play.setEnabled(false);
		ib_repeat_test.setEnabled(true);
		ib_setting.setEnabled(true);
		// Set before scoring and redrawing so that the stave renders in its finished state.
		// showScore expects all three result lists to be non-null once its checkAnswer calls
		// return. rePaint then redraws the current page with their tips.
		mView_user.isTestOver=true;
		mView_result.postInvalidate();
		showScore();
		mView_user.testDrawAllRefBitmap();
		rePaint(flagSpec);
		mView_user.invalidate();
	}
	
	/**
	 * Dismisses the popup, then redraws the user stave for the page with its question count and
	 * mode (1, 2 or 3); the chord page holds triads plus seventh chords.
	 */
	public void rePaint(int flag) {
		if(popupWindow!=null&&popupWindow.isShowing()==true){
			popupWindow.dismiss();
		}
		switch(flag){
		case TEST_SINGLE:
			tv_tips.setBackgroundResource(R.drawable.test_single_title);
			ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
			mView_user.testDrawUserBitmap(amount_single,1);
			if(signList_single!=null){
				mView_user.drawTips(null,signList_single, 20);
			}
			break;
		case TEST_DOUBLE:
			tv_tips.setBackgroundResource(R.drawable.test_double_title);
			ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
			mView_user.testDrawUserBitmap(amount_double,2);
			if(signList_double!=null){
				mView_user.drawTips(null,signList_double, 20);
			}
			break;
		case TEST_CHORD:
			tv_tips.setBackgroundResource(R.drawable.test_chord_title);
			ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
			mView_user.testDrawUserBitmap(amount_3chord+amount_7chord,3);
			if(signList_chord!=null){
				mView_user.drawTips(null,signList_chord, 20);
			}
			break;
		}
	}
	
	/**
	 * 
	 * @Description:开考前的准备动作 
	 * @param amountSingle
	 * @param amountDouble
	 * @param amount3chord
	 * @param amount7chord
	 * @return void
	 */
	public void dialogFeedback(int amountSingle,int amountDouble,int amount3chord,int amount7chord){
		// Enables the answer controls and hides the rule text; submit stays disabled until the
		// first play press starts the exam.
		keyboard.setKBRespond(true);
		ib_clear.setEnabled(true);
		ib_page_down.setEnabled(true);
		ib_page_up.setEnabled(true);
		ib_play.setEnabled(true);
		tv_timer.setTextColor(Color.parseColor("#136fa5"));
		tv_tips.setVisibility(View.VISIBLE);
		tv_testRuleExplain.setVisibility(View.INVISIBLE);
		mView_user.setVisibility(View.VISIBLE);
		tv_timer.setText("");
		slidingDrawer.close();//返回后越过弹出试卷抽屉跳到用户试卷
		if(popupWindow!=null&&popupWindow.isShowing()==true){
			popupWindow.dismiss();
		}
		// Returns to the single-note page and clears results and over flags, so no old tips or
		// blocks carry into the new exam.
		flagSpec=TEST_SINGLE;
		signList_single=null;
		signList_double=null;
		signList_chord=null;
		amount_single=amountSingle;
		amount_double=amountDouble;
		amount_3chord=amount3chord;
		amount_7chord=amount7chord;
		examStart=false;//考试复位
		singleOver=false;
		doubleOver=false;
		chordOver=false;
		
		// Questions are generated before the answer lists are read, since playback and scoring use
		// these lists.
		mView_result.paintBitmap(amountSingle,amountDouble,amount3chord,amount7chord);//此处加入考题
		list_answer_single=mView_result.getList_result_1();
		list_answer_double=mView_result.getList_result_2();
		list_answer_chord=mView_result.getList_model_3();

		mView_user.isTestOver=false;//考试复位
		mView_user.setViewLocked(false);//考试复位
		mView_user.clearUserData();//考试复位
		rePaint(flagSpec);//此处打印用户试卷bitmap
	}
	
	public void changeStatus_playButton(int testType)
	{
		// 1 and 2 mark the single and double sections over; any other value marks the chord
		// section.
		if(testType==1){
			singleOver=true;
		}else if(testType==2){
			doubleOver=true;
		}else{
			chordOver=true;
		}
		isPlayClick=false;
		// Posting through pHandler lets this run from any thread while the UI reset happens on the
		// main looper.
		Message msg=pHandler.obtainMessage(testType);
		pHandler.sendMessage(msg);
	}
	
	public void changeStatus_playRecordButton(){
		// Clears the flag that onDestroy checks before stopping recording playback.
		isPlayRecordClick=false;
		Message msg=pHandler.obtainMessage(4);
		pHandler.sendMessage(msg);
	}
	
	public void updateIndicator(int index){
		// The index travels in arg1, and PlayHandler passes it to the stave's indicator.
		Message msg=pHandler.obtainMessage(5,index,-1,null);
		pHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the main looper: what 1 carries the remaining seconds as an Integer obj, and what 2
	 * ends the exam.
	 */
	class TimerHandler extends Handler{
		public TimerHandler(Looper looper){
			super(looper);
		}
		private int remaining;
		private int m,s;
		private String second,minute;//秒,分
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				remaining=(Integer) msg.obj;
				// Example: remaining=125 gives m=2, s=5, shown as "02:05". Minutes of 100 or more
				// print all their digits.
				m=remaining/60;
				s=remaining%60;
				if(s<10){
					second="0"+s;
				}else{
					second=""+s;
				}
				if(m<10){
					minute="0"+m;
				}else{
					minute=""+m;
				}
					tv_timer.setText(minute+":"+second);
			}else if(msg.what==2){
				ts.showAt("作答时间结束");
				handleExamOver();
			}
		}
	}
	
	/**
	 * what 1 to 3 mean a section's audio finished: clear the play flag, reset the button and
	 * unlock the stave; what 5 moves the indicator; anything else is ignored.
	 */
	class PlayHandler extends Handler{
		public PlayHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
				case 2:
				case 3:
				
				isPlayClick=false;
				ib_play.setBackgroundResource(R.drawable.bottom_control_audio);
				mView_user.setViewLocked(false);
				ts.showAt("播放结束");
				break;
					
			case 5:
				mView_user.updateIndicator(msg.arg1);
				break;
					
			default:
				break;
			}
		}
	}
	
	/**
	 * 
	 * @Description:将数组前length个元素升序排列，并判断数组中是否有相邻的重复元素
	 * @param compareArray
	 * @param length
	 * @return boolean
	 */
	public boolean sortArray(byte[] compareArray,int length){
		// Sorts the first length elements by exchange, swapping through XOR, which is sound here
		// because j always starts past i. The check then compares neighbours across the whole
		// array. Example: [3,1,3] with length 3 sorts to [1,3,3] and returns true.
		boolean hasRepeat=false;
		for (int i=0;i<length;i++) {
			for(int j=i+1;j<length;j++){
				if (compareArray[j]<compareArray[i]) {
					compareArray[j]^=compareArray[i];
					compareArray[i]^=compareArray[j];
					compareArray[j]^=compareArray[i];
				}
			}
		}
		for(int i=0;i<compareArray.length-1;i++){
			if(compareArray[i]==compareArray[i+1]){
				hasRepeat=true;
				break;
			}
		}
		return hasRepeat;
	}
	
	public void showScore(){
		// Counts the entries equal to 1 in each result list and skips nulls.
		int singleRight=0,doubleRight=0,chord3Right=0,chord7Right=0;
		mView_user.checkAnswer_earsingle(1);
		for(int i=0;i<signList_single.size();i++){
			if(signList_single.get(i)!=null&&1==signList_single.get(i)){
				singleRight=singleRight+1;
			}
		}
		mView_user.checkAnswer_eardouble(1);
		for(int i=0;i<signList_double.size();i++){
			if(signList_double.get(i)!=null&&1==signList_double.get(i)){
				doubleRight=doubleRight+1;
			}
		}
		mView_user.checkAnswer_earchord(1);
		for(int i=0;i<signList_chord.size();i++){
			if(signList_chord.get(i)!=null&&1==signList_chord.get(i)){
				// Chord results are matched by index to list_answer_chord: type 4 counts as a
				// seventh chord and anything else as a triad.
				if(list_answer_chord.get(i).getType()==4){
					chord7Right=chord7Right+1;
				}else{
					chord3Right=chord3Right+1;
				}
			}
		}
		System.out.println("统计当前测验对错情况-----"+"a,b,c,d="+singleRight+","+doubleRight+","+chord3Right+","+chord7Right);
		// Weighted sum: 5 correct singles at 2 points plus 2 triads at 5 points gives 20.0, shown
		// as "20.0分".
		float finalScore=singleRight*mQuestion.score_singleNote+doubleRight*mQuestion.score_doubleNote+chord3Right*mQuestion.score_3chord+chord7Right*mQuestion.score_7chord;
		float totalScore=mQuestion.score_total;
		// With score_total 100, any score below 60 turns the timer text red; otherwise it keeps
		// the colour set in dialogFeedback.
		if(finalScore<totalScore*0.6){//低于总分的60%
			tv_timer.setTextColor(Color.RED);
		}
		tv_timer.setText(finalScore+"分");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Volume polling runs only while the activity is in the foreground.
		handler.removeCallbacks(detectVolume);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.post(detectVolume);
	}
	
	public int getCurrenttTabCount(){
		// Question count for the page flagSpec currently shows.
		return (flagSpec==TEST_SINGLE)?amount_single:((flagSpec==TEST_DOUBLE)?amount_double:amount_3chord+amount_7chord);
	}
	public StaveView getmView_user() {
		return mView_user;
	}

	public int getFlagSpec() {
		return flagSpec;
	}
	public int getAmount_single() {
		return amount_single;
	}

	public int getAmount_double() {
		return amount_double;
	}
	public int getAmount_chord() {
		return amount_3chord+amount_7chord;
	}

	public void setSignList_single(ArrayList<Integer> signList_single) {
		this.signList_single = signList_single;
	}

	public void setSignList_double(ArrayList<Integer> signList_double) {
		this.signList_double = signList_double;
	}

	public void setSignList_chord(ArrayList<Integer> signList_chord) {
		this.signList_chord = signList_chord;
	}
	public ArrayList<Integer> getSignList_single() {
		return signList_single;
	}
	
	public ArrayList<Integer> getSignList_double() {
		return signList_double;
	}
	
	public ArrayList<Integer> getSignList_chord() {
		return signList_chord;
	}
	
	/**
	 * Created during construction on the main thread, so detectVolume runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Makes the low-volume warning appear once per quiet spell instead of every 300 ms.
	 */
	private boolean notice = false;
	/**
	 * 每300ms检测一次音量大小，播放时音量过小给出提示
	 */
	public Runnable detectVolume = new Runnable() {

		public void run() {
			AudioManager am = (AudioManager) getSystemService((AUDIO_SERVICE));
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume as a fraction of the maximum: 7 of 15 gives about 0.47, which counts as too
			// low during playback.
			PublicParameters.soundValue = (float) current / (float) max;
			// It reschedules itself before checking, so polling continues until onPause removes
			// it.
			handler.postDelayed(this, 300);
			if(PublicParameters.soundValue<=0.5){
				if(isPlayClick==true&&notice==false){
					ts.showAt("音量太小啦!");
					notice=true;
				}
			}else{
				notice=false;
			}
		}
	};
}

/*
 * An Android screen for two-note interval ear training, with three tabs held in a ViewFlipper. In
 * the dictation tab the user enters notes on a stave through a piano keyboard. In the size tab the
 * user picks which of two intervals is larger or smaller. In the property tab the user names an
 * interval's quality from four options. Questions come from the shared RandomQuestion instance,
 * and flagTab records the active tab so the next, play and tab buttons know which question builder
 * and playback call to use. The four play/record flags are set by the buttons and cleared by the
 * public changeStatus_ methods, which post to PlayHandler so the button images change on the main
 * looper.
 */
package com.ixranor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Control.VocalityManager;
import com.zenrorel.Global.Constant;
import com.zenrorel.customview.PianoKeyboardPanel;
import com.zenrorel.customview.PianoKeyboardPanel.onPianoKeyboardListen;
import com.zenrorel.customview.StaveView;
import com.zenrorel.dialog.EarDoubleSettingDialog;
import com.zenrorel.model.PianoKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Every field below lives across tab switches, so each question builder resets the widgets it
 * reuses before filling them again.
 */
public class EarDouble extends BaseActivity {

	private VocalityManager mVocalityManager;
	private PianoKeySound mPianoKeySound;
	private RandomQuestion mQuestion;
	/**
	 * Set true in onCreate and false in settingCallback.
	 */
	public boolean firstCreate;
	private Random rd;

	// 工具栏控件
	private TextView tvTimer;
	private ImageButton ib_back, ib_next, ib_setting, ib_clear, ib_submit,
			ib_result, ib_reftone, ib_playMixed, ib_playSperated;
	private ViewFlipper flipperlayoutpanel;
	private ImageButton ib_tab_dictation, ib_tab_size, ib_tab_property;

	// 工具界面
	private ToastShow ts;
	/**
	 * Touches on this keyboard are forwarded to the stave in the listener set up in onCreate.
	 */
	public PianoKeyboardPanel keyboard;
	private StaveView mView;

	// 动态面板
	private LinearLayout panel1, panel2, panel3; // 容器
	/**
	 * Filled only by toNextQuestion_dictaion from mQuestion.getListResults(). Entry 0 positions
	 * the keyboard, the whole list feeds dictation and size playback, and entries 2 and 3 feed
	 * property playback.
	 */
	private ArrayList<Byte> resultAnswer;

	/**
	 * Text size of 24 scaled by the vertical screen ratio; for example, a ratio of 1.5 gives 36.
	 * It is applied in delayed runnables after the views exist.
	 */
	private final float fs24 = 24 * Constant.ratio_y;
	/**
	 * Only key 1 is ever used. It maps to the option view that holds the correct answer, so a
	 * wrong choice can also colour the right one.
	 */
	private HashMap<Integer, TextView> answerMap;

	/**
	 * The active tab: 0 is dictation, 1 is size, 2 is property. It is written only in showTabView
	 * and read by the play and next buttons and by resettingParams.
	 */
	int flagTab = 0;

	/**
	 * True while mixed playback runs; cleared by a second press, by the stop paths, or by
	 * changeStatus_playMixed_*.
	 */
	boolean isPlayClick_mix = false;
	private boolean isPlayClick_spearted = false;
	private boolean isRecordClick = false;
	private boolean isPlayRecordClick = false;

	/**
	 * Option text colours read from resources in onCreate. They mark a right answer, a wrong
	 * answer, and the reset state.
	 */
	private int COLOR_RIGHT, COLOR_ERROR, COLOR_NORMAL;

	// 第二栏 面板元素
	private TextView tv_size_refImage1, tv_size_refImage2;
	private TextView tv_2select_A, tv_2select_B;
	private TextView tv_size_title;
	/**
	 * Reference images painted when a size or property question is built, and shown only after the
	 * user answers.
	 */
	private Bitmap firstInterval, nextInterval;
	/**
	 * Two-element scratch arrays that pass one interval at a time to paintReferenceBitmap. Because
	 * they are refilled between calls, each bitmap must be painted before the arrays are
	 * overwritten.
	 */
	private byte[] flags, temps;
	/**
	 * Index of the correct size option: 0 for A, 1 for B. It is compared with the choice passed to
	 * judgeChoices_size.
	 */
	private int whatSize;

	// 第三栏 面板元素
	private TextView tv_property_refImage;
	private TextView tv_3select_A, tv_3select_B, tv_3select_C, tv_3select_D,
			tv_property_title;
	/**
	 * The 14 interval quality names. generateOption copies this list and draws distractors from
	 * it, so result_property strings must equal one of these entries to be excluded as a
	 * distractor.
	 */
	private ArrayList<String> intervelPropertyList;
	/**
	 * Slot 0–3 (A–D) where generateOption placed the correct quality.
	 */
	private int whatDegree;
	/**
	 * Checked and set by the settings button so that a second press does not stack another dialog.
	 */
	public boolean isDialogOpen = false;
	/**
	 * Question count restored into mQuestion when returning to the dictation tab, and refreshed
	 * from mQuestion.getCount() in settingCallback.
	 */
	public int dictation_amount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the colours, views and listeners are looked up. The
		// listeners read the singletons assigned below only when clicked, so registering them
		// first is fine.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_double);

		COLOR_RIGHT = getResources().getColor(R.color.color_option_right);
		COLOR_ERROR = getResources().getColor(R.color.color_option_error);
		COLOR_NORMAL = getResources().getColor(R.color.color_option_normal);

		initComponment();
		registerListener();
		rd = new Random();
		firstCreate = true;

		mQuestion = RandomQuestion.getInstance(this);
		mPianoKeySound = PianoKeySound.getManager(this);
		ts = ToastShow.getInstance(this);
		mVocalityManager = VocalityManager.getInstance(this);

		keyboard = (PianoKeyboardPanel) findViewById(R.id.eardouble_musickeyboard);
		keyboard.setXPianoKeyboardListen(new onPianoKeyboardListen() {

			@Override
			public void onStartTrackingPianoKB() {
			}

			@Override
			public void onPianoKeyTouch(int flag, PianoKey key) {
				// A flag of 0 draws at the key id as given. Any other flag draws one id lower; for
				// example, id 40 draws at 39.
				if (flag == 0) {
					mView.drawNote(flag, key.getKeyid(), 0, 2);
				} else {
					mView.drawNote(flag, key.getKeyid() - 1, 0, 2);
				}
			}
		});

		answerMap = new HashMap<Integer, TextView>();
		flags = new byte[2];
		temps = new byte[2];

		intervelPropertyList = new ArrayList<String>();
		intervelPropertyList.add("纯一度");
		intervelPropertyList.add("大二度");
		intervelPropertyList.add("小二度");
		intervelPropertyList.add("大三度");
		intervelPropertyList.add("小三度");
		intervelPropertyList.add("纯四度");
		intervelPropertyList.add("增四度");
		intervelPropertyList.add("减五度");
		intervelPropertyList.add("纯五度");
		intervelPropertyList.add("小六度");
		intervelPropertyList.add("大六度");
		intervelPropertyList.add("小七度");
		intervelPropertyList.add("大七度");
		intervelPropertyList.add("纯八度");

		// 设定键盘移动范围
		ViewTreeObserver observer = keyboard.getViewTreeObserver();
		// The stave can only take the keyboard and the first question can only be placed after
		// layout has sized the keyboard. The listener removes itself, so later layout passes do
		// not build new questions.
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mView.setKeyboardPanel(keyboard);
				mQuestion.initParams_double();
				toNextQuestion_dictaion();
				keyboard.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});

	}

	public StaveView getmView() {
		return mView;
	}

	/**
	 * Each toolbar button is tagged with the id of its surrounding container. showTabView parses
	 * that tag to show or hide the whole container rather than only the button.
	 */
	private void initComponment() {
		ib_back = (ImageButton) findViewById(R.id.eardouble_back);

		tvTimer = (TextView) findViewById(R.id.eardouble_timer);
		// The Handler is bound to the main looper, since onCreate runs there, and it sets the
		// timer's size 100 ms after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tvTimer.setTextSize(fs24);
			}
		}, 100);

		ib_result = (ImageButton) findViewById(R.id.eardouble_result);
		ib_result.setTag(R.id.rect_layout2);
		ib_reftone = (ImageButton) findViewById(R.id.eardouble_reftone);
		ib_reftone.setTag(R.id.rect_layout1);
		ib_clear = (ImageButton) findViewById(R.id.eardouble_clear);
		ib_clear.setTag(R.id.rect_layout8);
		ib_submit = (ImageButton) findViewById(R.id.eardouble_submit);
		ib_submit.setTag(R.id.rect_layout7);
		ib_tab_dictation = (ImageButton) findViewById(R.id.eardouble_tab_dictation);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib_tab_dictation
				.getLayoutParams();
		// The left margin scales with screen width; for example, 90 at a ratio of 1.5 becomes 135
		// px.
		lp.leftMargin = (int) (90 * Constant.ratio_x);
		ib_tab_dictation.setLayoutParams(lp);
		ib_tab_size = (ImageButton) findViewById(R.id.eardouble_tab_size);
		ib_tab_property = (ImageButton) findViewById(R.id.eardouble_tab_property);
		ib_setting = (ImageButton) findViewById(R.id.eardouble_setting);
		ib_setting.setTag(R.id.rect_layout3);
		ib_playMixed = (ImageButton) findViewById(R.id.eardouble_play_mixed);
		ib_playMixed.setTag(R.id.rect_layout4);
		ib_playSperated = (ImageButton) findViewById(R.id.eardouble_play_sperated);
		ib_playSperated.setTag(R.id.rect_layout5);
		// The separate-play container starts hidden because the dictation tab, which does not use
		// it, is shown first.
		findViewById(R.id.rect_layout5).setVisibility(View.GONE);
		ib_next = (ImageButton) findViewById(R.id.eardouble_next);
		ib_next.setTag(R.id.rect_layout6);

		flipperlayoutpanel = (ViewFlipper) findViewById(R.id.eardouble_tabpanel);
		flipperlayoutpanel.setInAnimation(this, R.anim.left_in_adscroll);
		flipperlayoutpanel.setOutAnimation(this, R.anim.left_out_adscroll);

		initPanel1();
		initPanel2();
		initPanel3();
	}

	private void initPanel1() {
		mView = (StaveView) findViewById(R.id.eardouble_panel_musicscore);
		panel1 = (LinearLayout) findViewById(R.id.eardouble_panel_musicaldictation);
	}

	private void initPanel2() {
		panel2 = (LinearLayout) findViewById(R.id.eardouble_panel_musicalsize);
		// Hidden until showTabView flips to this panel.
		panel2.setVisibility(View.INVISIBLE);
		tv_size_title = (TextView) findViewById(R.id.eardouble_panel_musicalsize_title);
		tv_size_refImage1 = (TextView) findViewById(R.id.eardouble_tab2_refResultOne);
		tv_size_refImage2 = (TextView) findViewById(R.id.eardouble_tab2_refResultTwo);
		tv_2select_A = (TextView) findViewById(R.id.eardouble_tab2_choice_A);
		tv_2select_B = (TextView) findViewById(R.id.eardouble_tab2_choice_B);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_size_title.getPaint().setTextSize(fs24);
				tv_2select_A.getPaint().setTextSize(fs24);
				tv_2select_B.getPaint().setTextSize(fs24);
			}
		}, 300);

		tv_2select_A.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choice 0 (A) or 1 (B) is compared with whatSize.
				judgeChoices_size(0, tv_2select_A);
			}
		});

		tv_2select_B.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeChoices_size(1, tv_2select_B);
			}
		});

	}

	private void initPanel3() {
		panel3 = (LinearLayout) findViewById(R.id.eardouble_panel_musicalproperty);
		// Hidden until showTabView flips to this panel.
		panel3.setVisibility(View.INVISIBLE);
		tv_property_title = (TextView) findViewById(R.id.eardouble_panel_musicalproperty_title);
		tv_property_refImage = (TextView) findViewById(R.id.eardouble_tab3_refResult);
		tv_3select_A = (TextView) findViewById(R.id.eardouble_tab3_choice_A);
		tv_3select_B = (TextView) findViewById(R.id.eardouble_tab3_choice_B);
		tv_3select_C = (TextView) findViewById(R.id.eardouble_tab3_choice_C);
		tv_3select_D = (TextView) findViewById(R.id.eardouble_tab3_choice_D);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_property_title.getPaint().setTextSize(fs24);
				tv_3select_A.getPaint().setTextSize(fs24);
				tv_3select_B.getPaint().setTextSize(fs24);
				tv_3select_C.getPaint().setTextSize(fs24);
				tv_3select_D.getPaint().setTextSize(fs24);
			}
		}, 300);

		tv_3select_A.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choices 0–3 map to A–D and are compared with whatDegree.
				judgeChoices_porperty(0, tv_3select_A);
			}
		});

		tv_3select_B.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeChoices_porperty(1, tv_3select_B);
			}
		});

		tv_3select_C.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeChoices_porperty(2, tv_3select_C);
			}
		});

		tv_3select_D.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeChoices_porperty(3, tv_3select_D);
			}
		});

	}

	/**
	 * 准备开始下一题听辨
	 */
	public void toNextQuestion_dictaion() {
		// Re-enables input that the result button or a finished answer may have disabled, and
		// unlocks the stave that mixed playback locks.
		ib_submit.setEnabled(true);
		ib_clear.setEnabled(true);
		ib_clear.setVisibility(View.VISIBLE);
		ib_result.setEnabled(true);
		keyboard.setKBRespond(true);
		mView.setViewLocked(false);

		// The problem must be designed before getListResults is read. The keyboard is then
		// scrolled to the first note of the new answer.
		mQuestion.designDoubleProblem();
		resultAnswer = mQuestion.getListResults();
		mView.showNextQuestionView(2);
		// 定位键盘
		byte min = resultAnswer.get(0);
		keyboard.relocatePianoKeyBoard(min);
	}

	/**
	 * Resets both size options to their neutral text and colour and hides the reference images.
	 * The keyboard ignores touches in this tab.
	 */
	public void toNextQuestion_size() {
		tv_2select_A.setClickable(true);
		tv_2select_B.setClickable(true);

		tv_2select_A.setText("A选项");
		tv_2select_B.setText("B选项");
		tv_2select_A.setTextColor(COLOR_NORMAL);
		tv_2select_B.setTextColor(COLOR_NORMAL);

		tv_size_refImage1.setVisibility(View.GONE);
		tv_size_refImage2.setVisibility(View.GONE);
		keyboard.setKBRespond(false);
		mQuestion.designDouble_PropertyAndSize();
		// Entries 0 and 1 of the flag and temp lists describe the first interval, and entries 2
		// and 3 describe the second.
		flags[0] = mQuestion.getListFlag().get(0);
		flags[1] = mQuestion.getListFlag().get(1);
		temps[0] = mQuestion.getListTemp().get(0);
		temps[1] = mQuestion.getListTemp().get(1);
		firstInterval = mView.paintReferenceBitmap(2, 0, 0, flags, temps,
				null, 120);
		// The arrays are refilled only after firstInterval has been painted from them.
		flags[0] = mQuestion.getListFlag().get(2);
		flags[1] = mQuestion.getListFlag().get(3);
		temps[0] = mQuestion.getListTemp().get(2);
		temps[1] = mQuestion.getListTemp().get(3);
		nextInterval = mView.paintReferenceBitmap(2, 0, 0, flags, temps,
				null, 120);

		answerMap.clear();
		String titleString_small = "根据所听到的内容,下列哪个音程<font color=\"#FF0000\">小</font>?";
		String titleString_big = "根据所听到的内容,下列哪个音程<font color=\"#FF0000\">大</font>?";
		// index==0，提问音程大；index==1，提问音程小
		int index = rd.nextInt(2);
		if (index == 0) { // 大
			tv_size_title.setText(Html.fromHtml(titleString_big));
			if (mQuestion.result_size == 1) {
				answerMap.put(1, tv_2select_B);
				System.out.println("_________B is right");
				whatSize = 1;
			} else if (mQuestion.result_size == -1) {
				answerMap.put(1, tv_2select_A);
				System.out.println("_________A is right");
				whatSize = 0;
			}
		} else {
			tv_size_title.setText(Html.fromHtml(titleString_small));
			if (mQuestion.result_size == 1) {
				answerMap.put(1, tv_2select_A);
				System.out.println("_________A is right");
				whatSize = 0;
			} else if (mQuestion.result_size == -1) {
				answerMap.put(1, tv_2select_B);
				System.out.println("_________B is right");
				whatSize = 1;
			}
		}
	}

	/**
	 * Like the size builder, but only the interval from entries 2 and 3 is painted, and the four
	 * option texts come from generateOption.
	 */
	public void toNextQuestion_property() {

		tv_3select_A.setClickable(true);
		tv_3select_B.setClickable(true);
		tv_3select_C.setClickable(true);
		tv_3select_D.setClickable(true);
		tv_3select_A.setTextColor(COLOR_NORMAL);
		tv_3select_B.setTextColor(COLOR_NORMAL);
		tv_3select_C.setTextColor(COLOR_NORMAL);
		tv_3select_D.setTextColor(COLOR_NORMAL);
		keyboard.setKBRespond(false);
		tv_property_refImage.setVisibility(View.GONE);
		mQuestion.designDouble_PropertyAndSize();
		flags[0] = mQuestion.getListFlag().get(2);
		flags[1] = mQuestion.getListFlag().get(3);
		temps[0] = mQuestion.getListTemp().get(2);
		temps[1] = mQuestion.getListTemp().get(3);
		firstInterval = mView.paintReferenceBitmap(2, 0, 0, flags, temps,
				null, 120);

		String str = mQuestion.result_property;
		System.out.println("toNextQuestion_property()--str" + str);
		generateOption(str);
	}

	/**
	 * 生成性质题目的四个选项
	 * 
	 * @param result_property
	 */
	public void generateOption(String result_property) {
		// This local Random shadows the field rd; it is used only for this draw.
		Random rd = new Random();
		// Cloned so that removing entries does not shrink the master list for later questions.
		ArrayList<String> copyList = (ArrayList<String>) intervelPropertyList
				.clone();

		ArrayList<String> list = new ArrayList<String>();
		list.add(result_property);
		// Removing the correct answer keeps it from also being drawn as a distractor.
		copyList.remove(result_property);

		int size = copyList.size();
		// Draws three distractors without replacement. size goes 13, 12, 11, so each index stays
		// inside the shrinking copy. remove(int) deletes by position.
		for (int j = 0; j < 3; j++) {
			int index = rd.nextInt(size);
			list.add(copyList.get(index));
			copyList.remove(index);
			size--;
		}

		answerMap.clear();
		System.out.println("生成的四个选项是：" + list);
		// The correct answer goes into the chosen slot, and the three distractors fill the other
		// slots in drawn order. For example, index 2 gives A = list[1], B = list[2], C = correct,
		// D = list[3].
		int index = rd.nextInt(4);
		// index来指定正确答案的位置
		switch (index) {
		case 0:
			tv_3select_A.setText(list.get(0).toString());
			tv_3select_B.setText(list.get(1).toString());
			tv_3select_C.setText(list.get(2).toString());
			tv_3select_D.setText(list.get(3).toString());
			answerMap.put(1, tv_3select_A);
			whatDegree = 0;
			System.out.println("option A is correct");
			break;
		case 1:
			tv_3select_A.setText(list.get(1).toString());
			tv_3select_B.setText(list.get(0).toString());
			tv_3select_C.setText(list.get(2).toString());
			tv_3select_D.setText(list.get(3).toString());
			answerMap.put(1, tv_3select_B);
			whatDegree = 1;
			System.out.println("option B is correct");
			break;
		case 2:
			tv_3select_A.setText(list.get(1).toString());
			tv_3select_B.setText(list.get(2).toString());
			tv_3select_C.setText(list.get(0).toString());
			tv_3select_D.setText(list.get(3).toString());
			answerMap.put(1, tv_3select_C);
			whatDegree = 2;
			System.out.println("option C is correct");
			break;
		case 3:
			tv_3select_A.setText(list.get(1).toString());
			tv_3select_B.setText(list.get(2).toString());
			tv_3select_C.setText(list.get(3).toString());
			tv_3select_D.setText(list.get(0).toString());
			answerMap.put(1, tv_3select_D);
			whatDegree = 3;
			System.out.println("option D is correct");
			break;
		}

	}

	/**
	 * 大小题型的选项判断
	 */
	public void judgeChoices_size(int choice, TextView tv) {
		// Both options are locked so that each question takes a single answer until
		// toNextQuestion_size re-enables them.
		tv_2select_A.setClickable(false);
		tv_2select_B.setClickable(false);
		if (choice == whatSize) { // 选择正确
			// Sound 3 marks a right answer and sound 4 a wrong one, matching the submit button.
			mPianoKeySound.playsound(3);
			tv.setTextColor(COLOR_RIGHT);
		} else { // 错误
			mPianoKeySound.playsound(4);
			tv.setTextColor(COLOR_ERROR);
			TextView correctTextView = answerMap.get(1);
			correctTextView.setTextColor(COLOR_RIGHT);
		}

		// The TextViews are sized in pixels to the bitmaps before those bitmaps become their
		// backgrounds, so neither image is stretched.
		tv_size_refImage1.setWidth(firstInterval.getWidth());
		tv_size_refImage1.setHeight(firstInterval.getHeight());
		tv_size_refImage2.setWidth(nextInterval.getWidth());
		tv_size_refImage2.setHeight(nextInterval.getHeight());
		tv_size_refImage1.setBackgroundDrawable(new BitmapDrawable(firstInterval));
		tv_size_refImage2.setBackgroundDrawable(new BitmapDrawable(nextInterval));
		tv_size_refImage1.setVisibility(View.VISIBLE);
		tv_size_refImage2.setVisibility(View.VISIBLE);
	}

	/**
	 * 性质题型的选项判断
	 */
	public void judgeChoices_porperty(int choice, TextView tv) {
		// All four options are locked so that only the first choice counts.
		tv_3select_A.setClickable(false);
		tv_3select_B.setClickable(false);
		tv_3select_C.setClickable(false);
		tv_3select_D.setClickable(false);

		if (whatDegree == choice) { // 选择正确
			mPianoKeySound.playsound(3);
			tv.setTextColor(COLOR_RIGHT);
		} else { // 错误
			mPianoKeySound.playsound(4);
			tv.setTextColor(COLOR_ERROR);
			TextView correctTextView = answerMap.get(1);
			correctTextView.setTextColor(COLOR_RIGHT);
		}
		// Shows the painted interval only after answering, so the notation does not give the
		// answer away.
		tv_property_refImage.setWidth(firstInterval.getWidth());
		tv_property_refImage.setHeight(firstInterval.getHeight());
		tv_property_refImage.setBackgroundDrawable(new BitmapDrawable(firstInterval));
		tv_property_refImage.setVisibility(View.VISIBLE);
	}

	private void registerListener() {
		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EarDouble.this.finish();
			}
		});

		ib_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped and input disabled before the stave reveals the answer, so
				// the user cannot keep editing after seeing it.
				isPlayClick_mix = false;
				mVocalityManager.stopTrack();
				ib_submit.setEnabled(false);
				ib_clear.setEnabled(false);
				keyboard.setKBRespond(false);
				mView.showResult();
			}
		});

		ib_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.clearInputData();
			}
		});

		ib_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlayClick_mix = false;
				mVocalityManager.stopTrack();
				// The result is -1 when nothing was entered, 0 for wrong and 1 for right.
				switch (mView.checkAnswer_eardouble(0)) {
				case -1:
					ts.showAt("请先作答,再提交");
					break;
				case 0:
					PianoKeySound.getManager(EarDouble.this).playsound(4);
					break;
				case 1:
					PianoKeySound.getManager(EarDouble.this).playsound(3);
					break;
				}
			}
		});

		ib_reftone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PianoKeySound.getManager(EarDouble.this).playsound(0);
			}
		});

		ib_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any playback or record playback is stopped before the settings dialog opens.
				if (isPlayClick_mix) { // playing
					ib_playMixed
							.setBackgroundResource(R.drawable.bottom_control_play_mix);
					isPlayClick_mix = false;
					mVocalityManager.stopTrack();
				}
				if (isPlayRecordClick) {
					isPlayRecordClick = false;
					mVocalityManager.stopPlay();
				}

				// 设置
				if (!isDialogOpen) {
					new EarDoubleSettingDialog(EarDouble.this).show();
					isDialogOpen = true;
				}
			}
		});

		ib_playMixed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// In the dictation and size tabs the button toggles between play and stop. In the
				// property tab every press starts mixed playback of the interval and does not set
				// isPlayClick_mix.
				if (flagTab == 0 || flagTab == 1) { // 听辨 or 大小题型
					// first come
					if (!isPlayClick_mix) {
						ib_playMixed
								.setBackgroundResource(R.drawable.bottom_control_play_stop);
						isPlayClick_mix = true;
						// A fresh PlayHandler is created on each start, so the changeStatus_
						// methods and updateIndicator post to the current one.
						pHandler = new PlayHandler(getMainLooper());

						if (flagTab == 0) { // 听辨
							// Once the result is shown, playback starts from note 0. Otherwise it
							// starts from the stave's current index.
							if (mView.isShowResultFlag()) {
								mVocalityManager.playDoubleTrack(resultAnswer,
										EarDouble.this, 0, false);
							} else {
								System.out.println("ib_play_mix:"
										+ mView.getIndex());
								mVocalityManager.playDoubleTrack(resultAnswer,
										EarDouble.this, mView.getIndex(), false);
							}
							// The stave stays locked while notes play. It is unlocked by pressing
							// again or by PlayHandler message 1.
							mView.setViewLocked(true);
						} else { // flag==1,大小题型
							// Separate and mixed playback share the track, so a running separate
							// playback is stopped and its image reset first.
							if (isPlayClick_spearted) {
								ib_playSperated
										.setBackgroundResource(R.drawable.bottom_control_play_separate);
								isPlayClick_spearted = false;
								mVocalityManager.stopTrack();
							}
							// Mode 1 plays the two intervals mixed; the separate button passes 0.
							mVocalityManager.play_double_size(1, resultAnswer,
									EarDouble.this);
						}
					} else { // 变回mix
						// Idle images differ by tab, matching resettingParams: the audio image in
						// dictation, the play-mix image elsewhere.
						if (flagTab == 0) {
							mView.setViewLocked(false);
							ib_playMixed
									.setBackgroundResource(R.drawable.bottom_control_audio);
						} else {
							ib_playMixed
									.setBackgroundResource(R.drawable.bottom_control_play_mix);
						}
						isPlayClick_mix = false;
						mVocalityManager.stopTrack();
					}
				} else { // 性质题型
					// Only entries 2 and 3 of resultAnswer are played, which is the same pair the
					// property bitmap is painted from.
					ArrayList<Byte> tracks = new ArrayList<Byte>();
					tracks.add(resultAnswer.get(2));
					tracks.add(resultAnswer.get(3));
					if (isPlayClick_spearted) {
						ib_playSperated
								.setBackgroundResource(R.drawable.bottom_control_play_separate);
						isPlayClick_spearted = false;
						mVocalityManager.stopTrack();
					}
					mVocalityManager.playMixAndSpliteTrack(1, tracks,
							EarDouble.this);
				}
			}
		});

		ib_playSperated.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press stops the track and restores the idle image.
				if (isPlayClick_spearted) { // playing
					ib_playSperated
							.setBackgroundResource(R.drawable.bottom_control_play_separate);
					isPlayClick_spearted = false;
					mVocalityManager.stopTrack();
				} else { // first come
					ib_playSperated
							.setBackgroundResource(R.drawable.bottom_control_play_stop);
					isPlayClick_spearted = true;
					pHandler = new PlayHandler(getMainLooper());

					// In the size tab, mode 0 of play_double_size plays the two intervals one
					// after the other. In the property tab, mode 0 of playMixAndSpliteTrack plays
					// the two notes.
					if (flagTab == 1) { // 单独播放 distance
						if (isPlayClick_mix) {
							ib_playMixed
									.setBackgroundResource(R.drawable.bottom_control_play_mix);
							isPlayClick_mix = false;
							mVocalityManager.stopTrack();
						}
						mVocalityManager.play_double_size(0, resultAnswer,
								EarDouble.this);
					} else if (flagTab == 2) {
						if (isPlayClick_mix) {
							ib_playMixed
									.setBackgroundResource(R.drawable.bottom_control_play_mix);
							isPlayClick_mix = false;
							mVocalityManager.stopTrack();
						}
						ArrayList<Byte> tracks = new ArrayList<Byte>();
						tracks.add(resultAnswer.get(2));
						tracks.add(resultAnswer.get(3));
						mVocalityManager.playMixAndSpliteTrack(0, tracks,
								EarDouble.this);
					}
				}
			}
		});

		ib_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重置正在进行的一切
				if (isPlayClick_mix) { // playing
					isPlayClick_mix = false;
					ib_playMixed
							.setBackgroundResource(R.drawable.bottom_control_play_mix);
					mVocalityManager.stopTrack();
				}
				if (isPlayClick_spearted) {
					ib_playSperated
							.setBackgroundResource(R.drawable.bottom_control_play_separate);
					isPlayClick_spearted = false;
					mVocalityManager.stopTrack();
				}
				if (isPlayRecordClick) {
					isPlayRecordClick = false;
					mVocalityManager.stopPlay();
				}
				if (isRecordClick) {
					isRecordClick = false;
					mVocalityManager.stopRecord();
				}

				ib_setting.setEnabled(true);
				ib_playMixed.setEnabled(true);
				ib_playSperated.setEnabled(true);
				// A new question is built only for the active tab; only dictation shows a toast
				// about it.
				if (flagTab == 0) {
					ts.showAt("题目已更新");
					toNextQuestion_dictaion();
				} else if (flagTab == 1) {
					toNextQuestion_size();
				} else if (flagTab == 2) {
					toNextQuestion_property();
				}
			}
		});

		ib_tab_dictation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 听辨
				ib_tab_dictation
						.setBackgroundResource(R.drawable.eardouble_tab_dictation2);
				ib_tab_size
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishdegee1);
				ib_tab_property
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty1);
				EarDouble.this.showTabView(0);
			}
		});

		ib_tab_size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_tab_dictation
						.setBackgroundResource(R.drawable.eardouble_tab_dictation1);
				ib_tab_size
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishdegee2);
				ib_tab_property
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty1);
				EarDouble.this.showTabView(1);
			}
		});

		ib_tab_property.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_tab_dictation
						.setBackgroundResource(R.drawable.eardouble_tab_dictation1);
				ib_tab_size
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishdegee1);
				ib_tab_property
						.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty2);
				EarDouble.this.showTabView(2);
			}
		});

	}

	public void showTabView(int tabid) {
		// Reselecting the shown tab returns early, so it neither builds a new question nor stops
		// playback.
		if (flipperlayoutpanel.getDisplayedChild() == tabid) {
			return;
		}
		flipperlayoutpanel.setDisplayedChild(tabid);
		ts.closed();

		switch (tabid) {
		case 0:
			// 听辨
			flipperlayoutpanel
					.setBackgroundResource(R.drawable.general_mid_bg_pink);
			// Restores the dictation question count, since the count is kept in dictation_amount
			// while other tabs are in use.
			mQuestion.setCount(dictation_amount);

			ib_setting.setEnabled(true);
			ib_result.setEnabled(true);

			ib_playSperated.setEnabled(false);
			ib_submit.setEnabled(true);
			ib_clear.setEnabled(true);

			// The tag holds an R.id integer. It is turned into text and parsed back to find the
			// container to show or hide.
			findViewById(Integer.parseInt(ib_setting.getTag().toString()))
					.setVisibility(View.VISIBLE);
			findViewById(Integer.parseInt(ib_result.getTag().toString()))
					.setVisibility(View.VISIBLE);
			findViewById(Integer.parseInt(ib_playSperated.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_submit.getTag().toString()))
					.setVisibility(View.VISIBLE);
			findViewById(Integer.parseInt(ib_clear.getTag().toString()))
					.setVisibility(View.VISIBLE);

			// flagTab is set before the question is built, and before resettingParams picks idle
			// images, which depends on it.
			flagTab = 0;
			toNextQuestion_dictaion();
			break;

		case 1:
			// 音程大小
			flipperlayoutpanel
					.setBackgroundResource(R.drawable.general_mid_bg_yellow);
			ib_setting.setEnabled(false);
			ib_result.setEnabled(false);

			ib_playSperated.setEnabled(true);
			ib_submit.setEnabled(false);
			ib_clear.setEnabled(false);

			findViewById(Integer.parseInt(ib_setting.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_result.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_playSperated.getTag().toString()))
					.setVisibility(View.VISIBLE);
			findViewById(Integer.parseInt(ib_submit.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_clear.getTag().toString())).setVisibility(View.GONE);

			flagTab = 1;
			toNextQuestion_size();
			break;

		case 2:
			// 音程性质
			flipperlayoutpanel
					.setBackgroundResource(R.drawable.general_mid_bg_cyan);
			ib_setting.setEnabled(false);
			ib_result.setEnabled(false);

			ib_playSperated.setEnabled(true);
			ib_submit.setEnabled(false);
			ib_clear.setEnabled(false);

			findViewById(Integer.parseInt(ib_setting.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_result.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_playSperated.getTag().toString()))
					.setVisibility(View.VISIBLE);
			findViewById(Integer.parseInt(ib_submit.getTag().toString()))
					.setVisibility(View.GONE);
			findViewById(Integer.parseInt(ib_clear.getTag().toString())).setVisibility(View.GONE);

			flagTab = 2;
			toNextQuestion_property();
			break;
		default:
			break;
		}

		// Runs after every tab switch, so playback from the previous tab is stopped and all play
		// states start cleared.
		resettingParams();
	}

	public void resettingParams() {

		// The idle mix image is the audio icon in dictation and the play-mix icon in the other
		// tabs.
		if (flagTab == 0)
			ib_playMixed.setBackgroundResource(R.drawable.bottom_control_audio);
		else
			ib_playMixed
					.setBackgroundResource(R.drawable.bottom_control_play_mix);
		ib_playSperated
				.setBackgroundResource(R.drawable.bottom_control_play_separate);

		// Stops only the kinds of audio whose flags are set, then clears all four flags below.
		if (isPlayClick_mix || isPlayClick_spearted) {
			mVocalityManager.stopTrack();
		}
		if (isPlayRecordClick)
			mVocalityManager.stopPlay();
		if (isRecordClick)
			mVocalityManager.stopRecord();

		ib_playMixed.setEnabled(true);
		ib_playSperated.setEnabled(true);

		isPlayClick_mix = false;
		isPlayClick_spearted = false;
		isPlayRecordClick = false;
		isRecordClick = false;
	}

	@Override
	protected void onDestroy() {
		// The timer thread is interrupted and any audio still flagged as running is stopped, so
		// neither outlives the screen.
		super.onDestroy();
		stopTimer();
		ts.closed();
		if (isPlayClick_mix || isPlayClick_spearted) {
			mVocalityManager.stopTrack();
		}
		if (isPlayRecordClick) {
			mVocalityManager.stopPlay();
		}
		if (isRecordClick) {
			mVocalityManager.stopRecord();
		}
	}

	/**
	 * Timer thread
	 */
	private Thread timerThread;
	TimerHandler mHandler;

	public void startTimer() {
		// The handler is created on the main looper before the thread starts, so the thread only
		// posts counts and never touches views.
		mHandler = new TimerHandler(getMainLooper());
		timerThread = new Thread() {
			public void run() {
				int count = 0;
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						System.out.println("中断");
						break;
					}
					// Catches an interrupt that arrives after sleep returned. Thread.interrupted()
					// also clears the flag.
					if (Thread.interrupted()) {
						System.out.println("中断2");
						break;
					}

					count++;
					// Message what 0 carries the elapsed seconds as a boxed Integer in obj.
					Message msg = mHandler.obtainMessage(0, count);
					mHandler.sendMessage(msg);
				}
			}
		};

		timerThread.start();
	}

	/**
	 * Interrupting ends the loop at the next sleep or check, and timerThread is cleared so a stopped
	 * thread is not interrupted again.
	 */
	public void stopTimer() {
		if (timerThread != null)
			timerThread.interrupt();
		timerThread = null;
	}

	/**
	 * Formats elapsed seconds as mm:ss. For example, 125 gives m = 2 and s = 5, so "02:05".
	 * Minutes are not capped, so 6000 gives "100:00".
	 */
	class TimerHandler extends Handler {
		private int index;
		private String second;
		private String minute;
		private int m, s;

		public TimerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// timer
			case 0:
				index = (Integer) msg.obj;
				m = index / 60;
				s = index % 60;
				if (s < 10)
					second = "0" + s;
				else
					second = "" + s;
				if (m < 10)
					minute = "0" + m;
				else
					minute = "" + m;
				tvTimer.setText(minute + ":" + second);
				break;
			}
		}
	}

	/**
	 * Message codes: 0 moves the stave indicator to arg1; 1 ends dictation mixed playback by
	 * restoring the audio image and unlocking the stave; 2 restores the separate image; 3
	 * re-enables both play buttons; 4 restores the size tab's mix image.
	 */
	class PlayHandler extends Handler {
		public PlayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mView.updateIndicator(msg.arg1);
				break;
			case 1:
				// Stop the intervele
				ib_playMixed
						.setBackgroundResource(R.drawable.bottom_control_audio);
				mView.setViewLocked(false);
				break;
			case 2:
				ib_playSperated
						.setBackgroundResource(R.drawable.bottom_control_play_separate);
				break;
			case 3:
				// Stop the record and playing
				ib_playMixed.setEnabled(true);
				ib_playSperated.setEnabled(true);
				break;
			case 4:
				ib_playMixed
						.setBackgroundResource(R.drawable.bottom_control_play_mix);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaced by a new PlayHandler each time a play button starts playback.
	 */
	private PlayHandler pHandler;

	/**
	 * 停止播放
	 */
	public void changeStatus_playMixed_dictation() {
		// The flag is cleared right away, while the view change is posted so it runs on the main
		// looper.
		isPlayClick_mix = false;
		Message msg = pHandler.obtainMessage(1);
		pHandler.sendMessage(msg);
	}

	/**
	 * Same as the dictation variant, but message 4 restores the play-mix image and leaves the
	 * stave lock alone.
	 */
	public void changeStatus_playMixed_size() {
		isPlayClick_mix = false;
		Message msg = pHandler.obtainMessage(4);
		pHandler.sendMessage(msg);
	}

	public void changeStatus_playSpearted() {
		isPlayClick_spearted = false;
		Message msg = pHandler.obtainMessage(2);
		pHandler.sendMessage(msg);
	}

	/**
	 * Clears the record-playback flag and posts message 3, which re-enables both play buttons.
	 */
	public void changeStatus_playRecord() {
		isPlayRecordClick = false;
		Message msg = pHandler.obtainMessage(3);
		pHandler.sendMessage(msg);
	}

	public void updateIndicator(int index) {
		System.out.println("updateindicator:" + index);
		// The note index travels in arg1; arg2 is -1 and obj is null.
		Message msg = pHandler.obtainMessage(0, index, -1, null);
		pHandler.sendMessage(msg);
	}

	public void settingCallback() {
		// A new dictation question is built before firstCreate is cleared. The count chosen in the
		// dialog is then saved for later tab switches.
		toNextQuestion_dictaion();
		firstCreate = false;
		dictation_amount = mQuestion.getCount();
	}

}

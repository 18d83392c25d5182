/*
 * Runs a chord ear-training screen with three exercises in a ViewFlipper: dictation, where piano
 * key presses are drawn as notes on a stave; property, where the user picks which of four named
 * chords was played; and connection, where the user picks one of 2, 3 or 4 progression images.
 * RandomQuestion builds each question, StaveView draws notes and builds the reference and option
 * bitmaps, and VocalityManager plays the audio. flagTab, resultAnswer and the isPlay* flags are
 * shared by the tab switcher, the bottom-bar click handlers and the three toNextQuestion_*
 * methods. Playback callbacks (changeStatus_* and updateIndicator) reach the views through
 * PlayHandler on the main looper. The first dictation question is only generated after the
 * keyboard's first layout pass.
 */
package com.ixranor.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.zenrorel.customview.StaveView;
import com.zenrorel.dialog.EarChordAnalysisConnSettingDialog;
import com.zenrorel.dialog.EarChordAnalysisPropertySettingDialog;
import com.zenrorel.dialog.EarChordDictationSettingDialog;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.ConnModel;
import com.zenrorel.model.PianoKey;

import java.util.ArrayList;
import java.util.Random;

public class EarChord extends BaseActivity {

    /**
     * Background ticker created by startTimer; onDestroy interrupts it and drops the reference.
     */
    private Thread timerThread;

    /**
     * Receives tick messages from timerThread on the main looper; the timer thread sets it to null
     * when it sees its own interruption.
     */
    TimerHandler mHandler;
    /**
     * Recreated on the main looper every time mixed or separate playback starts; the
     * changeStatus_* and updateIndicator methods post through it, so it must exist before they are
     * called.
     */
    private PlayHandler pHandler;

    /**
     * Closed on every tab switch and in onDestroy so a toast never outlives the exercise it was
     * shown for.
     */
    private ToastShow ts;

    /**
     * Single question generator shared by all three tabs, so each toNextQuestion_* method sets the
     * count or mode it needs before asking for a new question.
     */
    private RandomQuestion mQuestion;

    /**
     * Plays short sounds by index: 0 for the reference tone, 3 after a correct answer, 4 after a
     * wrong one, and keyID + flagID for piano keys.
     */
    private PianoKeySound mPianoKeySound;

    private VocalityManager mVocalityManager;

    /**
     * Stave panel: draws the notes the user enters, shows answers, and paints the reference and
     * option bitmaps for the property and connection tabs.
     */
    private StaveView mView;

    /**
     * Child index equals the tab id: 0 dictation, 1 property, 2, 3 and 4 the connection layouts
     * with that many choices.
     */
    private ViewFlipper flipperlayoutpanel;

    /**
     * bitmap_tab2 and bitmap_tab3 are the answer reference images built when a property or
     * connection question is created and shown only after the user answers.
     */
    private Bitmap bitmap_tab2, bitmap_tab3;

    /* 2T3选项和参考结果的颜色 */
    private int COLOR_RIGHT, COLOR_ERROR, COLOR_NORMAL;

    /**
     * Timer label plus the titles and reference-image holders for the property tab and each of the
     * three connection layouts.
     */
    private TextView tv_timer, tv_property_RefImage, tv_property_title,
            tv_conn_2c1_title, tv_conn_2c1_refImage, tv_conn_3c1_title,
            tv_conn_3c1_refImage, tv_conn_4c1_title, tv_conn_4c1_refImage;

    /**
     * tv_tab2_option is not a fixed view: it points at whichever of A to D holds the correct chord
     * for the current property question.
     */
    private TextView tv_tab2_optionA, tv_tab2_optionB, tv_tab2_optionC, tv_tab2_optionD, tv_tab2_option;

    /**
     * tv_tab3_option likewise points at the correct option view in whichever connection layout is
     * active; the *optionA..D views show images as backgrounds.
     */
    private TextView tv_tab3_option, tv_tab3_2optionA, tv_tab3_2optionB, tv_tab3_3optionA, tv_tab3_3optionB, tv_tab3_3optionC, tv_tab3_4optionA, tv_tab3_4optionB, tv_tab3_4optionC, tv_tab3_4optionD;

    /**
     * Tab buttons; registerListener swaps each between its selected and unselected background when
     * any tab is clicked.
     */
    private ImageButton ib_tab_dictation, ib_tab_property, ib_tab_conn;

    /**
     * Only enabled on the dictation tab, where there is entered input to clear.
     */
    public ImageButton ib_clear;

    /**
     * Each of these gets, as its tag, the id of the rect layout that wraps it, so showTabView can
     * hide or show the whole wrapper.
     */
    private ImageButton ib_back, ib_play_mixed, ib_play_sperated, ib_setting,
            ib_reftone, ib_result, ib_next;

    /**
     * Enabled on entering the dictation tab and for each new dictation question; disabled by the
     * result button and on other tabs.
     */
    public ImageButton ib_submit;

    /**
     * Piano keyboard used for dictation input; its responses are switched off on the property and
     * connection tabs.
     */
    public PianoKeyboardPanel keyboard;

    /**
     * Base text size 24 scaled by the vertical screen ratio, e.g. ratio 1.5 gives 36.
     * TextView.setTextSize reads it in sp, Paint.setTextSize in pixels.
     */
    private final float fs24 = 24 * Constant.ratio_y;

    /**
     * True while mixed playback started by ib_play_mixed is running on a non-property tab; cleared
     * by the stop click, next, setting, result, submit and changeStatus_playMixed.
     */
    boolean isPlayClick_mix = false;

    /**
     * True while separate playback started by ib_play_sperated is running; cleared by its second
     * click, next, setting or changeStatus_playSpearted.
     */
    private boolean isPlayClick_spearted = false;

    /**
     * When true, a tab switch, the next button or onDestroy stops recording or record playback
     * before the flags are cleared.
     */
    private boolean isRecordClick = false, isPlayRecordClick = false;

    /* Tabhost 的控制参数 */
    private boolean isInit2 = true, isInit3 = true;

    /* 各个设置对话框 是否打开 */
    public boolean isDialogOpen_dictation = false, isDialogOpen_property = false,
            isDialogOpen_conn = false;

    /**
     * Public flag that outside code sets through setRollback; toNextQuestion_dictation reads it
     * right after designChordProblem.
     */
    private boolean rollback;

    /**
     * Current exercise: 0 dictation, 1 property, 2 to 4 connection with that many choices. It
     * drives which question generator, dialog and play behaviour the bottom buttons use.
     */
    int flagTab = 0;

    /* 和弦听辨 第一题的标志位 */
    public boolean firstCreate_conn, firstCreate_dictiation, firstCreate_property;

    /* 题目参数 */

    /* 和弦合成的前提条件 */
    private ArrayList<String> chordList;

    /**
     * Replaced by every toNextQuestion_* call with the generator's current answer list; the mixed
     * play button plays it on the dictation and connection tabs.
     */
    private ArrayList<ChordModel> resultAnswer;// 和弦的标准答案

    /**
     * One entry per displayed connection option, in the same order as choiceImageList.
     */
    private ArrayList<ConnModel> connAnswer;// 和弦连接的选项

    /**
     * Option images in option order, so index 0 is A, 1 is B, and so on; the
     * showResult_ChordConn_* methods index it directly by option id.
     */
    private ArrayList<Bitmap> choiceImageList; // 和弦连接的选项图片

    /**
     * Chords per dictation question, passed to the generator's setCount each time; public so a
     * settings dialog can change it.
     */
    public int dictationCount = 1;

    /**
     * Four-slot buffers reused for every property question; only as many slots as the chord has
     * are overwritten, so shorter chords leave earlier values in the rest.
     */
    private byte[] flags;

    private byte[] temps;

    /**
     * Index 0 to 3 of the correct property option, compared with the clicked option id.
     */
    private int tab2_option;// 和弦性质的标准选项

    /**
     * Index of the correct connection option as returned by designChord_conn.
     */
    private int tab3_conn_option;// 和弦连接的标准选项

    /**
     * Correct chord of the current property question; both play buttons read its results, so it is
     * null until the first property question is built.
     */
    private ChordModel standardChord = null;// 和弦性质的标准和弦

    /**
     * 和弦连接练习的方式,可选值2,3,4 默认为2选1
     */
    public int cur_choiceMode = 2;

    /**
     * Stops the timer thread and any audio still marked active, so nothing keeps playing or
     * posting after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // interrupt() wakes the thread from Thread.sleep with InterruptedException, which ends its
        // loop.
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        // ts is only assigned in onCreate, so onDestroy relies on onCreate having completed.
        ts.closed();
        // Both play modes share stopTrack, so one call covers either flag.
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

    public PianoKeyboardPanel getKeyboard() {
        return keyboard;
    }

    public StaveView getmView() {
        return mView;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    /**
     * Order matters: initComponent looks up the views that registerListener, the keyboard listener
     * and mView.loadConnBitmap then use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ear_chord);

        // Colors for the property options: right, wrong and the neutral color restored for each
        // new question.
        COLOR_RIGHT = getResources().getColor(R.color.color_option_right);
        COLOR_ERROR = getResources().getColor(R.color.color_option_error);
        COLOR_NORMAL = getResources().getColor(R.color.color_option_normal);
        chordList = new ArrayList<String>();
        chordList.add("大三和弦");
        chordList.add("大六和弦");
        chordList.add("大四六和弦");
        chordList.add("小三和弦");

        // All three first-question markers start true for a fresh screen.
        firstCreate_conn = true;
        firstCreate_dictiation = true;
        firstCreate_property = true;

        initComponent();
        registerListener();
        // The singletons are fetched after listeners are registered but before any click can reach
        // them, since clicks only arrive after onCreate returns.
        mVocalityManager = VocalityManager.getInstance(this);
        mQuestion = RandomQuestion.getInstance(this);
        mPianoKeySound = PianoKeySound.getManager(this);
        ts = ToastShow.getInstance(this);

        keyboard = (PianoKeyboardPanel) findViewById(R.id.earchord_musickeyboard);
        keyboard
                .setXPianoKeyboardListen(new PianoKeyboardPanel.onPianoKeyboardListen() {
                    public void onStartTrackingPianoKB() {
                    }

                    // Draws the touched key on the stave. flag 0 passes the key id unchanged; any
                    // other flag passes keyid - 1, e.g. key 5 with flag 1 is drawn as 4 with flag
                    // 1.
                    public void onPianoKeyTouch(int flag, PianoKey pianoKey) {
                        /**
                         * 当使用默认八度类型，定位8度音域；半音的绘制默认降半度,与其以降处理，不如以加处理。
                         * 因为有左定位闭区间，右定位为开区间的条件限定
                         */
                        if (flag == 0) {
                            mView.drawNote(flag, pianoKey.getKeyid(), 0, 3);
                        } else {
                            mView.drawNote(flag, pianoKey.getKeyid() - 1, 0, 3);
                        }
                    }
                });
        // The first dictation question needs the keyboard attached to the stave and relocated, so
        // it waits for the global layout pass, when the keyboard has its measured size.
        ViewTreeObserver observer = keyboard.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mView.setKeyboardPanel(keyboard);
                // 初始化和弦听辨部分需要的参数
                mQuestion.InitParams_chord_dictation();
                toNextQuestion_dictation();
                // Removing the listener keeps this one-shot; otherwise every later layout pass
                // would generate a fresh dictation question.
                keyboard.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
            }
        });

        // Done once here, before any connection question asks the stave to paint option bitmaps.
        mView.loadConnBitmap();
        // Non-null empty list so the option lookups have a list before the first connection
        // question fills it.
        choiceImageList = new ArrayList<Bitmap>();

        // Connection options show their content as background images, so any text from the layout
        // is cleared.
        tv_tab3_2optionA.setText("");
        tv_tab3_2optionB.setText("");
        tv_tab3_3optionA.setText("");
        tv_tab3_3optionB.setText("");
        tv_tab3_3optionC.setText("");
        tv_tab3_4optionA.setText("");
        tv_tab3_4optionB.setText("");
        tv_tab3_4optionC.setText("");
        tv_tab3_4optionD.setText("");
    }

    /**
     * The thread sleeps Constant.FPS milliseconds, then posts what=1 carrying mView.getIndex();
     * TimerHandler turns that number into mm:ss on the main thread.
     */
    public void startTimer() {
        mHandler = new TimerHandler(getMainLooper());
        timerThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        // Checked at the top of each pass so an interrupt that arrives outside
                        // sleep also stops the loop.
                        if (Thread.currentThread().isInterrupted()) {
                            mHandler = null;
                            break;
                        }
                        Thread.sleep(Constant.FPS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // mView.getIndex() is read on the timer thread; TimerHandler casts the object
                    // back to Integer.
                    mHandler.sendMessage(mHandler.obtainMessage(1, mView
                            .getIndex()));
                }
            }
        };
        timerThread.start();
    }

    /**
     * Finds every view, sizes the first tab button's margin, tags the bottom buttons with their
     * wrapper ids, and builds each tab's option views.
     */
    private void initComponent() {
        ib_tab_dictation = (ImageButton) findViewById(R.id.earchord_ib_dictation);
        // Left margin is 90 scaled by the horizontal ratio, e.g. ratio 1.5 gives 135 pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib_tab_dictation.getLayoutParams();
        lp.leftMargin = (int) (90f * Constant.ratio_x);
        ib_tab_dictation.setLayoutParams(lp);
        ib_tab_property = (ImageButton) findViewById(R.id.earchord_ib_property);
        ib_tab_conn = (ImageButton) findViewById(R.id.earchord_ib_conn);
        tv_timer = (TextView) findViewById(R.id.earchord_timer);
        // Timer text size is applied 100 ms later on the main looper; setTextSize(float) treats
        // fs24 as sp.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tv_timer.setTextSize(fs24);
            }
        }, 100);
        ib_back = (ImageButton) findViewById(R.id.earchord_back);
        ib_reftone = (ImageButton) findViewById(R.id.earchord_reftone);
        // The tag holds a layout id, not a view; showTabView casts it back with (Integer) getTag()
        // and calls findViewById on it, so each tag must stay an Integer.
        ib_reftone.setTag(R.id.rect_layout1);
        ib_result = (ImageButton) findViewById(R.id.earchord_result);
        ib_result.setTag(R.id.rect_layout2);
        ib_setting = (ImageButton) findViewById(R.id.earchord_setting);
        ib_setting.setTag(R.id.rect_layout3);
        ib_play_mixed = (ImageButton) findViewById(R.id.earchord_play_mixed);
        ib_play_mixed.setTag(R.id.rect_layout4);
        ib_play_sperated = (ImageButton) findViewById(R.id.earchord_play_sperated);
        ib_play_sperated.setTag(R.id.rect_layout5);
        // Hidden at start because the dictation tab is shown first and has no separate-play
        // button.
        findViewById(R.id.rect_layout5).setVisibility(View.GONE);
        ib_next = (ImageButton) findViewById(R.id.earchord_next);
        ib_next.setTag(R.id.rect_layout6);
        ib_clear = (ImageButton) findViewById(R.id.earchord_clear);
        ib_clear.setTag(R.id.rect_layout7);
        ib_submit = (ImageButton) findViewById(R.id.earchord_submit);
        ib_submit.setTag(R.id.rect_layout8);
        flipperlayoutpanel = (ViewFlipper) findViewById(R.id.earchord_tabpanel);
        // Left-in and left-out animations play whenever showTabView changes the displayed child.
        flipperlayoutpanel.setInAnimation(this, R.anim.left_in_adscroll);
        flipperlayoutpanel.setOutAnimation(this, R.anim.left_out_adscroll);

        mView = (StaveView) findViewById(R.id.earchord_panel_musicscore);

        // Each init* method finds its tab's views and wires their click listeners; initOneTab only
        // allocates the property buffers.
        initOneTab();
        initTwoTab();
        initThreeTab_2choice();
        initThreeTab_3choice();
        initThreeTab_4choice();
    }

    /**
     * Four-byte buffers filled by toNextQuestion_property from the correct chord; a chord with
     * more than four flags or temps would throw ArrayIndexOutOfBoundsException.
     */
    private void initOneTab() {
        flags = new byte[4];
        temps = new byte[4];
    }

    /**
     * Finds the property title, reference holder and four option views, then wires each option to
     * showResult_ChordProperty with its index.
     */
    private void initTwoTab() {
        tv_property_title = (TextView) findViewById(R.id.earchord_panel_musicalproperty_title);
        tv_property_RefImage = (TextView) findViewById(R.id.earchord_property_refResult);
        tv_tab2_optionA = (TextView) findViewById(R.id.earchord_tab2_choice_A);
        tv_tab2_optionB = (TextView) findViewById(R.id.earchord_tab2_choice_B);
        tv_tab2_optionC = (TextView) findViewById(R.id.earchord_tab2_choice_C);
        tv_tab2_optionD = (TextView) findViewById(R.id.earchord_tab2_choice_D);

        // Text sizes are set through each view's Paint in pixels 300 ms after setup.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tv_property_title.getPaint().setTextSize(fs24);
                tv_tab2_optionA.getPaint().setTextSize(fs24);
                tv_tab2_optionB.getPaint().setTextSize(fs24);
                tv_tab2_optionC.getPaint().setTextSize(fs24);
                tv_tab2_optionD.getPaint().setTextSize(fs24);
            }
        }, 300);

        // Option ids 0 to 3 match the values toNextQuestion_property stores in tab2_option.
        tv_tab2_optionA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordProperty(tv_tab2_optionA, 0);
            }
        });

        tv_tab2_optionB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordProperty(tv_tab2_optionB, 1);
            }
        });
        tv_tab2_optionC.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordProperty(tv_tab2_optionC, 2);
            }
        });

        tv_tab2_optionD.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordProperty(tv_tab2_optionD, 3);
            }
        });
    }

    /**
     * Grades one property answer: sound 3 and COLOR_RIGHT on a match, otherwise sound 4,
     * COLOR_ERROR on the tapped view and COLOR_RIGHT on the correct one. E.g. correct C (2),
     * tapped A (0): A is colored as wrong, C as right. All four options are then locked until the
     * next question.
     */
    public void showResult_ChordProperty(TextView tv, int optionID) {
        if (tab2_option == optionID) {
            mPianoKeySound.playsound(3);
            tv.setTextColor(COLOR_RIGHT);
        } else {
            mPianoKeySound.playsound(4);
            tv.setTextColor(COLOR_ERROR);
            tv_tab2_option.setTextColor(COLOR_RIGHT);
        }
        // Needs bitmap_tab2 from toNextQuestion_property; the reference holder is sized to the
        // bitmap before it becomes visible.
        tv_property_RefImage.setWidth(bitmap_tab2.getWidth());
        tv_property_RefImage.setHeight(bitmap_tab2.getHeight());
        tv_property_RefImage.setBackgroundDrawable(new BitmapDrawable(
                bitmap_tab2));
        tv_property_RefImage.setVisibility(View.VISIBLE);
        // Disabling clicks makes each question answerable once; toNextQuestion_property re-enables
        // them.
        tv_tab2_optionA.setClickable(false);
        tv_tab2_optionB.setClickable(false);
        tv_tab2_optionC.setClickable(false);
        tv_tab2_optionD.setClickable(false);
    }

    /* 初始化2选1的数据 */
    private void initThreeTab_2choice() {
        // Finds the two-choice title, reference holder and options A and B, and routes their
        // clicks to showResult_ChordConn_2choice with ids 0 and 1.
        tv_conn_2c1_title = (TextView) findViewById(R.id.earchord_panel_musicalconn_2choice_title);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tv_conn_2c1_title.getPaint().setTextSize(fs24);
            }
        }, 300);
        tv_conn_2c1_refImage = (TextView) findViewById(R.id.earchord_conn_2c1_refResult);
        tv_tab3_2optionA = (TextView) findViewById(R.id.earchord_tab3_2choice_A);
        tv_tab3_2optionB = (TextView) findViewById(R.id.earchord_tab3_2choice_B);

        // Ids 0 and 1 match the correct index stored in tab3_conn_option and the positions in
        // choiceImageList.
        tv_tab3_2optionA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_2choice(tv_tab3_2optionA, 0);
            }
        });
        tv_tab3_2optionB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_2choice(tv_tab3_2optionB, 1);
            }
        });

    }

    /*
     * optionID--->0为A 1为B
     */
    public void showResult_ChordConn_2choice(TextView tv, int optionID) {

        /* 将所有的背景还原成白色 */
        tv.setBackgroundColor(Color.WHITE);
        // Both the tapped view and the correct view are reset to white, then repainted from
        // choiceImageList with a green or red mark from mView.showBitmap.
        tv_tab3_option.setBackgroundColor(Color.WHITE);

        Bitmap markedBitmap;
        // Correct tap: sound 3 and only the tapped image is marked green.
        if (tab3_conn_option == optionID) {
            mPianoKeySound.playsound(3);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));
        } else {
            mPianoKeySound.playsound(4);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            markedBitmap = mView.showBitmap(choiceBitmap, Color.RED);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));

            // Wrong tap also marks the correct option green, e.g. correct B (1), tapped A (0): A
            // shows red, B shows green.
            choiceBitmap = choiceImageList.get(tab3_conn_option);
            markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv_tab3_option.setBackgroundDrawable(new BitmapDrawable(markedBitmap));

        }

        // The reference image built for this question is shown in the two-choice holder at its own
        // size.
        tv_conn_2c1_refImage.setWidth(bitmap_tab3.getWidth());
        tv_conn_2c1_refImage.setHeight(bitmap_tab3.getHeight());
        tv_conn_2c1_refImage.setBackgroundDrawable(new BitmapDrawable(
                bitmap_tab3));
        // Locks both options until toNextQuestion_conn makes them clickable again.
        tv_tab3_2optionA.setClickable(false);
        tv_tab3_2optionB.setClickable(false);
    }

    /* 初始化3选1的数据 */
    private void initThreeTab_3choice() {
        // Same wiring as the two-choice layout, for options A to C with ids 0 to 2.
        tv_conn_3c1_title = (TextView) findViewById(R.id.earchord_panel_musicalconn_3choice_title);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tv_conn_3c1_title.getPaint().setTextSize(fs24);
            }
        }, 300);
        tv_conn_3c1_refImage = (TextView) findViewById(R.id.earchord_conn_3c1_refResult);
        tv_tab3_3optionA = (TextView) findViewById(R.id.earchord_tab3_3choice_A);
        tv_tab3_3optionB = (TextView) findViewById(R.id.earchord_tab3_3choice_B);
        tv_tab3_3optionC = (TextView) findViewById(R.id.earchord_tab3_3choice_C);

        // Ids 0 to 2 index choiceImageList and are compared with tab3_conn_option.
        tv_tab3_3optionA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_3choice(tv_tab3_3optionA, 0);
            }
        });
        tv_tab3_3optionB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_3choice(tv_tab3_3optionB, 1);
            }
        });
        tv_tab3_3optionC.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_3choice(tv_tab3_3optionC, 2);
            }
        });

    }

    /*
     * optionID--->0为A 1为B 2为C
     */
    public void showResult_ChordConn_3choice(TextView tv, int optionID) {
        /* 将所有的背景还原成白色 */
        tv.setBackgroundColor(Color.WHITE);
        // Same grading as the two-choice version, with three options; e.g. correct C (2), tapped B
        // (1): B red, C green, sound 4.
        tv_tab3_option.setBackgroundColor(Color.WHITE);

        if (tab3_conn_option == optionID) {
            mPianoKeySound.playsound(3);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            Bitmap markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));
        } else {
            mPianoKeySound.playsound(4);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            Bitmap markedBitmap = mView.showBitmap(choiceBitmap, Color.RED);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));

            choiceBitmap = choiceImageList.get(tab3_conn_option);
            markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv_tab3_option.setBackgroundDrawable(new BitmapDrawable(markedBitmap));

        }

        // Shows the question's reference image in the three-choice holder, then locks all three
        // options.
        tv_conn_3c1_refImage.setWidth(bitmap_tab3.getWidth());
        tv_conn_3c1_refImage.setHeight(bitmap_tab3.getHeight());
        tv_conn_3c1_refImage.setBackgroundDrawable(new BitmapDrawable(
                bitmap_tab3));
        tv_tab3_3optionA.setClickable(false);
        tv_tab3_3optionB.setClickable(false);
        tv_tab3_3optionC.setClickable(false);
    }

    /* 初始化4选1的数据 */
    private void initThreeTab_4choice() {
        // Same wiring for the four-choice layout, ids 0 to 3 for A to D.
        tv_conn_4c1_title = (TextView) findViewById(R.id.earchord_panel_musicalconn_4choice_title);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tv_conn_4c1_title.getPaint().setTextSize(fs24);
            }
        }, 300);
        tv_conn_4c1_refImage = (TextView) findViewById(R.id.earchord_conn_4c1_refResult);
        tv_tab3_4optionA = (TextView) findViewById(R.id.earchord_tab3_4choice_A);
        tv_tab3_4optionB = (TextView) findViewById(R.id.earchord_tab3_4choice_B);
        tv_tab3_4optionC = (TextView) findViewById(R.id.earchord_tab3_4choice_C);
        tv_tab3_4optionD = (TextView) findViewById(R.id.earchord_tab3_4choice_D);

        // Ids 0 to 3 index choiceImageList and are compared with tab3_conn_option.
        tv_tab3_4optionA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_4choice(tv_tab3_4optionA, 0);
            }
        });
        tv_tab3_4optionB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_4choice(tv_tab3_4optionB, 1);
            }
        });
        tv_tab3_4optionC.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_4choice(tv_tab3_4optionC, 2);
            }
        });
        tv_tab3_4optionD.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showResult_ChordConn_4choice(tv_tab3_4optionD, 3);
            }
        });
    }

    /*
     * optionID--->0为A 1为B 2为C 3为D
     */
    public void showResult_ChordConn_4choice(TextView tv, int optionID) {

        /* 将所有的背景还原成白色 */
        tv.setBackgroundColor(Color.WHITE);
        // Same grading for four options; the tapped and correct views are reset to white before
        // being repainted.
        tv_tab3_option.setBackgroundColor(Color.WHITE);

        if (tab3_conn_option == optionID) {
            mPianoKeySound.playsound(3);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            Bitmap markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));
        } else {
            mPianoKeySound.playsound(4);
            Bitmap choiceBitmap = choiceImageList.get(optionID);
            Bitmap markedBitmap = mView.showBitmap(choiceBitmap, Color.RED);
            tv.setBackgroundDrawable(new BitmapDrawable(markedBitmap));

            choiceBitmap = choiceImageList.get(tab3_conn_option);
            markedBitmap = mView.showBitmap(choiceBitmap, Color.GREEN);
            tv_tab3_option.setBackgroundDrawable(new BitmapDrawable(markedBitmap));
        }

        // Reference image goes into the four-choice holder and all four options are locked until
        // the next question.
        tv_conn_4c1_refImage.setWidth(bitmap_tab3.getWidth());
        tv_conn_4c1_refImage.setHeight(bitmap_tab3.getHeight());
        tv_conn_4c1_refImage.setBackgroundDrawable(new BitmapDrawable(
                bitmap_tab3));
        tv_tab3_4optionA.setClickable(false);
        tv_tab3_4optionB.setClickable(false);
        tv_tab3_4optionC.setClickable(false);
        tv_tab3_4optionD.setClickable(false);
    }

    /**
     * 和弦听辨的题目产生,将数据全部填入 resultAnswer
     */
    public void toNextQuestion_dictation() {
        // rollback is cleared first so that only a setRollback(true) made during
        // designChordProblem marks this attempt as failed. On failure, the previous answer,
        // keyboard position and view state stay as they were.
        rollback = false;
        // The generator's chord count is reset from dictationCount on every question, so a changed
        // setting takes effect at the next question.
        mQuestion.setCount(dictationCount);
        mQuestion.designChordProblem();
        // On failure only a message is printed; resultAnswer, the keyboard and stave keep the
        // previous question.
        if (rollback) {
            System.out.println("生成题库失败");
        } else {
            resultAnswer = mQuestion.getLib_result();
            // The first chord's getMaxNote() value decides where the keyboard is positioned, so
            // resultAnswer must hold at least one chord.
            byte min = resultAnswer.get(0).getMaxNote();
            keyboard.relocatePianoKeyBoard(min);
            // Re-enables the input that the result button or a previous tab switched off, and
            // unlocks the stave.
            keyboard.setKBRespond(true);
            ib_submit.setEnabled(true);
            ib_clear.setEnabled(true);
            mView.setViewLocked(false);
            mView.showNextQuestionView(3);
        }
    }

    /**
     * 和弦性质区分的题目产生,将数据全部填入resultAnswer
     */
    public void toNextQuestion_property() {
        // The chord-type list is given to the generator only on the first property question.
        if (isInit2) {
            mQuestion.setListMixType(chordList);
            isInit2 = false;
        }
        // The generator is expected to leave at least four chords in lib_result, one per option A
        // to D.
        mQuestion.designChord_property();
        resultAnswer = mQuestion.getLib_result();

        Random rd = new Random();
        standardChord = null;// 标准和弦
        // nextInt(4) yields 0 to 3 and one value picks the correct view, tab2_option and
        // standardChord at once. Because option texts come from lib_result indices 0 to 3, the
        // correct chord's name always lands on the chosen view, e.g. 2 puts element 2 on C.
        int correctIndex = rd.nextInt(4);
        if (correctIndex == 0) {
            tv_tab2_option = tv_tab2_optionA;
            tab2_option = 0;
            standardChord = mQuestion.getLib_result().get(0);
            System.out.println("option A is correct");
        } else if (correctIndex == 1) {
            tv_tab2_option = tv_tab2_optionB;
            tab2_option = 1;
            standardChord = mQuestion.getLib_result().get(1);
            System.out.println("option B is correct");
        } else if (correctIndex == 2) {
            tv_tab2_option = tv_tab2_optionC;
            tab2_option = 2;
            standardChord = mQuestion.getLib_result().get(2);
            System.out.println("option C is correct");
        } else {
            tv_tab2_option = tv_tab2_optionD;
            tab2_option = 3;
            standardChord = mQuestion.getLib_result().get(3);
            System.out.println("option D is correct");
        }
        // Copies the correct chord's flags and temps into the byte buffers that
        // paintReferenceBitmap takes.
        for (int i = 0; i < standardChord.getFlags().size(); i++) {
            flags[i] = standardChord.getFlags().get(i).byteValue();
        }
        for (int i = 0; i < standardChord.getTemps().size(); i++) {
            temps[i] = standardChord.getTemps().get(i).byteValue();
        }
        // The reference bitmap is built now but only shown once the user answers.
        bitmap_tab2 = mView.paintReferenceBitmap(standardChord.getType(), 0, 0,
                flags, temps, null, 120);
        // Hides the previous reference and clears the colors and click locks left by the last
        // answer.
        tv_property_RefImage.setVisibility(View.GONE);
        tv_tab2_optionA.setClickable(true);
        tv_tab2_optionB.setClickable(true);
        tv_tab2_optionC.setClickable(true);
        tv_tab2_optionD.setClickable(true);
        tv_tab2_optionA.setTextColor(COLOR_NORMAL);
        tv_tab2_optionB.setTextColor(COLOR_NORMAL);
        tv_tab2_optionC.setTextColor(COLOR_NORMAL);
        tv_tab2_optionD.setTextColor(COLOR_NORMAL);
        // 填入各选项的和弦名称
        tv_tab2_optionA.setText(mQuestion.getLib_result().get(0).getName()
                .toString());
        tv_tab2_optionB.setText(mQuestion.getLib_result().get(1).getName()
                .toString());
        tv_tab2_optionC.setText(mQuestion.getLib_result().get(2).getName()
                .toString());
        tv_tab2_optionD.setText(mQuestion.getLib_result().get(3).getName()
                .toString());

        // The property tab has no key input, so keyboard responses are turned off.
        keyboard.setKBRespond(false);
    }

    /**
     * 和弦连接题目的产生，将数据全部填入resultAnswer中
     */
    public void toNextQuestion_conn(int choice) {
        // First connection question only: sets the generator's type and connection mode; count is
        // set again below on every call because choice can change.
        if (isInit3) {
            mQuestion.setCount(choice);
            mQuestion.setType(3);
            mQuestion.setConn(3);
            isInit3 = false;
        }
        mQuestion.setCount(choice);
        // designChord_conn returns the index of the correct option within the option list it
        // builds.
        int correctChoice = mQuestion.designChord_conn();
        connAnswer = mQuestion.getChordConnList();// 选项数据
        resultAnswer = mQuestion.getLib_result();// 标准答案

        // Debug output of the options, the correct index and the answer list.
        System.out.println("和弦练连接候选项的集合:" + connAnswer.size());
        for (int i = 0; i < connAnswer.size(); i++) {
            System.out.println(connAnswer.get(i));
        }
        System.out.println("正确答案是选项:" + correctChoice);
        for (int i = 0; i < resultAnswer.size(); i++) {
            System.out.println("resultAnswer(" + i + ")"
                    + resultAnswer.get(i));
        }
        System.out.println("---------------------------------------");
        // choice selects the 2, 3 or 4 option layout; any other value updates no views but still
        // disables the keyboard.
        switch (choice) {
            case 2:
                tv_conn_2c1_refImage.setBackgroundColor(Color.WHITE);
                tv_tab3_2optionA.setClickable(true);
                tv_tab3_2optionB.setClickable(true);

                switch (correctChoice) {
                    case 0:
                        // Every branch paints the same reference bitmap; the last argument grows
                        // with getConn(), e.g. 3 * 75 + 40 = 265 if it returns the 3 set on the
                        // first call.
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        // Records which view and index are correct so the showResult_ChordConn_*
                        // methods can mark them.
                        tv_tab3_option = tv_tab3_2optionA;
                        tab3_conn_option = 0;
                        System.out.println("二选一---A is correct");
                        break;
                    case 1:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_2optionB;
                        tab3_conn_option = 1;
                        System.out.println("二选一---B is correct");
                        break;
                }

                // One option image per connAnswer entry, in option order.
                choiceImageList = mView.paintChordConnChoiceBitmap(connAnswer);

                // All option views are sized from the first image, so the images are treated as
                // equal in size.
                int width = choiceImageList.get(0).getWidth();
                int height = choiceImageList.get(0).getHeight();
                tv_tab3_2optionA.setWidth(width);
                tv_tab3_2optionA.setHeight(height);
                tv_tab3_2optionB.setWidth(width);
                tv_tab3_2optionB.setHeight(height);
                // 将和弦的图片填入
                tv_tab3_2optionA.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(0)));
                tv_tab3_2optionB.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(1)));
                break;
            case 3:

                // Clears the reference holder and unlocks the three options before the new images
                // are set.
                tv_conn_3c1_refImage.setBackgroundColor(Color.WHITE);
                tv_tab3_3optionA.setClickable(true);
                tv_tab3_3optionB.setClickable(true);
                tv_tab3_3optionC.setClickable(true);
                tv_tab3_3optionA.setBackgroundColor(Color.WHITE);
                tv_tab3_3optionB.setBackgroundColor(Color.WHITE);
                tv_tab3_3optionC.setBackgroundColor(Color.WHITE);
                switch (correctChoice) {
                    case 0:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_3optionA;
                        tab3_conn_option = 0;
                        System.out.println("三选一---A is correct");
                        break;
                    case 1:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_3optionB;
                        tab3_conn_option = 1;
                        System.out.println("三选一---B is correct");
                        break;
                    case 2:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_3optionC;
                        tab3_conn_option = 2;
                        System.out.println("三选一---C is correct");
                        break;
                }

                choiceImageList = mView.paintChordConnChoiceBitmap(connAnswer);
                // width and height were declared in case 2 but belong to the whole switch block,
                // so they are only reassigned here.
                width = choiceImageList.get(0).getWidth();
                height = choiceImageList.get(0).getHeight();
                tv_tab3_3optionA.setWidth(width);
                tv_tab3_3optionA.setHeight(height);
                tv_tab3_3optionB.setWidth(width);
                tv_tab3_3optionB.setHeight(height);
                tv_tab3_3optionC.setWidth(width);
                tv_tab3_3optionC.setHeight(height);
                // 将和弦的图片填入
                tv_tab3_3optionA.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(0)));
                tv_tab3_3optionB.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(1)));
                tv_tab3_3optionC.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(2)));
                break;
            case 4:

                // Clears the reference holder and unlocks and whitens all four options before new
                // images are set.
                tv_conn_4c1_refImage.setBackgroundColor(Color.WHITE);
                tv_tab3_4optionA.setClickable(true);
                tv_tab3_4optionB.setClickable(true);
                tv_tab3_4optionC.setClickable(true);
                tv_tab3_4optionD.setClickable(true);
                tv_tab3_4optionA.setBackgroundColor(Color.WHITE);
                tv_tab3_4optionB.setBackgroundColor(Color.WHITE);
                tv_tab3_4optionC.setBackgroundColor(Color.WHITE);
                tv_tab3_4optionD.setBackgroundColor(Color.WHITE);
                switch (correctChoice) {
                    case 0:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_4optionA;
                        tab3_conn_option = 0;
                        System.out.println("四选一---A is correct");
                        break;
                    case 1:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_4optionB;
                        tab3_conn_option = 1;
                        System.out.println("四选一---B is correct");
                        break;
                    case 2:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_4optionC;
                        tab3_conn_option = 2;
                        System.out.println("四选一---C is correct");
                        break;
                    case 3:
                        bitmap_tab3 = mView.paintReferenceBitmap(
                                5, 0, 0, null, null,
                                resultAnswer, mQuestion.getConn()
                                        * 75 + 40);
                        tv_tab3_option = tv_tab3_4optionD;
                        tab3_conn_option = 3;
                        System.out.println("四选一---D is correct");
                        break;
                }
                choiceImageList = mView.paintChordConnChoiceBitmap(connAnswer);

                // As in the other layouts, all four option views take the size of the first image.
                width = choiceImageList.get(0).getWidth();
                height = choiceImageList.get(0).getHeight();
                tv_tab3_4optionA.setWidth(width);
                tv_tab3_4optionA.setHeight(height);
                tv_tab3_4optionB.setWidth(width);
                tv_tab3_4optionB.setHeight(height);
                tv_tab3_4optionC.setWidth(width);
                tv_tab3_4optionC.setHeight(height);
                tv_tab3_4optionD.setWidth(width);
                tv_tab3_4optionD.setHeight(height);
                // 将和弦的图片填入
                tv_tab3_4optionA.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(0)));
                tv_tab3_4optionB.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(1)));
                tv_tab3_4optionC.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(2)));
                tv_tab3_4optionD.setBackgroundDrawable(new BitmapDrawable(
                        choiceImageList.get(3)));
                break;
        }
        // The connection tab takes no key input.
        keyboard.setKBRespond(false);
    }

    /**
     * Switches the flipper to tabid unless it is already shown and force is false; force true
     * regenerates the tab's question even when it is already displayed. A null force throws on
     * unboxing.
     */
    public void showTabView(int tabid, Boolean force) {
        ts.closed();
        if (!force) {
            int index = flipperlayoutpanel.getDisplayedChild();
            if (index == tabid) {
                return;
            }
            flipperlayoutpanel.setDisplayedChild(tabid);
        } else {
            flipperlayoutpanel.setDisplayedChild(tabid);
        }
        // Dictation: clear, submit and result are shown and enabled, separate play is hidden.
        if (tabid == 0) {
            flipperlayoutpanel
                    .setBackgroundResource(R.drawable.general_mid_bg_pink);
            flagTab = 0;
            ib_clear.setEnabled(true);
            ib_submit.setEnabled(true);
            ib_result.setEnabled(true);
            ib_play_sperated.setEnabled(false);
            findViewById((Integer) ib_clear.getTag()).setVisibility(
                    View.VISIBLE);
            findViewById((Integer) ib_submit.getTag()).setVisibility(
                    View.VISIBLE);
            findViewById((Integer) ib_result.getTag()).setVisibility(
                    View.VISIBLE);
            findViewById((Integer) ib_play_sperated.getTag()).setVisibility(
                    View.GONE);
            toNextQuestion_dictation();
        } else if (tabid == 1) {
            flipperlayoutpanel
                    .setBackgroundResource(R.drawable.general_mid_bg_cyan);
            flagTab = 1;
            ib_clear.setEnabled(false);
            ib_submit.setEnabled(false);
            ib_result.setEnabled(false);
            ib_play_sperated.setEnabled(true);
            findViewById((Integer) ib_clear.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_submit.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_result.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_play_sperated.getTag()).setVisibility(
                    View.VISIBLE);
            toNextQuestion_property();
        } else {
            flipperlayoutpanel
                    .setBackgroundResource(R.drawable.general_mid_bg_yellow);
            flagTab = tabid;
            findViewById((Integer) ib_clear.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_submit.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_result.getTag()).setVisibility(View.GONE);
            findViewById((Integer) ib_play_sperated.getTag()).setVisibility(
                    View.GONE);
            ib_clear.setEnabled(false);
            ib_submit.setEnabled(false);
            ib_result.setEnabled(false);
            ib_play_sperated.setEnabled(false);
            toNextQuestion_conn(flagTab);
        }
        // Runs after the new question so playback from the previous tab is stopped and the play
        // icons match the new tab.
        resettingParams();
    }

    /* 每次切换题型后，恢复各种控制参数的默认值 */
    public void resettingParams() {
        // Dictation uses a different mixed-play icon from the other tabs.
        if (flagTab == 0) {
            ib_play_mixed.setBackgroundResource(R.drawable.bottom_control_audio);
        } else {
            ib_play_mixed.setBackgroundResource(R.drawable.bottom_control_play_mix);
        }
        ib_play_sperated.setBackgroundResource(R.drawable.bottom_control_play_separate);
        ib_play_mixed.setEnabled(true);
        ib_play_sperated.setEnabled(true);
        // Audio is stopped before the flags are cleared, since the flags are what tell which stop
        // call applies.
        if (isPlayClick_mix || isPlayClick_spearted)
            mVocalityManager.stopTrack();
        if (isPlayRecordClick) {
            mVocalityManager.stopPlay();
        }
        if (isRecordClick) {
            mVocalityManager.stopRecord();
        }
        isPlayClick_mix = false;
        isPlayClick_spearted = false;
        isPlayRecordClick = false;
        isRecordClick = false;
    }

    /**
     * Wires the tab buttons, navigation, answer checking, settings and both play buttons.
     */
    private void registerListener() {
        ib_tab_dictation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ib_tab_dictation.setBackgroundResource(R.drawable.eardouble_tab_dictation2);
                ib_tab_property.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty1);
                ib_tab_conn.setBackgroundResource(R.drawable.earchord_tab_conn1);
                showTabView(0, false);
            }
        });
        ib_tab_property.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ib_tab_dictation.setBackgroundResource(R.drawable.eardouble_tab_dictation1);
                ib_tab_property.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty2);
                ib_tab_conn.setBackgroundResource(R.drawable.earchord_tab_conn1);
                showTabView(1, false);
            }
        });
        ib_tab_conn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ib_tab_dictation.setBackgroundResource(R.drawable.eardouble_tab_dictation1);
                ib_tab_property.setBackgroundResource(R.drawable.eardouble_tab_distinguishproperty1);
                ib_tab_conn.setBackgroundResource(R.drawable.earchord_tab_conn2);
                // Opens the connection layout chosen by cur_choiceMode, which also becomes
                // flagTab.
                showTabView(cur_choiceMode, false);
            }
        });

        ib_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ib_clear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Removes the notes the user entered on the stave.
                mView.clearInputData();
            }
        });
        ib_reftone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sound 0 is the reference tone.
                mPianoKeySound.playsound(0);
            }
        });
        /* 显示所有题目答案 */
        ib_result.setOnClickListener(new OnClickListener() {
            // Stops mixed playback, reveals the answer and locks input so the shown answer cannot
            // be submitted.
            public void onClick(View v) {
                isPlayClick_mix = false;
                mVocalityManager.stopTrack();
                mView.showResult();
                keyboard.setKBRespond(false);
                ib_submit.setEnabled(false);
                ib_clear.setEnabled(false);
            }
        });

        ib_submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPlayClick_mix = false;
                mVocalityManager.stopTrack();
                // -1 means nothing entered yet and shows a prompt toast; 0 plays the wrong sound
                // 4; 1 plays the right sound 3.
                switch (mView.checkAnswer_earchord(0)) {
                    case -1:
                        ts.showAt("请先作答,再提交");
                        break;
                    case 0:
                        PianoKeySound.getManager(EarChord.this).playsound(4);
                        break;
                    case 1:
                        PianoKeySound.getManager(EarChord.this).playsound(3);
                        break;
                }

            }
        });

        ib_setting.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Stops playback and restores the play icons before a settings dialog opens over
                // the screen.
                if (isPlayClick_mix || isPlayClick_spearted) {
                    isPlayClick_mix = false;
                    isPlayClick_spearted = false;
                    if (flagTab == 0) {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_audio);
                    } else {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_play_mix);
                    }
                    ib_play_sperated
                            .setBackgroundResource(R.drawable.bottom_control_play_separate);
                    mVocalityManager.stopTrack();
                }
                if (isPlayRecordClick) {
                    isPlayRecordClick = false;
                    mVocalityManager.stopPlay();
                }
                // Opens the dialog for the current exercise; all three connection layouts share
                // one dialog and one open flag.
                switch (flagTab) {
                    case 0:
                        if (!isDialogOpen_dictation) {
                            new EarChordDictationSettingDialog(EarChord.this)
                                    .show();
                            isDialogOpen_dictation = true;
                        }
                        break;
                    case 1:
                        if (!isDialogOpen_property) {
                            new EarChordAnalysisPropertySettingDialog(
                                    EarChord.this).show();
                            isDialogOpen_property = true;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (!isDialogOpen_conn) {
                            new EarChordAnalysisConnSettingDialog(EarChord.this)
                                    .show();
                            isDialogOpen_conn = true;
                        }
                        break;
                }
            }
        });
        ib_play_mixed.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On the property tab mixed play is not a toggle: it stops separate playback and
                // plays the correct chord's results in mode 1 without creating pHandler.
                if (flagTab == 1) {
                    if (isPlayClick_spearted) {
                        ib_play_sperated
                                .setBackgroundResource(R.drawable.bottom_control_play_separate);
                        isPlayClick_spearted = false;
                        mVocalityManager.stopTrack();
                    }
                    mVocalityManager.playMixAndSpliteTrack(1, standardChord
                            .getResults(), EarChord.this);
                } else {
                    // On other tabs the button toggles: the first click starts playback and shows
                    // a stop icon, the second click stops it.
                    if (!isPlayClick_mix) {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_play_stop);
                        isPlayClick_mix = true;
                        // pHandler is recreated before playback starts so the end and indicator
                        // callbacks have a handler.
                        pHandler = new PlayHandler(getMainLooper());
                        if (flagTab == 0) {
                            // After the answer is shown playback restarts from index 0, otherwise
                            // from the stave's current index; the stave is locked while it plays.
                            if (mView.isShowResultFlag()) {
                                mVocalityManager.playChordTrackCycle(
                                        resultAnswer, EarChord.this, 0, false);
                            } else {
                                mVocalityManager.playChordTrackCycle(
                                        resultAnswer, EarChord.this, mView
                                                .getIndex(), false);
                            }
                            mView.setViewLocked(true);
                        } else if (flagTab == 2 || flagTab == 3 || flagTab == 4) {
                            mVocalityManager.playChordTrack(resultAnswer,
                                    EarChord.this);
                        } else {
                            System.out
                                    .println("earChord-->ib_play_mixed不会出现此种情况");
                        }
                    } else {
                        // Second click: unlocks the dictation stave, restores the icon for the tab
                        // and stops the track.
                        if (flagTab == 0) {
                            mView.setViewLocked(false);
                            ib_play_mixed
                                    .setBackgroundResource(R.drawable.bottom_control_audio);
                        } else {
                            ib_play_mixed
                                    .setBackgroundResource(R.drawable.bottom_control_play_mix);
                        }
                        isPlayClick_mix = false;
                        mVocalityManager.stopTrack();
                    }
                }
            }
        });
        // Toggles separate playback of the correct property chord; the first click recreates
        // pHandler and plays mode 0 of its results.
        ib_play_sperated.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isPlayClick_spearted) {
                    ib_play_sperated
                            .setBackgroundResource(R.drawable.bottom_control_play_stop);
                    isPlayClick_spearted = true;
                    pHandler = new PlayHandler(getMainLooper());
                    mVocalityManager.playMixAndSpliteTrack(0, standardChord
                            .getResults(), EarChord.this);
                } else {
                    ib_play_sperated
                            .setBackgroundResource(R.drawable.bottom_control_play_separate);
                    isPlayClick_spearted = false;
                    mVocalityManager.stopTrack();
                }
            }
        });

        /* 生成新的题 */
        ib_next.setOnClickListener(new OnClickListener() {
            // Stops every active playback or recording and restores the icons, then re-enables the
            // play and setting buttons and builds a new question for the current tab.
            public void onClick(View v) {
                if (isPlayClick_mix) {
                    isPlayClick_mix = false;
                    if (flagTab == 0) {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_audio);
                    } else {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_play_mix);
                    }
                    mVocalityManager.stopTrack();
                }
                if (isPlayClick_spearted) {
                    ib_play_sperated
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
                ib_play_mixed.setEnabled(true);
                ib_play_sperated.setEnabled(true);

                if (flagTab == 0) {
                    ts.showAt("题目已更新");
                    toNextQuestion_dictation();
                } else if (flagTab == 1) {
                    toNextQuestion_property();
                } else {
                    toNextQuestion_conn(flagTab);
                }
            }
        });
    }

    /**
     * Sound index is keyID + flagID, e.g. key 10 with flag 1 plays sound 11; the note is drawn on
     * the stave only when respond is true.
     */
    public void handlerPianoKey(int keyID, int flagID, boolean respond) {
        PianoKeySound.getManager(this).playsound(keyID + flagID);
        if (respond) {
            mView.drawNote(flagID, keyID, 0, 3);
        }
    }

    /*
     * 整型数组排序,需要判断排序后其中是否有连续两个数相同,若有,则返回true
     */
    public boolean sortArray(byte[] compareArray, int length) {
        // Sorts the first length entries ascending in place, then reports whether any neighbours
        // are equal. Example: {3, 1, 3} with length 3 becomes {1, 3, 3} and returns true.
        boolean hasDuplicate = false;
        for (int i = 0; i < length; i++) {
            for (int j = i + 1; j < length; j++) {
                // i is always less than j, so the XOR swap never works on a single slot, which
                // would zero it.
                if (compareArray[j] < compareArray[i]) {
                    compareArray[j] ^= compareArray[i];
                    compareArray[i] ^= compareArray[j];
                    compareArray[j] ^= compareArray[i];
                }
            }
        }
        // The duplicate scan runs over the whole array, not just the first length entries.
        for (int i = 0; i < compareArray.length - 1; i++) {
            if (compareArray[i] == compareArray[i + 1]) {
                hasDuplicate = true;
                break;
            }
        }
        return hasDuplicate;
    }

    /**
     * Clears the flag at once and posts what=1 so the icon reset and stave unlock run on the main
     * looper; needs pHandler to exist.
     */
    public void changeStatus_playMixed() {
        isPlayClick_mix = false;
        Message msg = pHandler.obtainMessage(1);
        pHandler.sendMessage(msg);
    }

    /**
     * Posts what=2, which restores the separate-play icon on the main looper.
     */
    public void changeStatus_playSpearted() {
        isPlayClick_spearted = false;
        Message msg = pHandler.obtainMessage(2);
        pHandler.sendMessage(msg);
    }

    /**
     * Posts what=3; PlayHandler has no case for 3, so the only effect is the cleared flag.
     */
    public void changeStatus_playRecord() {
        isPlayRecordClick = false;
        Message msg = pHandler.obtainMessage(3);
        pHandler.sendMessage(msg);
    }

    /**
     * Posts what=0 with the index in arg1 so the stave indicator moves on the main looper.
     */
    public void updateIndicator(int index) {
        System.out.println("earchord updateindicator:" + index);
        Message msg = pHandler.obtainMessage(0, index, -1, null);
        pHandler.sendMessage(msg);
    }

    /**
     * Applies playback callbacks to the views on the looper it was built with: 0 moves the
     * indicator, 1 ends mixed play, 2 ends separate play.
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
                    // Mixed play ended: the dictation stave is unlocked and the icon matching the
                    // current tab is restored.
                    if (flagTab == 0) {
                        mView.setViewLocked(false);
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_audio);
                    } else {
                        ib_play_mixed
                                .setBackgroundResource(R.drawable.bottom_control_play_mix);
                    }
                    break;
                case 2:
                    ib_play_sperated
                            .setBackgroundResource(R.drawable.bottom_control_play_separate);
                    break;
            }
        }
    }

    /**
     * Formats the tick count as two-digit minutes and seconds, e.g. 125 becomes "02:05"; minutes
     * of 100 or more show all their digits.
     */
    class TimerHandler extends Handler {

        private int index, m, s;

        private String minute, second;

        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                index = (Integer) msg.obj;
                // Minutes are whole sixties and seconds the remainder; each is zero-padded below
                // 10.
                m = index / 60;
                s = index % 60;
                if (s < 10) {
                    second = "0" + s;
                } else {
                    second = "" + s;
                }
                if (m < 10) {
                    minute = "0" + m;
                } else {
                    minute = "" + m;
                }
                tv_timer.setText(minute + ":" + second);
            }

        }
    }

    public void settingCallback() {

    }

    /**
     * When started, runs designChordProblem on its own thread; it neither reads rollback nor
     * updates any view.
     */
    class DictationThread extends Thread {

        public DictationThread() {

        }

        @Override
        public void run() {
            // 设置题库
            mQuestion.designChordProblem();
        }
    }
}

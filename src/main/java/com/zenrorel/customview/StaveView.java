/*
 * Draws a treble staff split into question columns for ear-training answers and shows it as a
 * custom Android View. Question data comes from RandomQuestion through showNextQuestionView or the
 * test* methods. Key presses reach drawNote, which stores each answer in a TitleModel map keyed by
 * question index; drawUserBitmap and drawResultBitmap then rebuild whole off-screen bitmaps, and
 * onDraw only copies them to the screen. All drawing shares state (cacheCanvas, gap, paintX, the
 * column lists and the note bitmaps swapped between black and green themes), so drawSplitLine must
 * set the columns before any drawRule_* call. Under SingingListeningExam the view runs a multi-tab
 * exam with reference-answer popups; under any other Activity it serves one practice mode chosen
 * from the Activity type.
 */
package com.zenrorel.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Global.Constant;
import com.zenrorel.Util.Tool;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.ConnModel;
import com.zenrorel.model.IntervalModel;
import com.zenrorel.model.MonoModel;
import com.zenrorel.model.TitleModel;
import com.ixranor.activity.EarDouble;
import com.ixranor.activity.EarSingle;
import com.ixranor.activity.R;
import com.ixranor.activity.SingingListeningExam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//自定义五线谱视图：绘制用户答题、标准答案及参考答案
public class StaveView extends View{
	/**
	 * Unscaled staff width that drawSplitLine and the hit tests divide into question columns. The
	 * column area is this width minus (gapMarginLeft - 15*ratio_x), so for any count the last
	 * divider lands at 845*ratio_x.
	 */
	public final int FIVE_LINE_WIDTH=830;
	/**
	 * Unscaled height of the five lines, four spacings of 11. drawResultBitmap uses it to end the
	 * dividers at startY+44.
	 */
	public final int FIVE_LINE_HEIGHT=44;
	public static final int ACTIVITY_ID_EARSINGLE=1;
	public static final int ACTIVITY_ID_EARDOUBLE=2;
	public static final int ACTIVITY_ID_EARCHORD=3;
	public static final int ACTIVITY_ID_SINGINGLISTENINGEXAM=4;
	/**
	 * Size of every off-screen answer bitmap, scaled from an 860x155 design by the screen ratios
	 * in Constant. The view itself is 860x330 in those units, which leaves room for the user and
	 * result bitmaps stacked in result mode.
	 */
	private final int DRAW_BITMAP_WIDTH=(int)(860*Constant.ratio_x);
	private final int DRAW_BITMAP_HEIGHT=(int)(155*Constant.ratio_y);
	private final int VIEW_WIDTH=(int)(860*Constant.ratio_x);
	private final int VIEW_HEIGHT=(int)(330*Constant.ratio_y);	
	/**
	 * Number of note columns from the last drawRule_treble or drawRule_quadruple call. It is 1, or
	 * 2 when two neighbouring notes are one step apart; together with size_flag it sets the width
	 * used to center the chord.
	 */
	protected  int size_note;//音符数量,当前 用户、参考通用
	/**
	 * Number of accidental columns summed from countRow by the same methods. Each accidental
	 * column is 12*ratio_x wide, against 18*ratio_x per note column.
	 */
	protected  int size_flag;//记录要多少个升降号
	/**
	 * Top of the user bitmap in the exam layout. onDraw writes it and confirmTouchTitle reads it
	 * to find the tapped staff band.
	 */
	public  int test_y;//总谱模式下用户bitmap的y轴位置

	private Tool tool;//公共工具类
	private Bitmap userBitmap;//用户答题展示_整个view的bitmap_for显示
	private Bitmap resultBitmap;//标准答案_整个view的bitmap_for显示
	private Bitmap testBitmap;//乐理_整个view的bitmap_for显示
	/**
	 * Set in showClearWindow when the tapped column differs from the current one. It then moves
	 * the keyboard to that question's answer.
	 */
	public boolean needRedirect;//需要重新定位键盘位置
	
	/**
	 * Images drawn for note heads, clef and accidentals. The theme methods swap them between black
	 * and green sets, so each drawRule_* draws with whichever set is current when it runs.
	 */
	private Bitmap note,g_clef,indicator,note_flag_up,note_flag_down;//音符与谱号	
	/**
	 * practice_y is written by onDraw and read by showClearWindow's hit test. gap is the current
	 * column width: drawSplitLine and paintReferenceBitmap both rewrite it, and every drawRule_*
	 * method centers its notes within it.
	 */
	private float paintY,ratio_x,ratio_y,gap,practice_y,gapMarginLeft=Constant.blackStaff.getWidth()+25*Constant.ratio_x;//临时变量(单个y轴);缩放比例;每份宽度;练习模式y轴位置;谱号右侧留白
	/**
	 * index is the current question; it picks the indicator column and the map key for new input.
	 * paintX is a scratch x cursor shared by all drawing methods.
	 */
	private int paintX,questionCount,activityID,index;//当前绘制的x轴位置；题目个数;界面区分;当前第几题

	/**
	 * Left edge of each question column, rebuilt by drawSplitLine. The first list serves the
	 * practice and result bitmaps, the second the exam step bitmap; drawNote ignores input while
	 * the first list is empty.
	 */
	private ArrayList<Integer> listNoteCurX,templistNoteCurX;//记录每份音符的x轴位置 ；乐理每份音符的x轴位置
	/**
	 * Question data from RandomQuestion. Single mode has one entry per question; interval mode has
	 * two consecutive entries (2i and 2i+1) per question. listResult holds the values that are
	 * played and compared.
	 */
	private ArrayList<Byte> listFlag,listTemp,listResult;//音程与单音共有
	/**
	 * Exam-only copies of the single and interval questions. They are kept because listFlag and
	 * listTemp are replaced when the next mode's questions are fetched.
	 */
	private ArrayList<Byte> single_flag,single_data,double_flag,double_data;
	private ArrayList<ChordModel> chordModels ;//和弦题目与结果
	/**
	 * Answers keyed by zero-based question index. Only the map for the hosting activity's mode is
	 * created, except under SingingListeningExam, which creates all three.
	 */
	private HashMap<Integer,TitleModel> userDataMap_single,userDataMap_double,userDataMap_chord;//用户答题信息(key:第几题)

	/**
	 * Shared scratch arrays filled before calling drawRule_double, drawRule_treble or
	 * drawRule_quadruple. Those methods sort the arrays in place, so after a call their order is
	 * ascending by note ID.
	 */
	private byte[] flags=new byte[4];//升降号数组 <画对象用>
	private byte[] temps=new byte[4];//音符数组 <画对象用>
 	public boolean isTestOver;
 	/**
 	 * showResultFlag picks the onDraw layout. viewLocked stops taps from changing the question.
 	 */
 	private boolean showResultFlag=false,viewLocked=false;
 	
	private Canvas cacheCanvas;
	protected Canvas connCanvas;
	private Paint paint,mPaint,tipPaint,boardPaint;
	/**
	 * Set only when the host is SingingListeningExam. When non-null it switches onDraw, touch
	 * handling and answer copying to the exam behaviour.
	 */
	private SingingListeningExam sle;
	private RandomQuestion mRandomQuestion;
	/**
	 * Seven-note chord pictures keyed from 1, filled by loadConnBitmap.
	 */
	private HashMap<Integer,Bitmap> picture7ChordMap;//和弦图片Map
	
	private Context context;
	private PopupWindow popup_clear;
	private PianoKeyboardPanel keyboardPanel;
	private PianoKeySound mPianoKeySound;
	private Button btn_popclear,btn_poprepeat;
	/**
	 * Reference answer images built by testDrawAllRefBitmap, one per question in question order.
	 * confirmTouchTitle shows them in a popup.
	 */
	private ArrayList<Bitmap> paintSingleRefBitmapList,paintDoubleRefBitmapList,paintChordRefBitmapList;//参考答案 bitmap
	protected TextView tv_standard_result;
	private ToastShow ts;
	protected  PopupWindow popup_result;
	protected View rootView;
	/**
	 * Three-note chord pictures keyed from 1, filled by loadConnBitmap and used to build the
	 * choice images.
	 */
	protected HashMap<Integer,Bitmap> picture3ChordMap;

	/**
	 * All three constructors just run initContent, so the view works the same whether created from
	 * code or from XML.
	 */
	public StaveView(Context context) {
		super(context);
		initContent(context);
	}
	public StaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContent(context);
	}
	public StaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContent(context);
	}
	public int getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public boolean isShowResultFlag() {
		return showResultFlag;
	}
	public void setViewLocked(boolean viewLocked) {
		this.viewLocked = viewLocked;
	}
	public boolean isViewLocked() {
		return viewLocked;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	public Bitmap getResultBitmap() {
		return resultBitmap;
	}
	public void setUserBitmap(Bitmap userBitmap) {
		this.userBitmap = userBitmap;
	}
	public PopupWindow getPopupWindow() {
		return popup_result;
	}
	public void setKeyboardPanel(PianoKeyboardPanel keyboardPanel){
		this.keyboardPanel=keyboardPanel;
	}
	/**
	 * Only copies prepared bitmaps to the screen; all staff drawing happens earlier in
	 * drawUserBitmap and drawResultBitmap. Any change to the answers must therefore redraw those
	 * bitmaps and then invalidate.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (sle==null) {
			if (!showResultFlag) {//答题模式
				if (userBitmap!=null) {
					// Centers the user bitmap vertically. The same practice_y later places the
					// indicator and is used by showClearWindow to test taps.
					practice_y=(VIEW_HEIGHT-userBitmap.getHeight())/2.0f;
					//垂直居中绘制
					canvas.drawBitmap(userBitmap,0,practice_y,null);
				}
				// Centers the indicator over the current question's column, just above the bitmap.
				// listNoteCurX must already be filled, so a bitmap has to be drawn before the
				// first frame.
				float indicator_x=listNoteCurX.get(index)+(gap-indicator.getWidth())/2;
				float indicator_y=practice_y-indicator.getHeight();
				canvas.drawBitmap(indicator,indicator_x,indicator_y, null);
			}else {//答题完毕(显示答案)
				// In result mode the layout is fixed, so practice_y is reset. The tap band in
				// showClearWindow then becomes relative to the top of the view.
				practice_y=-1;
				canvas.drawText("您的答案:",10,25*ratio_y,paint);
				if (userBitmap!=null) {
					canvas.drawBitmap(userBitmap,0, 30*ratio_y, null);
				}
				canvas.drawText("标准答案:",10,200*ratio_y,paint);
				if (resultBitmap!=null) {
					canvas.drawBitmap(resultBitmap,0, 210*ratio_y, null);
				}
			}		
		}else { //总谱界面
			if (userBitmap!=null) {
				if (isTestOver) {
					// After the exam ends the bitmap moves up so that exactly the indicator's
					// height remains above it, which puts the indicator at y 0.
					test_y=indicator.getHeight();
				}else {
					test_y=(VIEW_HEIGHT-userBitmap.getHeight())/2;
				}
				//指示器，位置根据题目
				float gapSplit=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/sle.getCurrenttTabCount();
				float indicator_x=listNoteCurX.get(index)+(gapSplit-indicator.getWidth())/2;
				float indicator_y=test_y-indicator.getHeight();
				canvas.drawBitmap(indicator,indicator_x,indicator_y, null);
				canvas.drawBitmap(userBitmap,0, test_y, null);
			}
		}
	}
	/**
	 * 初始化
	 */
	public void initContent(Context context){
		this.context=context;
		tool=new Tool();
		ts=ToastShow.getInstance(context);
		mPianoKeySound=PianoKeySound.getManager(context);
		mRandomQuestion=RandomQuestion.getInstance(context);
		
		if (context instanceof SingingListeningExam) {
			sle=(SingingListeningExam)context;
			ts=ToastShow.getInstance(sle);
			LayoutInflater inflater=sle.getLayoutInflater();
			View resultView = inflater.inflate(R.layout.popup_standard, null);
			tv_standard_result=(TextView)resultView.findViewById(R.id.tv_standard_result);
			popup_result=new PopupWindow(resultView);
			userDataMap_single=new HashMap<Integer, TitleModel>();
			userDataMap_double=new HashMap<Integer, TitleModel>();
			userDataMap_chord=new HashMap<Integer, TitleModel>();
			single_flag=new ArrayList<Byte>();single_data=new ArrayList<Byte>();
			double_flag=new ArrayList<Byte>();double_data=new ArrayList<Byte>();
			isTestOver=false;
			activityID=ACTIVITY_ID_SINGINGLISTENINGEXAM;
		}else if (context instanceof EarSingle) {	
			this.context=context;
			ts=ToastShow.getInstance(context);
			userDataMap_single=new HashMap<Integer, TitleModel>();
			activityID=ACTIVITY_ID_EARSINGLE;
		}else if (context instanceof EarDouble) {
			this.context=context;
			ts=ToastShow.getInstance(context);
			userDataMap_double=new HashMap<Integer, TitleModel>();
			activityID=ACTIVITY_ID_EARDOUBLE;
		}else {
			this.context=context;
			ts=ToastShow.getInstance(context);
			userDataMap_chord=new HashMap<Integer, TitleModel>();
			activityID=ACTIVITY_ID_EARCHORD;
		}
		// Runs only after context is stored, because the popup layout is inflated from it.
		createPopUpWindow();
		
		note_flag_down=Constant.black_flag_down;
		note_flag_up=Constant.black_flag_up;
		note=Constant.blackNote;
		g_clef=Constant.blackStaff;
		ratio_x=Constant.ratio_x;
		ratio_y=Constant.ratio_y;
		indicator=Constant.indicator;
		paint=new Paint();
		mPaint=new Paint();
		tipPaint=new Paint();
		boardPaint=new Paint();
		paint.setStrokeWidth(1);
		mPaint.setStrokeWidth(1);
		tipPaint.setStrokeWidth(1);
		boardPaint.setStrokeWidth(3*ratio_x);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.MAGENTA);
		tipPaint.setAntiAlias(true);
		tipPaint.setDither(true);
		boardPaint.setColor(Color.GRAY);
		boardPaint.setStyle(Style.STROKE);
		// Placeholder canvas. drawUserBitmap, drawResultBitmap and the other bitmap builders each
		// replace it with a canvas bound to their own bitmap.
		cacheCanvas=new Canvas();
		cacheCanvas.drawColor(Color.WHITE);
		listNoteCurX=new ArrayList<>();
		templistNoteCurX=new ArrayList<>();
		paint.setTextSize(20*ratio_y);
		mPaint.setTextSize(16*ratio_y);
		tipPaint.setTextSize(16*ratio_y);
	}
	/**
	 * Builds the clear/replay popup once. Its listeners read index when a button is pressed, not
	 * when the popup is created.
	 */
	public void createPopUpWindow(){
		View v=null;
		if (context!=null) {
			v=LayoutInflater.from(context).inflate(R.layout.popup_clear,null);
		}else {
			v=LayoutInflater.from(sle).inflate(R.layout.popup_clear,null);
		}
		popup_clear=new PopupWindow(v);
		btn_popclear=(Button)v.findViewById(R.id.popup_clear);
		btn_poprepeat=(Button)v.findViewById(R.id.popup_repeat);
		btn_popclear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除当前选择的音符
				switch (activityID) {
				case ACTIVITY_ID_EARSINGLE:
					userDataMap_single.remove(index);
					drawUserBitmap(1);
					break;
				case ACTIVITY_ID_EARDOUBLE:
					userDataMap_double.remove(index);
					drawUserBitmap(2);
					break;
				case ACTIVITY_ID_EARCHORD:
					userDataMap_chord.remove(index);
					drawUserBitmap(3);
					break;
				case ACTIVITY_ID_SINGINGLISTENINGEXAM:
					switch (sle.getFlagSpec()) {
					case 0:
						userDataMap_single.remove(index);drawUserBitmap(1);
						popup_clear.dismiss();
						return;
					case 1:
						userDataMap_double.remove(index);drawUserBitmap(2);
						popup_clear.dismiss();
						return;
					case 2:
						userDataMap_chord.remove(index);drawUserBitmap(3);
						popup_clear.dismiss();
						return;
					default:popup_clear.dismiss(); return;
					}
				default: break;
				}
				popup_clear.dismiss();
			}
		});
		btn_poprepeat.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				//重播当前题目
				switch (activityID) {
					case ACTIVITY_ID_EARSINGLE:mPianoKeySound.playsound(listFlag.get(index)+listTemp.get(index));break;
					case ACTIVITY_ID_EARDOUBLE:mPianoKeySound.playsound(listFlag.get(index*2)+listTemp.get(index*2));mPianoKeySound.playsound(listFlag.get(index*2+1)+listTemp.get(index*2+1));break;
					case ACTIVITY_ID_EARCHORD:ArrayList<Byte> temp=chordModels.get(index).getResults();
						for (int i = 0; i < temp.size(); i++) {
							mPianoKeySound.playsound(temp.get(i));
						}
						break;
					default: break;
				}
				popup_clear.dismiss();
			}
		});
	}
	/**
	 * 清除键入数据
	 */
	public void clearInputData() {
		switch (activityID) {
			case ACTIVITY_ID_EARSINGLE:if(null!=userDataMap_single.remove(index)){drawUserBitmap(1);}else{ts.showAt("已经清除");}break;
			case ACTIVITY_ID_EARDOUBLE:if(null!=userDataMap_double.remove(index)){drawUserBitmap(2);}else{ts.showAt("已经清除");} break;
			case ACTIVITY_ID_EARCHORD:if(null!=userDataMap_chord.remove(index)){drawUserBitmap(3);}else{ts.showAt("已经清除");} break;
			case ACTIVITY_ID_SINGINGLISTENINGEXAM:
				switch (sle.getFlagSpec()) {
					case 0:if(null!=userDataMap_single.remove(index)){drawUserBitmap(1);}else {ts.showAt("已经清除");}break;
					case 1:if(null!=userDataMap_double.remove(index)){drawUserBitmap(2);}else {ts.showAt("已经清除");}break;
					case 2:if(null!=userDataMap_chord.remove(index)){drawUserBitmap(3);}else {ts.showAt("已经清除");}break;
				default:break;
				}
			break;
		default: break;}
	}
	/*
	 * 绘制音符
	 * @param flag 升降号 -1:降;0:无;1:升
	 * @param noteID 音符名称
	 * @param offsetY 误差修正y轴位置
	 * @param drawMode 1:单音;2:音程;3:和弦;
	 * 当offsetY等于0时记录用户输入，offsetY不等于0时index递增
	 */
	public void drawNote(int flag, int noteID, int offsetY, int drawMode) {
		// Nothing is recorded until drawSplitLine has filled the columns.
		if (listNoteCurX.size()!=0) {//stave第一次画是空白
			if (offsetY==0) {
				switch (drawMode) {
					case 1://单音
						MonoModel mm;
						// A single-note answer is replaced, not added to: the existing MonoModel
						// takes the new note and accidental.
						if (!userDataMap_single.containsKey(index)){
							mm= new MonoModel((byte)noteID, (byte)flag);
							TitleModel tm=new TitleModel(mm,listNoteCurX.get(index));
							userDataMap_single.put(index, tm);
						}else {
							TitleModel tm=userDataMap_single.get(index);
							mm=tm.getMonoModel();
							mm.setTemp((byte)noteID);
							mm.setFlag((byte)flag);
						}
						drawUserBitmap(1);					
						break;
					case 2://音程
						IntervalModel im;
						// An interval fills in over two presses. The first stores slot 0 with type
						// 1, the second fills slot 1 and sets type 2, and a third press is refused
						// until the answer is cleared or the question changes.
						if (!userDataMap_double.containsKey(index)){
							byte[] inputFlags=new byte[2];
							byte[] inputNotes=new byte[2];
							inputFlags[0]=(byte)flag;
							inputNotes[0]=(byte)noteID;
							im= new IntervalModel(1, inputFlags, inputNotes);
							TitleModel tm=new TitleModel(im,listNoteCurX.get(index));
							userDataMap_double.put(index, tm);
						}else {
							TitleModel tm=userDataMap_double.get(index);
							im= tm.getIntervalModel();
							if (im.getType()==2) {
								ts.showAt("请先清除或者换题再作答");
							}else {
								im.setType(2);
								im.getFlagArr()[1]=(byte)flag;
								im.getTempArr()[1]=(byte)noteID;
							}
						}
						drawUserBitmap(2);
						break;
					case 3://和弦
						ChordModel cm;
						// A chord grows by one note per press, up to four notes. Its type holds
						// the number of notes entered so far, and a note equal to one already
						// entered is refused.
						if (!userDataMap_chord.containsKey(index)){
							cm=new ChordModel(1, (byte)flag, (byte)noteID);
							TitleModel tm=new TitleModel(cm,listNoteCurX.get(index));
							userDataMap_chord.put(index, tm);
						}else {
							TitleModel tm=userDataMap_chord.get(index);
							cm= tm.getChordModel();
							int typeCount=cm.getType();
							if (typeCount==4) {
								ts.showAt("请先清除或者换题再作答");
							}else {
								if (typeCount==1) {//用户输入第二个音符
									//新音符必须与已输入的不同
									if (hasRepeatedNote(cm.getTemps().get(0),(byte)noteID)) {
										ts.showAt("请键入不同的单音");
										// This break leaves the switch, so the rejected note is
										// neither stored nor redrawn.
										break;
									}
								}else if (typeCount==2) {//用户输入第三个音符
									if (hasRepeatedNote(cm.getTemps().get(0),cm.getTemps().get(1),(byte)noteID)) {
										ts.showAt("请键入不同于前两次的音");
										break;
									}
								}else if (typeCount==3) {//用户输入第四个音符
									if (hasRepeatedNote(cm.getTemps().get(0),cm.getTemps().get(1),cm.getTemps().get(2),(byte)noteID)) {
										ts.showAt("请键入不同于前三次的音");
										break;
									}
								}
								// The flags and temps lists grow together, so entry j in each
								// belongs to the same note.
								cm.getFlags().add((byte)flag);
								cm.getTemps().add((byte)(noteID));
								cm.updateResults(noteID,flag);
								// Pre-increment, so type moves from 1 to 2 on the second note and
								// reaches 4 on the fourth.
								cm.setType(++typeCount);
								if (typeCount==4) {
									System.out.println("当前用户输入七和弦数据:"+cm);
								}
							}
						}
						drawUserBitmap(3);
						break;
					default: break;
				}			
			}else {
				paintX=listNoteCurX.get(index);	
				index++;
			}
		}
	}
	/**
	 * Draws one note, plus its accidental when flag is 1 or -1, centered in the column starting at
	 * xPosition. Output goes to cacheCanvas, so callers must bind cacheCanvas to the target bitmap
	 * first. A plain note takes 18*ratio_x and one with an accidental 36*ratio_x: with gap 76 at
	 * ratio 1 the plain note sits at x+29, or the accidental at x+20 and the note at x+38.
	 */
	public void drawRule_single(Canvas drawCanvas,int flag,int noteID,float offsetY,int xPosition) {
		paintX=xPosition;
		if (flag==0) {//非升降号
			paintX+=(gap-18*ratio_x)/2;
			paintY=getY(noteID, offsetY);
		}else {
			paintX+=(gap-36*ratio_x)/2;
			paintY=getY(noteID, offsetY);
			// The sharp is centered on the note head and raised 2 px; the flat's bottom is aligned
			// with the note's bottom.
			if (flag==1) {cacheCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);}
			if (flag==-1) {cacheCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);}
			paintX+=18*ratio_x;
		}
		cacheCanvas.drawBitmap(note,paintX,paintY, null);
		drawExtraLine(cacheCanvas, noteID, offsetY,paintX);
	}
	/**
	 * Lays out two notes in one column based on their vertical distance on the staff (D_value, in
	 * px) and their accidentals. One staff step is 5.5*ratio_y, so 11*ratio_y is two steps. Notes
	 * one step apart are placed side by side, 18*ratio_x apart, and colliding accidentals are
	 * split into two columns. The branches are tested in order and the first match wins.
	 */
	public void drawRule_double(Canvas drawCanvas,byte[] flag,byte[] noteID,float offsetY,int xPosition) {
		// Sorts the pair so slot 0 holds the smaller note ID, which is drawn lower, and moves the
		// accidentals along. This changes the caller's arrays, including a stored interval answer.
		// The XOR swap needs distinct values, which holds because equal IDs never enter this
		// branch.
		if (noteID[1]-noteID[0]<0) {
			noteID[1]=(byte) (noteID[1]^noteID[0]);
			noteID[0]=(byte) (noteID[1]^noteID[0]);
			noteID[1]=(byte) (noteID[1]^noteID[0]);
			//升降号随之交换
			flag[1]=(byte) (flag[1]^flag[0]);
			flag[0]=(byte) (flag[1]^flag[0]);
			flag[1]=(byte) (flag[1]^flag[0]);
		}
		float rootNote_y=getY(noteID[0], offsetY);
		float crownNote_y=getY(noteID[1], offsetY);	
		int D_value;//记录音符y轴上的差值
		paintX=xPosition;
		// getY falls as the note ID rises, so for IDs listed there D_value is at least 0 after
		// sorting. The int cast drops fractions: IDs 64 and 65 at ratio 1 are 5.5 apart, which
		// becomes 5.
		D_value=(int) (rootNote_y-crownNote_y);
		//情况一：相距足够且无升降号
		if (D_value>=Math.round(11*ratio_y)&&flag[0]==0&&flag[1]==0) {
			paintX+=(gap-18*ratio_x)/2;
			drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);		
			drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
			drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);			
		}else if (D_value>=Math.round(44*ratio_y)&&flag[0]==-1&&flag[1]==1
			||D_value>=Math.round(33*ratio_y)&&flag[0]==-1&&flag[1]==-1
			||D_value>=Math.round(33*ratio_y)&&flag[0]==1&&flag[1]==1
			||D_value>=Math.round(22*ratio_y)&&flag[0]==1&&flag[1]==-1
			//情况二：只有一个带升降号
			||D_value>=Math.round(11*ratio_y)&&flag[0]!=0&&flag[1]==0||D_value>=Math.round(11*ratio_y)&&flag[0]==0&&flag[1]!=0) {
			// Both accidentals can share one column once the notes are far enough apart: 44 px for
			// flat below sharp, 33 for matching accidentals, 22 for sharp below flat, and two
			// steps when only one note has an accidental. Each pass draws its accidental at paintX
			// and its note 18 further right, then steps back, so both heads end up in one column.
			paintX+=(gap-36*ratio_x)/2;
			for (int i = 0; i < 2; i++) {
				//根据偏移画升降号
				paintY=getY(noteID[i], offsetY);
				if (flag[i]==1) {
					drawCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
					paintX+=18*ratio_x;
				}else if (flag[i]==-1) {
					drawCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);
					paintX+=18*ratio_x;
				}else {
					paintX+=18*ratio_x;
				}
				drawCanvas.drawBitmap(note,paintX,paintY, null);
				drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
				paintX-=18*ratio_x;
			}	
		}else if (D_value<Math.round(11*ratio_y)&&D_value>0&&flag[0]==0&&flag[1]==0) {//情况三：音符过近，错开
			// Notes one step apart with no accidentals: the lower head goes on the left and the
			// upper one 18*ratio_x to its right.
			paintX+=(gap-36*ratio_x)/2;	
			drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
			paintX+=18*ratio_x;
			drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
			drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);
		}else if (D_value>=Math.round(11*ratio_y)&&D_value<Math.round(44*ratio_y)&&flag[0]==-1&&flag[1]==1
				//情况四：两个升降号过近，升降号错开
				||D_value>=Math.round(11*ratio_y)&&D_value<Math.round(22*ratio_y)&&flag[0]==1&&flag[1]==-1
				||D_value>=Math.round(11*ratio_y)&&D_value<Math.round(33*ratio_y)&&flag[0]==1&&flag[1]==1
				||D_value>=Math.round(11*ratio_y)&&D_value<Math.round(33*ratio_y)&&flag[0]==-1&&flag[1]==-1) {
			// Accidentals too close to share a column go into two columns 12*ratio_x apart, the
			// lower note's first, with an extra 4*ratio_x after the second. The two heads still
			// share the x that follows.
			paintX+=(gap-42*ratio_x)/2;
			for (int i = 0; i < 2; i++) {
				//是否画升降号
				paintY=getY(noteID[i], offsetY);
				if (flag[i]==1) {
					drawCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
					paintX+=12*ratio_x;
				}
				if (flag[i]==-1) {
					drawCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);
					paintX+=12*ratio_x;
				}
				if (i==1) {
					paintX+=4*ratio_x;
				}
			}		
			drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
			drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
			drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);
		}else if (D_value<Math.round(11*ratio_y)&&D_value>0&&flag[0]==0&&flag[1]!=0
				||D_value<Math.round(11*ratio_y)&&D_value>0&&flag[0]!=0&&flag[1]==0) {
			// Only one note of a one-step pair has an accidental. That accidental is drawn first
			// at its note's height, then the lower head, then the upper head 18*ratio_x to the
			// right.
			paintX+=(gap-48*ratio_x)/2;
			if (flag[0]==0&&flag[1]!=0) {
				if (flag[1]==1) {
					drawCanvas.drawBitmap(note_flag_up, paintX, crownNote_y-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
					paintX+=18*ratio_x;
				}
				if (flag[1]==-1) {
					drawCanvas.drawBitmap(note_flag_down, paintX, crownNote_y-(note_flag_down.getHeight()-note.getHeight()), null);
					paintX+=18*ratio_x;
				}
				drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
				drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
				paintX+=18*ratio_x;
				drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
				drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);
			}else if (flag[0]!=0&&flag[1]==0) {
				if (flag[0]==1) {
					drawCanvas.drawBitmap(note_flag_up, paintX, rootNote_y-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
					paintX+=18*ratio_x;
				}
				if (flag[0]==-1) {
					drawCanvas.drawBitmap(note_flag_down, paintX, rootNote_y-(note_flag_down.getHeight()-note.getHeight()), null);
					paintX+=18*ratio_x;
				}
				drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
				drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
				paintX+=18*ratio_x;
				drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
				drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);		
			}
		}else if (D_value<Math.round(11*ratio_y)&&D_value>0&&flag[0]!=0&&flag[1]!=0) {
			// Both notes are one step apart and both have accidentals: two accidental columns come
			// first, then the two heads side by side.
			paintX+=(gap-60*ratio_x)/2;
			for (int i = 0; i < 2; i++) {
				//是否画升降号
				paintY=getY(noteID[i], offsetY);
				if (flag[i]==1) {
					drawCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
					paintX+=12*ratio_x;
				}
				if (flag[i]==-1) {
					drawCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);
					paintX+=12*ratio_x;
				}
				if (i==1) {
					paintX+=4*ratio_x;
				}
			}		
			drawCanvas.drawBitmap(note,paintX,rootNote_y, null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
			paintX+=18*ratio_x;
			drawCanvas.drawBitmap(note,paintX,crownNote_y, null);
			drawExtraLine(drawCanvas, noteID[1], offsetY,paintX);
		}else if (D_value==0) {
			// D_value 0 means both notes map to the same staff y, so the heads sit side by side
			// 27*ratio_x apart, each after its own accidental. The width subtracted for centering
			// is 45 with no accidentals, 67 with one and 79 with two.
			if (flag[0]==0&&flag[1]==0){
				paintX+=(gap-45*ratio_x)/2;
				for (int i = 0; i < 2; i++) {
					paintY=getY(noteID[i], offsetY);
					drawCanvas.drawBitmap(note,paintX,paintY, null);
					drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
					paintX+=27*ratio_x;	
				}
			}else if (flag[0]!=0&&flag[1]!=0) {
				paintX+=(gap-79*ratio_x)/2;
				for (int i = 0; i < 2; i++) {
					paintY=getY(noteID[i], offsetY);
					if (flag[i]==1) {
						drawCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
						paintX+=18*ratio_x;
					}
					if (flag[i]==-1) {
						drawCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);
						paintX+=18*ratio_x;
					}
					drawCanvas.drawBitmap(note,paintX,paintY, null);
					drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
					paintX+=27*ratio_x;	
				}
			}else {
				paintX+=(gap-67*ratio_x)/2;
				for (int i = 0; i < 2; i++) {
					paintY=getY(noteID[i], offsetY);
					if (flag[i]==1) {
						drawCanvas.drawBitmap(note_flag_up, paintX, paintY-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
						paintX+=18*ratio_x;
					}
					if (flag[i]==-1) {
						drawCanvas.drawBitmap(note_flag_down, paintX, paintY-(note_flag_down.getHeight()-note.getHeight()), null);
						paintX+=18*ratio_x;
					}
					drawCanvas.drawBitmap(note,paintX,paintY, null);
					drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
					paintX+=27*ratio_x;	
				}
			}
		}else {
			System.out.println("音程--->应该没有这种的可能了吧");
		}
	}
	/**
	 * Draws a three-note chord in one column. It sorts the notes ascending, counts the note and
	 * accidental columns needed to center the group, draws the accidentals left to right starting
	 * from the lowest note, then draws the heads. A head moves to the second column when it is one
	 * step from the note below. Like drawRule_double, it reorders the caller's arrays.
	 */
	public void drawRule_treble(Canvas drawCanvas,byte[] flag,byte[] noteID,float offsetY,int xPosition) {
		//音符位置排序
		for (int i = 0; i < 3; i++) {
			for (int j = i+1; j < 3; j++) {
				if (noteID[j]<noteID[i]) {
					noteID[j]=(byte) (noteID[j]^noteID[i]);
					noteID[i]=(byte) (noteID[j]^noteID[i]);
					noteID[j]=(byte) (noteID[j]^noteID[i]);
					//升降号随之交换
					flag[j]=(byte) (flag[j]^flag[i]);
					flag[i]=(byte) (flag[j]^flag[i]);
					flag[j]=(byte) (flag[j]^flag[i]);
				}
			}
		}
		//计算音符列数
		size_note=0;size_flag=0;
		int range23,range12;
		range23=(int) Math.abs(getY(noteID[2], offsetY) -getY(noteID[1], offsetY));
		range12=(int) Math.abs(getY(noteID[1], offsetY) -getY(noteID[0], offsetY));
		// Two note columns are needed only when a neighbouring pair is exactly one step apart,
		// that is more than 0 and under two steps. A range of 0 means two notes map to the same y
		// and keeps one column.
		if (range23>=Math.round(11*ratio_y)&&range12>=Math.round(11*ratio_y)) {
			size_note+=1;
		}else if (range23>0&&range23<Math.round(11*ratio_y)||range12>0&&range12<Math.round(11*ratio_y)) {
			size_note+=2;//有两个音符过近
		}else {
			size_note+=1;
		}
		//统计升降号所需列数
		int flagColumns23=countRow(range23, flag[2],flag[1], 1);
		int flagColumns12=countRow(range12, flag[1],flag[0], 2);
		size_flag=flagColumns23+flagColumns12;
		//左偏移，使整体居中
		paintX=xPosition;
		// Centers the total width: 12*ratio_x per accidental column plus 18*ratio_x per note
		// column.
		paintX+=(gap-(size_flag*12+size_note*18)*ratio_x)/2;
		//画升降号
		for (int i = 0; i < 3; i++) {
			float high=getY(noteID[i], offsetY);
			if (flag[i]==1) {
				drawCanvas.drawBitmap(note_flag_up, paintX, high-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
				paintX+=12*ratio_x;
			}
			if (flag[i]==-1) {
				drawCanvas.drawBitmap(note_flag_down, paintX, high-(note_flag_down.getHeight()-note.getHeight()), null);
				paintX+=12*ratio_x;
			}
		}			    	
		//画音符
		int note_start_x=paintX;//保存音符起始x轴位置
		// Heads start 4*ratio_x after the last accidental when the top note ID is between 62 and
		// 79, otherwise 8*ratio_x.
		if (noteID[2]<=79&&noteID[2]>=62) {
			note_start_x+=4*ratio_x;
		}else {
			note_start_x+=8*ratio_x;
		}
		if (size_note==1) {
			for (int i = 2; i>=0; i--) {
				drawCanvas.drawBitmap(note,note_start_x,getY(noteID[i],offsetY),null);
				//判断额外线
				drawExtraLine(drawCanvas, noteID[i], offsetY,note_start_x);
			}
		}else if (size_note==2) {//根据判断去决定偏不偏移
			paintX=note_start_x;
			drawCanvas.drawBitmap(note,paintX,getY(noteID[0],offsetY),null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
			int x1=note_start_x,x2=(int) (x1+18*ratio_x),div_y;
			//从第二个音符开始，与前一音符过近时左右交替
			for (int i = 1; i < 3; i++) {
				div_y=(int) Math.abs(getY(noteID[i-1], offsetY)-getY(noteID[i], offsetY));
				if (div_y<11*ratio_y) {
					if (paintX==x1) {
						paintX=x2;
					}else {
						paintX=x1;
					}
				}
				drawCanvas.drawBitmap(note,paintX,getY(noteID[i],offsetY),null);
				drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
			}
		}else {
			System.out.println("<综合测试界面会出现>遗漏的非法三音符绘制");
		}
	}
	/**
	 * Returns how many accidental columns a neighbouring pair adds: 0 with no accidentals, 1 with
	 * one. Two accidentals fit in one column at or beyond a distance that depends on the pair: 33
	 * for matching accidentals, 16.5 for sharp over flat, 22 for flat over sharp, each times
	 * ratio_y. The pair counted with times 1 then adds 1, or 2 when too close; other pairs add 0,
	 * or 1 when too close.
	 */
	public int countRow(int range,byte upperFlag,byte lowerFlag,int times) {//times=1与times不为1时计数方式不同
		int size=0;
		if (upperFlag==0&&lowerFlag==0) {
		}else if (upperFlag!=0&&lowerFlag==0||upperFlag==0&&lowerFlag!=0) {
			size+=1;
		}else if (upperFlag==1&&lowerFlag==1||upperFlag==-1&&lowerFlag ==-1) {
			if (range>=Math.round(33*ratio_y)) {
				if (times==1) {size+=1;}
			}else {
				if (times==1) {size+=2;}else {size+=1;}
			}
		}else if (upperFlag==1&&lowerFlag==-1) {
			if (range>=Math.round(16.5f*ratio_y)) {
				if (times==1) {size+=1;}	
			}else {
				if (times==1) {size+=2;}else {size+=1;}
			}
		}else if (upperFlag==-1&&lowerFlag==1) {
			if (range>=Math.round(22*ratio_y)) {
				if (times==1) {size+=1;}	
			}else {
				if (times==1) {size+=2;}else {size+=1;}
			}
		}else {
			System.out.println("这种升降号情况不会出现吧");
		}
		return size;
	}
	/**
	 * Same layout as drawRule_treble, extended to four notes and three neighbouring pairs. The
	 * middle pair is counted with times 1; the lower and upper pairs count like later pairs,
	 * adding at most 1.
	 */
	public void drawRule_quadruple(Canvas drawCanvas,byte[] flag,byte[] noteID,float offsetY,int xPosition) {
		//音符位置排序
		for (int i = 0; i < 4; i++) {
			for (int j = i+1; j < 4; j++) {
				if (noteID[j]<noteID[i]) {
					noteID[j]=(byte) (noteID[j]^noteID[i]);
					noteID[i]=(byte) (noteID[j]^noteID[i]);
					noteID[j]=(byte) (noteID[j]^noteID[i]);
					//升降号随之交换
					flag[j]=(byte) (flag[j]^flag[i]);
					flag[i]=(byte) (flag[j]^flag[i]);
					flag[j]=(byte) (flag[j]^flag[i]);
				}
			}
		}
		//计算音符列数
		size_note=0;size_flag=0;
		int range34,range23,range12;
		range34=(int) Math.abs(getY(noteID[3], offsetY) -getY(noteID[2], offsetY));
		range23=(int) Math.abs(getY(noteID[2], offsetY) -getY(noteID[1], offsetY));
		range12=(int) Math.abs(getY(noteID[1], offsetY) -getY(noteID[0], offsetY));
		if (range12>=Math.round(11*ratio_y)&&range23>=Math.round(11*ratio_y)&&range34>=Math.round(11*ratio_y)) {
			size_note+=1;
		}else if (range12>0&&range12<Math.round(11*ratio_y)||range23>0&&range23<Math.round(11*ratio_y)||range34>0&&range34<Math.round(11*ratio_y) ) {
			size_note+=2;//有两个音符过近
		}else {
			size_note+=1;
		}
		//统计升降号所需列数
		int flagColumns23=countRow(range23, flag[2],flag[1], 1);
		int flagColumns12=countRow(range12, flag[1],flag[0], 2);
		int flagColumns34=countRow(range34, flag[3],flag[2], 3);
		size_flag=flagColumns23+flagColumns12+flagColumns34;
		//左偏移，使整体居中
		paintX=xPosition;
		paintX+=(gap-(size_flag*12+size_note*18)*ratio_x)/2;
		//画升降号
		for (int i = 0; i < 4; i++) {
			float high=getY(noteID[i], offsetY);
			if (flag[i]==1) {
				drawCanvas.drawBitmap(note_flag_up, paintX, high-(note_flag_up.getHeight()-note.getHeight())/2-2, null);
				paintX+=12*ratio_x;
			}
			if (flag[i]==-1) {
				drawCanvas.drawBitmap(note_flag_down, paintX, high-(note_flag_down.getHeight()-note.getHeight()), null);
				paintX+=12*ratio_x;
			}
		}			    	
		//画音符
		int note_start_x=paintX;//保存音符起始x轴位置
		if (noteID[3]<=79&&noteID[3]>=62) {
			note_start_x+=4*ratio_x;
		}else {
			note_start_x+=8*ratio_x;
		}
		if (size_note==1) {
			for (int i = 3; i>=0; i--) {
				drawCanvas.drawBitmap(note,note_start_x,getY(noteID[i],offsetY),null);
				drawExtraLine(drawCanvas, noteID[i], offsetY,note_start_x);
			}
		}else if (size_note==2) {//根据判断去决定偏不偏移
			int x2=0;paintX=note_start_x;
			drawCanvas.drawBitmap(note,paintX,getY(noteID[0],offsetY),null);
			drawExtraLine(drawCanvas, noteID[0], offsetY,paintX);
			int x1=note_start_x,div_y;
			// x2 is x1 plus one note width; the compound assignment narrows the float sum to int.
			x2+=x1+18*ratio_x;
			//从第二个音符开始，与前一音符过近时左右交替
			for (int i = 1; i < 4; i++) {
				div_y=(int) Math.abs(getY(noteID[i-1], offsetY)-getY(noteID[i], offsetY));
				if (div_y<Math.round(11*ratio_y)) {
					if (paintX==x1) {
						paintX=x2;
					}else {
						paintX=x1;
					}
				}
				drawCanvas.drawBitmap(note,paintX,getY(noteID[i],offsetY),null);
				drawExtraLine(drawCanvas, noteID[i], offsetY,paintX);
			}
		}else {
			System.out.println("<综合测试界面会使用到>遗漏的非法的七和弦");
		}
	}
	/**
	 * Draws ledger lines for notes outside the staff, each reaching 3*ratio_x past the head on
	 * both sides. Lines below start one spacing under the bottom line at 94*ratio_y and step down
	 * by 11*ratio_y. Lines above, for IDs 80 to 99, start one spacing over the top line at
	 * 50*ratio_y and step up. offsetY shifts both. Example at ratio 1, offsetY 0: ID 48 gets 4
	 * lines at 105, 116, 127 and 138.
	 */
	public void drawExtraLine(Canvas drawCanvas,int noteID,float offsetY,int startX) {
		int note_width,length;
		float x_startpoint,x_stoppoint;
		if (noteID<62) {
			length=countExtraLine(noteID);
			float nextLine_StartY=94*ratio_y+offsetY*Constant.ratio_y;	
			note_width=note.getWidth();
			x_startpoint=startX-3*ratio_x;
			x_stoppoint=3*ratio_x+(startX+note_width);	
			for (int i = 0; i <length; i++) {
				nextLine_StartY+=11*ratio_y;
				drawCanvas.drawLine(x_startpoint, nextLine_StartY, x_stoppoint, nextLine_StartY, paint);	
			}
		}if (noteID>79&&noteID<100) {
			length=countExtraLine(noteID);
			int nextLine_StartY=(int)(50*ratio_y+offsetY*Constant.ratio_y);
			note_width=note.getWidth();
			x_startpoint=startX-3*ratio_x;
			x_stoppoint=startX+note_width+3*ratio_x;		
			for (int i = 0; i <length; i++) {
				nextLine_StartY-=11*ratio_y;
				drawCanvas.drawLine(x_startpoint, nextLine_StartY, x_stoppoint, nextLine_StartY, paint);	
			}
		}
	}
	/**
	 * Returns the number of ledger lines for an ID: 0 within 62 to 79, the table value for listed
	 * IDs, and -1 (logged) for any other ID. With -1 the drawing loops run zero times.
	 */
	public int countExtraLine(int noteID) {
		int count=-1;
		if (noteID <62) {
			switch (noteID) {
			case 48:
				count = 4;
				break;
			case 50:
				count = 4;
				break;
			case 52:
				count = 3;
				break;
			case 53:
				count = 3;
				break;
			case 55:
				count = 2;
				break;
			case 57:
				count = 2;
				break;
			case 59:
				count = 1;
				break;
			case 60:
				count = 1;
				break;
			default:
				break;
			}
		}
		if (noteID >79&&noteID<100) {
			switch (noteID) {
			case 81:
				count = 1;
				break;
			case 83:
				count = 1;
				break;
			default:
				break;
			}
		}
		if (noteID>=62&&noteID<=79) {count=0;}
		if (count==-1) {Log.e("附加线错误", "error note id :"+noteID);}	
		return count;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(VIEW_WIDTH, VIEW_HEIGHT);
	}
	/*
	 * 获取每个音符对应的y轴坐标值
	 */
	private float getY(int noteID, float offset_Y){
		float notes_gap,y,standard,scaledOffsetY;
		notes_gap=5.5f*ratio_y;
		standard=94*Constant.ratio_y-(note.getHeight()/2.0f);
		scaledOffsetY=offset_Y*Constant.ratio_y;
		switch (noteID) {
			case 48:y=standard+9*notes_gap+scaledOffsetY;break;
	      	case 50:y=standard+8*notes_gap+scaledOffsetY;break;
	     	case 52:y=standard+7*notes_gap+scaledOffsetY;break;
	      	case 53:y=standard+6*notes_gap+scaledOffsetY;break;
	      	case 55:y=standard+5*notes_gap+scaledOffsetY;break;
		    case 57:y=standard+4*notes_gap+scaledOffsetY;break;
		    case 59:y=standard+3*notes_gap+scaledOffsetY;break;
		    case 60:y=standard+2*notes_gap+scaledOffsetY;break;
		    case 62:y=standard+1*notes_gap+scaledOffsetY;break;
		    case 64:y=standard+scaledOffsetY;break;
		    case 65:y=standard-1*notes_gap+scaledOffsetY;break;
		    case 67:y=standard-2*notes_gap+scaledOffsetY;break;
		    case 69:y=standard-3*notes_gap+scaledOffsetY;break;
		    case 71:y=standard-4*notes_gap+scaledOffsetY;break;
		    case 72:y=standard-5*notes_gap+scaledOffsetY;break;
		    case 74:y=standard-6*notes_gap+scaledOffsetY;break;
		    case 76:y=standard-7*notes_gap+scaledOffsetY;break;
		    case 77:y=standard-8*notes_gap+scaledOffsetY;break;
		    case 79:y=standard-9*notes_gap+scaledOffsetY;break;
		    case 81:y=standard-10*notes_gap+scaledOffsetY;break;
		    case 83:y=standard-11*notes_gap+scaledOffsetY;break;
		default:y=-20*Constant.ratio_y;break;
		}
		return y;
	}
	//有重复音符=true
	public boolean hasRepeatedNote(byte ...compareArray ){
		boolean found=false;
		//排序
		for(int i = 0; i < compareArray.length; i++){
	       for(int j = i + 1; j < compareArray.length; j++){
	            //如果array[j]小于array[i]，则交换，这样可以升序排列
	            if(compareArray[j]<compareArray[i]){
	            	compareArray[j]=(byte) (compareArray[j]^compareArray[i]);
	            	compareArray[i]=(byte) (compareArray[j]^compareArray[i]);
	            	compareArray[j]=(byte) (compareArray[j]^compareArray[i]);
	            }
	        }
	    }
		//判断相邻是否相同
		for (int i = 0; i < compareArray.length-1; i++) {
			if (compareArray[i]==compareArray[i+1]) {
				found=true;
				break;
			}
		}
		return found;
	}
	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int loc_x = (int) event.getX();
		int loc_y = (int) event.getY();
			if (event.getAction()==MotionEvent.ACTION_UP) {
				switch (activityID) {
				case ACTIVITY_ID_EARSINGLE:
				case ACTIVITY_ID_EARDOUBLE:
				case ACTIVITY_ID_EARCHORD:
					if (!viewLocked) showClearWindow(questionCount, loc_x,loc_y);
					break;
				case ACTIVITY_ID_SINGINGLISTENINGEXAM:
					if (!isTestOver) {
						if (!viewLocked) confirmTouchTitle(0, loc_x, loc_y);
					}else {
						if (popup_result!=null&&popup_result.isShowing()) {
							popup_result.dismiss();
						}
						confirmTouchTitle(1, loc_x, loc_y);
					}
				break;
				default:break;
				}
			}
		return true;
	}
	/**
	 * 点击题目位置，切换当前题目并播放
	 * @param x 坐标x
	 */
	private void showClearWindow(int total,float x,float y){
		int i;
		float gapStart,gapLength;
		gapLength=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/total;
		for (i = 0; i < total; i++) {
			gapStart=gapMarginLeft+i*gapLength;
			if (x>gapStart&&x<gapStart+gapLength&&y>practice_y+50*ratio_x&&y<practice_y+94*ratio_x){
				needRedirect=i != index;
				System.out.println("showClearWindow()方法-->点击到的是第"+(i+1)+"题");
				break;
			}
		}
		popup_clear.setWidth((int)(90*ratio_x));popup_clear.setHeight((int)(100*ratio_y));//设置PopupWindow的显示宽高。直接在xml填充无效
		switch (activityID) {
		case ACTIVITY_ID_EARSINGLE:
			if (i<total) {
				index=i;
				mPianoKeySound.playsound(listResult.get(index));
			}else{
				System.out.println("判断题数出错");
			}
			drawUserBitmap(1);//总是需要重绘
			break;
		case ACTIVITY_ID_EARDOUBLE:
			if (i<total) {
				index=i;
				mPianoKeySound.playsound(listResult.get(index*2));
				mPianoKeySound.playsound(listResult.get(index*2+1));		
			}
			drawUserBitmap(2);
			break;
		case ACTIVITY_ID_EARCHORD:
			if (i<total) {
				index=i;
				ChordModel cm=chordModels.get(index);
				for (int j = 0; j < cm.getResults().size(); j++) {
					mPianoKeySound.playsound(cm.getResults().get(j));
				}
			}
			drawUserBitmap(3);
			break;
		default:
			break;
		}
		if (i<total) {
			// The keyboard moves only when the question changed. It goes to the answer note for a
			// single note, the second entry for an interval, or the highest note for a chord.
			if (needRedirect) {//点击位置与当前位置不同
				if (activityID == ACTIVITY_ID_EARSINGLE) {
					keyboardPanel.relocatePianoKeyBoard(listResult.get(index));
				} else if (activityID == ACTIVITY_ID_EARDOUBLE) {
					keyboardPanel.relocatePianoKeyBoard(listResult.get(index*2+1));
				} else {
					keyboardPanel.relocatePianoKeyBoard(chordModels.get(index).getMaxNote());
				}
			}
		}
	}
	/**
	 * 总谱界面点击题目
	 * @param touchMode 0:答题中点击;1:测试结束后查看参考答案
	 * @param x
	 * @param y
	 */
	private void confirmTouchTitle(int touchMode,int x,int y) {
		int i,tabFlag=sle.getFlagSpec();
		float gapStart=0,gapLength=0;//画popup窗体需要的位置
		int w,h;
		Bitmap bitmap=null;//弹窗
		boolean isPopup=false;
		switch (tabFlag) {
		case 0:
			ArrayList<Integer> signList=sle.getSignList_single();
			int amount=sle.getAmount_single();			
			gapLength=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/amount;
			for (i = 0; i < amount; i++) {
				gapStart=gapMarginLeft+i*gapLength;
				if (x>gapStart&&x<gapStart+gapLength&&y>test_y+50*ratio_x&&y<test_y+94*ratio_x){
					System.out.println("-->[单音测试]第"+(i+1)+"题=---"+gapStart+","+gapLength);break;
				}
			}
			if (touchMode == 0) {//点击模式
				if (i<amount&&userDataMap_single.containsKey(i)) {
					index=i;	
					isPopup=true;
					break;
				}
			}else{//查看参考答案
				// && binds tighter than ||, so the test means: i in range with a sign of 0, or i
				// in range with no sign.
				if (i<amount&&signList.get(i)!=null&&signList.get(i)==0||i<amount&&signList.get(i)==null) {
					bitmap=paintSingleRefBitmapList.get(i);
					tv_standard_result.setWidth(bitmap.getWidth());tv_standard_result.setHeight(bitmap.getHeight());
					tv_standard_result.setBackgroundDrawable(new BitmapDrawable(bitmap));
					isPopup=true;
					index=i;	
					break;
				}
			}
			if (i<amount) {index=i;	}
			break;
		case 1:
			ArrayList<Integer> signList_double =sle.getSignList_double();
			int amount_double=sle.getAmount_double();			
			gapLength=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/amount_double;
			for (i = 0; i < amount_double; i++) {
				gapStart=gapMarginLeft+i*gapLength;
				if (x>gapStart&&x<gapStart+gapLength&&y>test_y+50*ratio_x&&y<test_y+94*ratio_x){
					System.out.println("-->[音程测试]第"+(i+1)+"题=---"+gapStart+","+gapLength);break;
				}
			}
			if (touchMode == 0) {//点击模式
				if (i<amount_double&&userDataMap_double.containsKey(i)) {
					index=i;
					isPopup=true;
					break;
				}
			}else{//查看参考答案
				if (i<amount_double&&signList_double.get(i)!=null&&signList_double.get(i)==0||i<amount_double&&signList_double.get(i)==null) {
					flags[0]=double_flag.get(index*2);temps[0]=double_data.get(index*2);
					flags[1]=double_flag.get(index*2+1);temps[1]=double_data.get(index*2+1);	
					bitmap=paintDoubleRefBitmapList.get(i);
					tv_standard_result.setWidth(bitmap.getWidth());tv_standard_result.setHeight(bitmap.getHeight());
					tv_standard_result.setBackgroundDrawable(new BitmapDrawable(bitmap));
					isPopup=true;
					index=i;			
					break;
				}
			}		
			isPopup=false;
			if (i<amount_double) {index=i;	}
			break;
		case 2:
			ArrayList<Integer> signList_chord=sle.getSignList_chord();
			int amount_chord=sle.getAmount_chord();			
			gapLength=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/amount_chord;
			for (i = 0; i < amount_chord; i++) {
				gapStart=gapMarginLeft+i*gapLength;
				if (x>gapStart&&x<gapStart+gapLength&&y>test_y+50*ratio_x&&y<test_y+94*ratio_x){
					System.out.println("-->[和弦测试]第"+(i+1)+"题=---"+gapStart+","+gapLength);break;
				}
			}
			if (touchMode == 0) {//点击模式
				if (i<amount_chord&&userDataMap_chord.containsKey(i)) {
					index=i;
					isPopup=true;
					break;
				}
			}else{//查看参考答案
				if (i<amount_chord&&signList_chord.get(i)!=null&&signList_chord.get(i)==0||i<amount_chord&&signList_chord.get(i)==null) {	
					ChordModel cm=chordModels.get(i);
					for (int j = 0; j < cm.getResults().size(); j++) {
						flags[j]=cm.getFlags().get(j);
						temps[j]=cm.getTemps().get(j);
					}
					bitmap=paintChordRefBitmapList.get(i);
					tv_standard_result.setWidth(bitmap.getWidth());tv_standard_result.setHeight(bitmap.getHeight());
					tv_standard_result.setBackgroundDrawable(new BitmapDrawable(bitmap));
					isPopup=true;
					index=i;			
					break;
				}
			}
			isPopup=false;
			if (i<amount_chord) {index=i;	}
			break;
		default:break;
		}
		// Redraws so the indicator follows the new index.
		invalidate();
		if (touchMode == 0&&isPopup) {
			popup_clear.setWidth((int)(90*ratio_x));popup_clear.setHeight((int)(100*ratio_y));//设置PopupWindow的显示宽高。直接在xml填充无效
		}else if (touchMode == 1&&isPopup&&bitmap!=null) {
			w=bitmap.getWidth();h=bitmap.getHeight();
			popup_result.setWidth((int)(w+5*ratio_x));
			popup_result.setHeight((int)(h+5*ratio_y));
			popup_result.showAsDropDown(this, (int)(gapLength/2+gapStart)-popup_result.getWidth()/2,-h);
			popup_result.showAsDropDown(this, (int)(gapLength/2+gapStart)-popup_result.getWidth()/2,-popup_result.getHeight());
		}
	}
	/**
	 * 画分割线，并记录每份的x坐标
	 * 
	 * @param drawCanvas
	 * @param count
	 * @param startY
	 * @param stopY
	 * @param flag=0:记录到listNoteCurX；flag=1:记录到templistNoteCurX
	 */
	public void drawSplitLine(Canvas drawCanvas,int count,int startY,int stopY,int flag) {
		int startPixelY,stopPixelY;
		startPixelY=(int) (startY*ratio_y);
		stopPixelY=(int) (stopY*ratio_y);
		if (flag==0) {
			listNoteCurX.clear();
		}else {		
			templistNoteCurX.clear();
		}
		// gap times count ends the columns at 845*ratio_x: gapMarginLeft + 830*ratio_x -
		// gapMarginLeft + 15*ratio_x.
		gap=(FIVE_LINE_WIDTH*ratio_x-(gapMarginLeft-15*ratio_x))/count;
		boolean isOffset=false;
		//份数超过20时，最后一条分割线画在右边界
		if (count>20) {
			isOffset=true;
		}
		for (int col = 0; col < count; col++) {
			if (col!=count-1) {
				drawCanvas.drawLine(col*gap+(gapMarginLeft+gap), startPixelY, col*gap+(gapMarginLeft+gap), stopPixelY,paint);
			}else {
				if (!isOffset) {
					drawCanvas.drawLine(col*gap+(gapMarginLeft+gap), startPixelY, col*gap+(gapMarginLeft+gap), stopPixelY,paint);
				}else {
					drawCanvas.drawLine(845*ratio_x, startPixelY, 845*ratio_x, stopPixelY,paint);
				}
			}
			/*****存储实时的x坐标，便于作指定音符的绘制*******/
			if (flag==0) {
				listNoteCurX.add((int)(gapMarginLeft+gap*col));
			}else {
				templistNoteCurX.add((int)(gapMarginLeft+gap*col));	
			}
		}
	}
	/**
	 * 画题目序号
	 * 
	 * @param drawCanvas
	 * @param count
	 * @param startY
	 */
	public void drawTitleNum(Canvas drawCanvas,int count,int startY) {
		for (int j = 0; j < count; j++) {
			String text="("+(j+1)+")";
			drawCanvas.drawText(text,gapMarginLeft+gap*j+(gap-mPaint.measureText(text))/2,startY*ratio_y, mPaint);
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float indicator_x=(gap-indicator.getWidth())/2+listNoteCurX.get(index);
		float indicator_y=startY*ratio_y-indicator.getHeight()-(fm.bottom-fm.top);
	}
	/**
	 * 画提示信息(正确/错误/未作答)
	 * @param drawCanvas
	 * @param signs
	 * @param startY
	 */
	public void drawTips(Canvas drawCanvas,ArrayList<Integer> signs,int startY) {
		if (drawCanvas==null) {
			drawCanvas=cacheCanvas;
		}
		String right="(正确)",wrong="(错误)",blank="(未作答)";
		for (int i = 0; i < signs.size(); i++) {
			if (signs.get(i)!=null) {
				if (signs.get(i)==0) {
					tipPaint.setColor(Color.RED);
					drawCanvas.drawText(wrong, gapMarginLeft+gap*i+gap/2+13*ratio_x, startY*Constant.ratio_y, tipPaint);
				}else {
					tipPaint.setColor(Color.GREEN);
					drawCanvas.drawText(right, gapMarginLeft+gap*i+gap/2+13*ratio_x, startY*Constant.ratio_y, tipPaint);
				}
			}else {
				tipPaint.setColor(Color.GRAY);
				drawCanvas.drawText(blank, gapMarginLeft+gap*i+gap/2+13*ratio_x, startY*Constant.ratio_y, tipPaint);
			}
		}
		invalidate();
	}
	/**
	 * 画五线谱及谱号
	 * 
	 * @param drawCanvas
	 * @param startY
	 */
	public void drawMusicalStave(Canvas drawCanvas,float startY) {
		float y=(int) (startY*ratio_y);
		for (int i = 0; i < 5; i++) {
			drawCanvas.drawLine(15, y, 845*ratio_x, y, paint);
			y+=11*ratio_y;
		}
		// Steps y back to the bottom line so the clef hangs from it, its bottom reaching
		// 23*ratio_y below that line.
		y-=11*Constant.ratio_y;
		/*******************画谱号*****************/
		float offsetY=g_clef.getHeight()-23*Constant.ratio_y;
		drawCanvas.drawBitmap(g_clef, 15, y-offsetY, null);
	}
	/**
	 * 消除单个音符(空实现)
	 */
	public void clearOneNote(int drawMode, int top) {
	}
	
	/**
	 * 画用户答题界面
	 * 
	 * @param mode
	 *            1:单音模式;2:音程模式;3:和弦模式
	 */
	public void drawUserBitmap(int mode) {
		if (userBitmap != null) {
			if (!userBitmap.isRecycled()) {
				// The old bitmap is recycled before the field is replaced, so a reference kept
				// from setUserBitmap must not be drawn after this.
				userBitmap.recycle();
			}
		}
		cacheCanvas=new Canvas();
		userBitmap=Bitmap.createBitmap(DRAW_BITMAP_WIDTH,DRAW_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
		cacheCanvas.setBitmap(userBitmap);
		cacheCanvas.clipRect(0, 0,userBitmap.getWidth(),userBitmap.getHeight());
		drawMusicalStave(cacheCanvas, 50);
		drawSplitLine(cacheCanvas, questionCount, 50, 94, 0);
		drawTitleNum(cacheCanvas, questionCount, 20);
		switch (mode) {
		case 1:		
			for(Iterator<Integer> iterator=userDataMap_single.keySet().iterator();iterator.hasNext();){		
				int question =iterator.next();
				TitleModel titleModel=userDataMap_single.get(question);
				MonoModel mm=titleModel.getMonoModel();
				drawRule_single(cacheCanvas, mm.getFlag(), mm.getTemp(),0f,titleModel.getPaintX());
			}
			break;
		case 2:		
			for(Iterator<Integer> iterator=userDataMap_double.keySet().iterator();iterator.hasNext();){
				int question =iterator.next();
				TitleModel titleModel=userDataMap_double.get(question);
				IntervalModel im=titleModel.getIntervalModel();
				// An interval with only its first note entered is drawn as a single note.
				if (im.getType()==1) {//只输入了一个音
					drawRule_single(cacheCanvas, im.getFlagArr()[0],im.getTempArr()[0], 0f, titleModel.getPaintX());
				}else {//完整音程
					drawRule_double(cacheCanvas, im.getFlagArr(),im.getTempArr(), 0f,titleModel.getPaintX());
				}
			}
			break;
		case 3:
			for(Iterator<Integer> iterator=userDataMap_chord.keySet().iterator();iterator.hasNext();){						
				int question =iterator.next();
				TitleModel titleModel=userDataMap_chord.get(question);
				ChordModel cm=titleModel.getChordModel();
				for (int j = 0; j < cm.getFlags().size(); j++) {
					flags[j]=cm.getFlags().get(j);
					temps[j]=cm.getTemps().get(j);
				}
				// A chord's type is the number of notes entered and picks the one-, two-, three-
				// or four-note layout.
				if (cm.getType()==1) {
					drawRule_single(cacheCanvas, flags[0], temps[0], 0f, titleModel.getPaintX());
				}else {
					if (cm.getType()==2) {
						drawRule_double(cacheCanvas, flags, temps, 0f,titleModel.getPaintX());
					}else if (cm.getType()==3) {
						drawRule_treble(cacheCanvas, flags, temps, 0f,titleModel.getPaintX());
					}else {
						//四音符和弦
						drawRule_quadruple(cacheCanvas, flags, temps, 0f, titleModel.getPaintX());
					}
				}
			}
			break;
		default:break;
		}
		invalidate();
	}
	/**
	 * 画全部标准答案
	 * 
	 * @param mode
	 *            1:单音模式;2:音程模式;3:和弦
	 */
	public void drawResultBitmap(int mode) {
		index=0;
		if (resultBitmap != null) {
			if (!resultBitmap.isRecycled()) {
				resultBitmap.recycle();
			}
		}
		resultBitmap=Bitmap.createBitmap(DRAW_BITMAP_WIDTH,DRAW_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);	
		cacheCanvas=new Canvas();
		cacheCanvas.setBitmap(resultBitmap);
		cacheCanvas.clipRect(0, 0,resultBitmap.getWidth(),resultBitmap.getHeight());
		int startY=30;
		drawMusicalStave(cacheCanvas, startY);
		drawSplitLine(cacheCanvas, questionCount, startY, startY+FIVE_LINE_HEIGHT, 0);
		switch (mode) {
			case 1:
				for (int i = 0; i < listFlag.size(); i++) {
					drawRule_single(cacheCanvas, listFlag.get(i), listTemp.get(i), -20, listNoteCurX.get(i));
				}
			break;
			case 2:
				// Interval entries come in pairs; the pair at i goes in column i/2.
				for (int i = 0; i < listFlag.size();i+=2) {
					flags[0]=listFlag.get(i);temps[0]=listTemp.get(i);
					flags[1]=listFlag.get(i+1);temps[1]=listTemp.get(i+1);
					drawRule_double(cacheCanvas, flags, temps, -20, listNoteCurX.get(i/2));
				}
			break;
			case 3:
				for (int i = 0; i < chordModels.size(); i++) {
					ChordModel cm=chordModels.get(i);
					ArrayList<Byte> chordFlags=cm.getFlags(),chordTemps=cm.getTemps();
					int j;
					for (j= 0; j < chordFlags.size(); j++) {flags[j]=chordFlags.get(j);}
					for(j= 0;j<chordTemps.size();j++){temps[j]=chordTemps.get(j);}	
					// Standard chords are drawn with the three-note layout when type is 3,
					// otherwise with the four-note layout.
					if (cm.getType()==3) {
						drawRule_treble(cacheCanvas, flags, temps, -20, listNoteCurX.get(i));	
					}else {
						drawRule_quadruple(cacheCanvas, flags, temps, -20,listNoteCurX.get(i));
					}
				}
			break;
			default:break;
		}
		invalidate();
	}
	/**
	 * 展示答案
	 */
	public void showResult() {
		// Switches onDraw to the layout that shows both the user's answers and the standard
		// answers.
		showResultFlag=true;
		invalidate();
	}
	/**
	 * 展示下一题界面
	 * @param mode
	 */
	public void showNextQuestionView(int mode){
		//数据从RandomQuestion获取
		questionCount=mRandomQuestion.getCount();
		if (mode==1||mode==2) {
			 listFlag = mRandomQuestion.getListFlag();
			 listTemp = mRandomQuestion.getListTemp();
			 listResult = mRandomQuestion.getListResults();
		 }else {
			chordModels=mRandomQuestion.getLib_result();
		}
		showResultFlag=false;
		if (userDataMap_single != null) userDataMap_single.clear();
		if (userDataMap_double != null) userDataMap_double.clear();
		if (userDataMap_chord != null) userDataMap_chord.clear();
		showResultFlag=false;
		drawResultBitmap(mode);
		drawUserBitmap(mode);
		invalidate();
	}
	/**
	 * 预生成所有参考答案
	 */
	public void testDrawAllRefBitmap(){
		if (paintSingleRefBitmapList != null) {
			paintSingleRefBitmapList.clear();
		}else{
			paintSingleRefBitmapList = new ArrayList<Bitmap>();
		}
		note=Constant.greenNote;
		note_flag_down=Constant.green_flag_down;
		note_flag_up=Constant.green_flag_up;
		for (int i = 0; i < single_data.size(); i++) {
			paintSingleRefBitmapList.add(paintReferenceBitmap(1, single_flag.get(i), single_data.get(i),null,null,null,130));
		}
		
		if (paintDoubleRefBitmapList!=null) {
			paintDoubleRefBitmapList.clear();
		}else {
			paintDoubleRefBitmapList=new ArrayList<Bitmap>();
		}
		for (int i = 0; i < double_data.size(); i+=2) {
			flags[0]=double_flag.get(i);flags[1]=double_flag.get(i+1);
			temps[0]=double_data.get(i);temps[1]=double_data.get(i+1);
			paintDoubleRefBitmapList.add(paintReferenceBitmap(2, 0, 0, flags, temps,null,130));
		}
		if (paintChordRefBitmapList!=null) {
			paintChordRefBitmapList.clear();
		}else {
			paintChordRefBitmapList=new ArrayList<Bitmap>();
		}
		for (int i = 0; i < chordModels.size(); i++) {
			ChordModel cm=chordModels.get(i);
			for (int j = 0; j < cm.getResults().size(); j++) {
				flags[j]=cm.getFlags().get(j);
				temps[j]=cm.getTemps().get(j);
			}
			paintChordRefBitmapList.add(paintReferenceBitmap(cm.getType(), 0, 0, flags, temps,null,130));
		}
		note=Constant.blackNote;
		note_flag_down=Constant.black_flag_down;
		note_flag_up=Constant.black_flag_up;
	}
	/**
	 * 开启总谱测试
	 * @param amount 题目数量
	 * @param mode 模式
	 */
	public void testDrawUserBitmap(int amount,int mode) {
		note=Constant.blackNote;
		note_flag_up=Constant.black_flag_up;
		note_flag_down=Constant.black_flag_down;
		g_clef=Constant.blackStaff;
		index=0;
		questionCount=amount;
		drawUserBitmap(mode);
	}
	/**
	 * 绘制标准答案
	 * @param mode
	 */
	public void testDrawResultBitmap(int mode) {
		questionCount=mRandomQuestion.getCount();
		if (mode==1||mode==2) {
			listFlag = mRandomQuestion.getListFlag();
			listTemp = mRandomQuestion.getListTemp();
			listResult = mRandomQuestion.getListResults();
			if (sle!=null) {//总谱
				if (mode==1) {
					single_flag.clear();single_data.clear();
					for (int i = 0; i < listFlag.size(); i++) {
						single_flag.add(listFlag.get(i));
						single_data.add(listTemp.get(i));
					}
				}else {
					double_flag.clear();double_data.clear();
					for (int i = 0; i < listFlag.size(); i++) {
						double_flag.add(listFlag.get(i));
						double_data.add(listTemp.get(i));
					}
				}
			}
		}else {
			chordModels=mRandomQuestion.getLib_result();
			System.out.println("StaveView================"+chordModels);
		}
		drawResultBitmap(mode);
	}
	/**
	 * 重置逐步绘制所用的底图
	 * @param amount
	 */
	void testResetParam(int amount) {
		System.out.println("testResetParma  amount:"+amount);
		index=0;
		note=Constant.greenNote;
		g_clef=Constant.redStaff;
		note_flag_up=Constant.green_flag_up;
		note_flag_down=Constant.green_flag_down;
		testBitmap=Bitmap.createBitmap(DRAW_BITMAP_WIDTH,DRAW_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);		
		cacheCanvas=new Canvas();
		cacheCanvas.setBitmap(testBitmap);
		cacheCanvas.clipRect(0, 0,DRAW_BITMAP_WIDTH,DRAW_BITMAP_HEIGHT);
		drawMusicalStave(cacheCanvas, 30);
		drawSplitLine(cacheCanvas, amount, 30, 74, 1);
	}
	/**
	 * 逐步画答案(总谱)
	 * @param drawMode
	 * @param flag
	 * @param noteID
	 * @param arrayFlag,音程与和弦
	 * @param arrayNoteID，音程与和弦
	 * @param offsetY
	 * @param index 
	 */
	public Bitmap testStepByStep(int drawMode,int flag, int noteID, byte[]arrayFlag,byte[]arrayNoteID,int offsetY,int index){
		g_clef=Constant.redStaff;
		note_flag_down=Constant.green_flag_down;
		note_flag_up=Constant.green_flag_up;
		note=Constant.greenNote;
		
		Bitmap stepBitmap=Bitmap.createBitmap(testBitmap);//每次更新使用旧的bitmap作为母版
		cacheCanvas=new Canvas();
		cacheCanvas.setBitmap(stepBitmap);	
		int startX=templistNoteCurX.get(index);
		switch (drawMode) {
		case 1:
			drawRule_single(cacheCanvas, flag, noteID, offsetY, startX);
			break;
		case 2:
			drawRule_double(cacheCanvas, arrayFlag, arrayNoteID, offsetY,startX);
			break;
		case 3:
			drawRule_treble(cacheCanvas, arrayFlag, arrayNoteID, offsetY,startX);
			break;
		case 4:
			drawRule_quadruple(cacheCanvas, arrayFlag, arrayNoteID, offsetY,startX);
			break;
		default:
			break;
		}
		testBitmap=stepBitmap;
		return stepBitmap;
	}
	/**
	 * 改变绘制主题颜色
	 * @param flag
	 */
	private void resetPaintRes(int flag){
		if (flag == 0) {//黑色
			note=Constant.blackNote;
			g_clef=Constant.blackStaff;
			note_flag_up=Constant.black_flag_up;
			note_flag_down=Constant.black_flag_down;
		}else {//绿色
			note=Constant.greenNote;
			g_clef=Constant.redStaff;
			note_flag_up=Constant.green_flag_up;
			note_flag_down=Constant.green_flag_down;
		}
	}
	/**
	 * 清理玩家作的答案信息
	 */
	public void clearUserData(){
		userDataMap_single.clear();
		userDataMap_double.clear();
		userDataMap_chord.clear();
	}
	/**
	 * Draws one answer on its own white staff bitmap, width*ratio_x wide. The staff sits at 50,
	 * matching getY, so notes use offsetY 0. Modes 1 to 4 draw a single note, an interval, a triad
	 * or a four-note chord at a fixed start x with gap 100*ratio_x. Mode 5 draws every chord in
	 * cms in a row, 75*ratio_x apart starting at 40*ratio_x. It rebinds cacheCanvas and overwrites
	 * gap and paintX.
	 */
	public Bitmap paintReferenceBitmap(int drawMode,int flag,int temp,byte flags[],byte temps[],ArrayList<ChordModel> cms,int width){
		Bitmap refBitmap=Bitmap.createBitmap((int)(width*ratio_x),DRAW_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
		cacheCanvas=new Canvas();
		cacheCanvas.setBitmap(refBitmap);
		cacheCanvas.drawColor(Color.WHITE);
		cacheCanvas.clipRect(0, 0,refBitmap.getWidth(),refBitmap.getHeight());
		paint.setColor(Color.BLACK);
		//画五线谱
		float startY=50;
		float y=startY*Constant.ratio_y;	
		int i;
		if (drawMode!=5) {	
			for (int line = 0; line < 5; line++) {
				cacheCanvas.drawLine(0, y, width*ratio_x, y, paint);
				y+=11*ratio_y;
			}
			y-=11*Constant.ratio_y;
			float offsetY=g_clef.getHeight()-23*Constant.ratio_y;
			cacheCanvas.drawBitmap(g_clef, 0, y-offsetY, null);
			if (width==(int) (140*ratio_x)) {
				paintX=(int) (40*ratio_x);
			}else {
				paintX=(int) (20*ratio_x);
			}
			gap=(int) (100*ratio_x);
		}else {
			for (i = 0; i < 5; i++) {
				cacheCanvas.drawLine(0, y, width*ratio_x, y, paint);
				y+=11*ratio_y;
			}
			y-=11*Constant.ratio_y;
			float offsetY=g_clef.getHeight()-21*ratio_y;
			cacheCanvas.drawBitmap(g_clef, 0, y-offsetY, null);
			gap=(int) (75*ratio_x);
		}
		switch (drawMode) {
		case 1:
			drawRule_single(cacheCanvas, flag, temp, startY-50, paintX);
			break;
		case 2:
			drawRule_double(cacheCanvas, flags, temps, startY-50, paintX);
			break;
		case 3:
			drawRule_treble(cacheCanvas, flags, temps, startY-50, paintX);
			break;
		case 4:
			drawRule_quadruple(cacheCanvas, flags, temps, startY-50, paintX);
			break;
		case 5:
			for (i = 0; i < cms.size(); i++) {
				
				paintX=(int) (40*ratio_x+gap*i);
				ChordModel cm=cms.get(i);
				for (int j = 0; j < cm.getType(); j++) {
					// Copies into the field arrays rather than the parameters, because mode 5
					// takes its notes from cms.
					this.flags[j]=cm.getFlags().get(j);
					this.temps[j]=cm.getTemps().get(j);
				}
				if (cm.getType()==3) {
					drawRule_treble(cacheCanvas, this.flags, this.temps, startY-50, paintX);
				}else {
					drawRule_quadruple(cacheCanvas, this.flags, this.temps, startY-50, paintX);
				}
			}
			break;
		default:break;
		}
		return refBitmap;
	}
	//和弦连接选择框
	public ArrayList<Bitmap> paintChordConnChoiceBitmap(ArrayList<ConnModel> list){
		ArrayList<Byte> listdata_byte=null;
		ArrayList<String> listdata_string=null;
		ArrayList<Bitmap> listImage=new ArrayList<Bitmap>();
		boardPaint.setColor(Color.GRAY);
		for (int i = 0; i < list.size(); i++) {
			int w=(int) (214*ratio_x),h=(int) (83*ratio_y);
			Bitmap choiceBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
			connCanvas.setBitmap(choiceBitmap);
			connCanvas.clipRect(0, 0,choiceBitmap.getWidth(),choiceBitmap.getHeight());
			connCanvas.drawColor(Color.WHITE);
			int type;//0:三和弦连接；1:三、七和弦连接
			int totalLength;
			ConnModel connModel=list.get(i);
			if ("conn3".equals(connModel.getName())) {
				type=0;
				listdata_byte=connModel.getConn3Chord();
				totalLength=listdata_byte.size();
			}else {
				type=1;
				listdata_string=connModel.getConn37Chord();
				totalLength=listdata_string.size();
			}
			int eachBitmapWidth=picture3ChordMap.get(1).getWidth();
			// Centering assumes every picture is as wide as three-note picture 1. For example,
			// three 40 px pictures in a 214 px box start at x 47.
			float startX=(choiceBitmap.getWidth()-totalLength*eachBitmapWidth)/2.0f;
			Bitmap src;
			switch (type) {
					case 0:
						for (int j = 0; j < listdata_byte.size(); j++) {
							int key=listdata_byte.get(j);
							src=picture3ChordMap.get(key);
							int srcWidth = src.getWidth();
							int srcHeight = src.getHeight();
							connCanvas.drawBitmap(src,j*srcWidth+startX,(83*ratio_y-srcHeight)/2,null);
						}						
						connCanvas.drawRect(0+3*ratio_x, 0+3*ratio_y,choiceBitmap.getWidth()-3*ratio_x, choiceBitmap.getHeight()-3*ratio_y, boardPaint);
					break;
					case 1:					
						for (int j = 0; j < listdata_string.size(); j++) {
							String [] info=listdata_string.get(j).split("c");					
							int key=Integer.parseInt(info[1]);
							if ("3".equals(info[0])) {
								src=picture3ChordMap.get(key);
								int srcWidth = src.getWidth();
								int srcHeight = src.getHeight();
								connCanvas.drawBitmap(src,j*srcWidth+startX,(83*ratio_y-srcHeight)/2,null);
							}else {
								src=picture7ChordMap.get(key);
								int srcWidth = src.getWidth();
								int srcHeight = src.getHeight();
								// Seven-note pictures are shifted 5*ratio_x to the right.
								connCanvas.drawBitmap(src,j*srcWidth+startX+5.0f*ratio_x,(83*ratio_y-srcHeight)/2 , null);																									
							}
						}						
						connCanvas.drawRect(0+3*ratio_x, 0+3*ratio_y,choiceBitmap.getWidth()-3*ratio_x, choiceBitmap.getHeight()-3*ratio_y, boardPaint);
					break;
					default:break;
				}
			listImage.add(choiceBitmap);
		}
		return listImage;
	}
	/**
	 * Redraws the border of an existing choice image in the given color, on the image itself, and
	 * returns the same object.
	 */
	public Bitmap showBitmap(Bitmap bitmap,int color){
		connCanvas.setBitmap(bitmap);
		boardPaint.setColor(color);
		connCanvas.drawRect(0+3*ratio_x, 0+3*ratio_y,bitmap.getWidth()-3*ratio_x, bitmap.getHeight()-3*ratio_y, boardPaint);
		return bitmap;
	}
	/**
	 * Loads the chord pictures into maps keyed by 1-based position in the resource arrays, each
	 * scaled by tool.zoomBitmap with 40, 40. A resource that appears twice in an array is stored
	 * under two separate keys. Also creates connCanvas.
	 */
	public void loadConnBitmap() {
		int[] material3chord={R.drawable.do_chord3_turn0,R.drawable.do_chord3_turn0,R.drawable.fa_chord3_turn0,R.drawable.so_chord3_turn0,R.drawable.do_chord3_turn1,R.drawable.fa_chord3_turn1,R.drawable.so_chord3_turn1,R.drawable.do_chord3_turn2,R.drawable.fa_chord3_turn2,R.drawable.ri_chord3_turn0,R.drawable.mi_chord3_turn0,R.drawable.la_chord3_turn0,R.drawable.la_chord3_turn0,R.drawable.ri_chord3_turn1,R.drawable.mi_chord3_turn1,R.drawable.la_chord3_turn1,R.drawable.la_chord3_turn1,R.drawable.ri_chord3_turn2,R.drawable.mi_chord3_turn2,R.drawable.la_chord3_turn2,R.drawable.si_chord3_turn0,R.drawable.si_chord3_turn0,R.drawable.si_chord3_turn1,R.drawable.si_chord3_turn2,R.drawable.fa_chord3_turn2,R.drawable.so_chord3_turn2,R.drawable.so_chord3_turn1,R.drawable.mi_chord3_turn2};
		int[] material7chord={R.drawable.do_chord7_turn0,R.drawable.fa_chord7_turn0,R.drawable.do_chord7_turn1,R.drawable.fa_chord7_turn1,R.drawable.do_chord7_turn2,R.drawable.fa_chord7_turn2,R.drawable.do_chord7_turn3,R.drawable.ri_chord7_turn0,R.drawable.mi_chord7_turn0,R.drawable.la_chord7_turn0,R.drawable.la_chord7_turn0,R.drawable.ri_chord7_turn1,R.drawable.mi_chord7_turn1,R.drawable.la_chord7_turn1,R.drawable.la_chord7_turn1,R.drawable.ri_chord7_turn2,R.drawable.mi_chord7_turn2,R.drawable.la_chord7_turn2,R.drawable.ri_chord7_turn3,R.drawable.la_chord7_turn3, R.drawable.si_chord7_turn0,R.drawable.si_chord7_turn0,R.drawable.si_chord7_turn1,R.drawable.si_chord7_turn2,R.drawable.si_chord7_turn3,R.drawable.so_chord7_turn0,R.drawable.so_chord7_turn1,R.drawable.so_chord7_turn2,R.drawable.so_chord7_turn3,R.drawable.si_chord7_turn0,R.drawable.si_chord7_turn0,R.drawable.si_chord7_turn1,R.drawable.si_chord7_turn2,R.drawable.si_chord7_turn3,R.drawable.ri_chord7_turn3,R.drawable.mi_chord7_turn3, R.drawable.so_chord7_turn3,R.drawable.so_chord7_turn1,R.drawable.fa_chord7_turn2,R.drawable.so_chord7_turn2,R.drawable.mi_chord7_turn2};
		picture3ChordMap=new HashMap<Integer, Bitmap>();
		picture7ChordMap=new HashMap<Integer, Bitmap>();
		connCanvas=new Canvas();
		for (int i = 0; i < material3chord.length; i++) {
			picture3ChordMap.put(i+1, tool.zoomBitmap(context,material3chord[i],40,40));
		}
		for (int i = 0; i < material7chord.length; i++) {
			picture7ChordMap.put(i+1, tool.zoomBitmap(context,material7chord[i], 40,40));
		}
	}
	/**
	 * Deletes depth first: a directory's entries are removed before the directory itself, because
	 * File.delete fails on a non-empty directory.
	 */
	public void deletFiles(File file){
		if(file.exists()){
            if(file.isDirectory()){
                File [] files=file.listFiles();
                for(int i=0;i<files.length;i++){
                    this.deletFiles(files[i]);        //递归调用删除文件
                }
            }
            file.delete();
        }
        else{
            System.out.println("所删除的文件不存在!");
        }
	}
	/**
	 * Deletes the PNG named after bitmap.toString() in the picture folder on external storage, if
	 * it exists; the outcome is only logged.
	 */
	public void deleteBitmap(Bitmap bitmap){
		if (bitmap!=null) {
			File file = new File(Environment.getExternalStorageDirectory()+"/picture/"+ bitmap.toString() + ".png");
			 if (file.exists()) {
			if(file.delete()){
			System.out.println("删除成功!");
			}else{
			System.out.println("删除失败!");
			}
			 }
		}
	}
	/**
	 * Renders the whole view with draw() into a new view-sized bitmap and writes it as a PNG to
	 * the seesingbitmap folder on external storage. mkdir creates only that last folder. The
	 * stream is closed in finally, and errors are only printed.
	 */
	public void saveCanvasBitmap(){
		Bitmap bitmap = Bitmap.createBitmap(VIEW_WIDTH,VIEW_HEIGHT,Bitmap.Config.ARGB_8888);
		Canvas tempCanvas=new Canvas(bitmap);
		draw(tempCanvas);
		FileOutputStream fos = null;
        String filename=bitmap.toString().trim()+".png";
        File fileFolder = new File(Environment.getExternalStorageDirectory()+"/seesingbitmap/");
        if(!fileFolder.exists()){
            fileFolder.mkdir();
        }
        File pngFile = new File(fileFolder,filename);
        try {
        fos = new FileOutputStream(pngFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        } catch (FileNotFoundException e) {
        e.printStackTrace();
        } catch (IOException e) {
        e.printStackTrace();
        } finally{
        if (fos!=null) {
        try {
        fos.close();
        } catch (IOException e) {
        e.printStackTrace();
        }
        }
        }
	}
	/**
	 * Saves whichever of the result and user bitmaps exist, each to its own file.
	 */
	private void saveTotalBitmap(){
		if (resultBitmap!=null) {
			saveBitmap(resultBitmap);
		}
		if (userBitmap!=null) {
			saveBitmap(userBitmap);
		}
	}
    /**
     * Same file handling as saveCanvasBitmap, for a given bitmap; PNG is lossless, so quality 100
     * has no effect.
     */
    public void saveBitmap(Bitmap bitmap){
        FileOutputStream fos = null;
        String filename=bitmap.toString().trim()+".png";
        File fileFolder = new File(Environment.getExternalStorageDirectory()+"/seesingbitmap/");
        if(!fileFolder.exists()){
            fileFolder.mkdir();
        }
        File pngFile = new File(fileFolder,filename);
        try {
        fos = new FileOutputStream(pngFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        } catch (FileNotFoundException e) {
        e.printStackTrace();
        } catch (IOException e) {
        e.printStackTrace();
        } finally{
        if (fos!=null) {
        try {
        fos.close();
        } catch (IOException e) {
        e.printStackTrace();
        }
        }
        }
    }
	/**
	 * Marks each answered question with a red (x) for 0 or a green check otherwise, at the same
	 * spot drawTips uses; null entries get no mark. gap and the canvas must still match the user
	 * bitmap's columns.
	 */
	public void drawSubmitRespond(Canvas drawCanvas,float startY,ArrayList<Integer> result){
		for (int j = 0; j < result.size(); j++) {
			if (result.get(j)!=null) {
				String text;
				if (result.get(j)==0) {
					tipPaint.setColor(Color.RED);
					text="(x)";
				}else {
					tipPaint.setColor(Color.GREEN);
					text="(√)";
				}
				drawCanvas.drawText(text, gapMarginLeft+gap*j+gap/2+13*ratio_x, startY*Constant.ratio_y, tipPaint);
			}
		}
	}
	/**
	 * Grades single-note answers, recording 1, 0 or null per question in result. Returns -1 when
	 * there are no answers at all, 0 if any answer is wrong, otherwise 1, so unanswered questions
	 * do not count as wrong. mode 0 redraws the user bitmap with marks; any other mode passes
	 * result to the exam.
	 */
	public int checkAnswer_earsingle(int mode) {
		int flag=-1;
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<Byte> listResult=this.listResult;
		if (sle!=null) {//总谱:listResult已被音程题覆盖,单音答案取自single_flag/single_data
			listResult=new ArrayList<Byte>();
			for (int i = 0; i < single_data.size(); i++) {
				listResult.add((byte)(single_flag.get(i)+single_data.get(i)));
			}
		}
		if (userDataMap_single.size()!=0) {
			for (int i = 0; i < listResult.size(); i++) {
				TitleModel tm = userDataMap_single.get(i);
				if (null!=tm) {
					MonoModel mm = tm.getMonoModel();
					// byteValue unboxes the expected value so the comparison is numeric, not by
					// reference.
					if (mm.getResult() != listResult.get(i).byteValue()) {
						result.add(0);
						flag=0;
					}else {
						result.add(1);
					}
				} else {
					result.add(null);
				}
			}
			if (flag!=0) 
				flag=1;
		}else {
			for (int i = 0; i < listResult.size(); i++) {
				result.add(null);
			}
		}
		if (mode==0) {//点击模式
			if (flag!=-1) {
				drawUserBitmap(1);
				drawSubmitRespond(cacheCanvas,20,result);	
				invalidate();	
			}
		}else {
			System.out.println("-->modify single signlist:"+result);
			sle.setSignList_single(result);
		}
		return flag;
	}
	/**
	 * Grades intervals pair by pair, comparing question i/2 with entries i and i+1 and accepting
	 * the two notes in either order. Return values and modes are as in checkAnswer_earsingle.
	 * drawUserBitmap's invalidate only queues a redraw, so marks drawn after it still appear.
	 */
	public int checkAnswer_eardouble(int mode) {
		int flag=-1;
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (userDataMap_double.size()!=0) {
			for (int i = 0; i < listResult.size(); i+=2) {
				TitleModel tm=userDataMap_double.get(i/2);
				if (null!=tm) {
					IntervalModel im=tm.getIntervalModel();
					if (im.getResultArr()[0]==listResult.get(i)&&im.getResultArr()[1]==listResult.get(i+1)) {
						result.add(1);
					}else if (im.getResultArr()[1]==listResult.get(i)&&im.getResultArr()[0]==listResult.get(i+1)) {
						result.add(1);
					}else {
						result.add(0);
						flag=0;
					}
				}else {
					result.add(null);
				}
			}
			if (flag!=0) {
				flag=1;
			}
		}else {
			for (int i = 0; i < listResult.size(); i+=2) {
				result.add(null);
			}
		}
		if (mode==0) {//点击模式
			if (flag!=-1) {
				drawUserBitmap(2);		
				drawSubmitRespond(cacheCanvas,20,result);	
			}
		}else{
			System.out.println("-->modify double signlist:"+result);
			sle.setSignList_double(result);
		}
		return flag;
	}
	/**
	 * Grades chords with ChordModel.compareTo against the standard chord at the same index.
	 * Results, return values and modes are the same as in the other checks.
	 */
	public int checkAnswer_earchord(int mode) {
		int flag=-1;
		ArrayList<Integer> result = new ArrayList<Integer>();
		ChordModel cm;
		if (userDataMap_chord.size()!=0) {
			for (int i = 0; i < chordModels.size(); i++) {
				TitleModel tm;
				tm=userDataMap_chord.get(i);
				if (tm!=null){
					cm=tm.getChordModel();//用户
					if (!cm.compareTo(chordModels.get(i))) {
						flag=0;
						result.add(0);
					}else {
						result.add(1);
					}
				}else {
					result.add(null);
				}
			}
			if (flag!=0) {
				flag=1;
			}
		}else {
			for (int i = 0; i < chordModels.size(); i++) {
				result.add(null);
			}
		}
		if (mode==0) {
			if (flag!=-1) {
				// The user bitmap must be rebuilt first so the marks land on a fresh copy bound to
				// cacheCanvas.
				drawUserBitmap(3);//先画用户，再画提示
				drawSubmitRespond(cacheCanvas,20,result);	
			}
		}else {
			System.out.println("-->modify chord signlist:"+result);
			sle.setSignList_chord(result);
		}
		return flag;
	}
	/**
	 * Changes the current question and redraws so the indicator moves with it.
	 */
	public void updateIndicator(int mIndex){
		index=mIndex;
		invalidate();
	}
	/**
	 * Prints both column x lists for inspection.
	 */
	public void showData(){
		System.out.println(listNoteCurX);
		System.out.println(templistNoteCurX);
	}
}

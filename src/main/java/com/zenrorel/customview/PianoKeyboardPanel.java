/*
 * Draws a horizontally scrollable keyboard of 36 keys numbered 48 to 83 (21 white, 15 black),
 * plays each key's sound through PianoKeySound and reports presses to an optional listener.
 * initView fills the view-id list, builds the key geometry in setPianoKeyBoard, inflates the
 * layout and then wires up the seek bar and the scroll view's touch listener. confirmPostion turns
 * a touch's x plus scrollX into a key. pointMap remembers which key each pointer holds, so moves
 * and lifts reach that same key through handlePointMoving and distributeEvent. The seek bar and
 * relocatePianoKeyBoard both set scrollX and post scrollRunnable to move the view.
 */
package com.zenrorel.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Global.Constant;
import com.zenrorel.model.MyPointData;
import com.zenrorel.model.PianoKey;
import com.ixranor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class PianoKeyboardPanel extends LinearLayout{
	private RelativeLayout layout;
	private HorizontalScrollView mHorizontalScrollView;
	private SeekBar keySeekBar;
	private int screenWidth,screenHeight;
	/**
	 * Keyed by key number (48–83) and filled at the end of setPianoKeyBoard; only
	 * changeKeyboardKeyStatus reads it.
	 */
	private HashMap<Integer,PianoKey> keyHashMap;
	/**
	 * View ids in keyboard order: entry i is the view of pkList index i. It must be filled before
	 * setPianoKeyBoard runs and must hold exactly as many entries as keys survive, 36.
	 */
	private ArrayList<Integer> residList;
	private PianoKeySound mPianoKeySound;
	private Handler keyHandler;//用于投递界面更新的Handler
	//所有琴键对象
	public static ArrayList<PianoKey> pkList;
	private int whiteLen;//白键的长
	private int blackLen;///黑键的长
	private int whiteHeight;///白键的高
	private ImageView iv_black49;
	private Context context;
	private PianoKeyboardPanel.onPianoKeyboardListen mPianoKeyboardListen;
	private final String TAG = PianoKeyboardPanel.class.getSimpleName().toLowerCase(Locale.UK);
	/**
	 * Starts true; turning it off silences only the listener, not the sound or the key images.
	 */
	private boolean isRespond;
	
	private final int WHITE_KEY_NOR = R.drawable.cj_key_white_up ;
	private final int WHITE_KEY_PRESSED = R.drawable.cj_key_white_down;
	private final int WHITE_KEY_C_NOR = R.drawable.cj_key_white_up;
	private final int WHITE_KEY_C_PRESSED = R.drawable.cj_key_white_down;
	private final int BLACK_KEY_NOR = R.drawable.cj_key_black_up;
	private final int BLACK_KEY_PRESSED = R.drawable.cj_key_black_down;
	
	private final int WHITE_KEY_NUM = 21;
	
	/**
	 * Horizontal offset of the keyboard. It is added to view-relative touch x to get keyboard
	 * coordinates, and scrollRunnable reads it as its scroll target.
	 */
	private int scrollX;
	
	/**
	 * Pointer id to touch point and held key: created on down, updated on move, removed on up, and
	 * cleared by setShieldTouch.
	 */
	private HashMap<Integer,MyPointData> pointMap;
	private MyPointData myPointData;
 
	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public PianoKeyboardPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	

	public PianoKeyboardPanel(Context context) {
		super(context);
		initView(context);
	}
	
	public PianoKeyboardPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setXPianoKeyboardListen(PianoKeyboardPanel.onPianoKeyboardListen mPianoKeyboardListen)
	{
		this.mPianoKeyboardListen = mPianoKeyboardListen;
	}
	
	public void setKBRespond(boolean isRespond)
	{
		this.isRespond= isRespond;
	}
	
	/**
	 * onPianoKeyTouch gets 1 for a black key and 0 for a white one, on the first press of a key
	 * only; onStartTrackingPianoKB fires when the user starts dragging the seek bar.
	 */
	public interface onPianoKeyboardListen
	{
		public void onPianoKeyTouch(final int action , final PianoKey mPianoKey);
		public void onStartTrackingPianoKB();
	}
	
	/**
	 * shieldTouch makes onTouch swallow every event; scrolling hands events to the scroll view
	 * while keeping scrollX in step.
	 */
	private boolean shieldTouch = false, scrolling = false;
	
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}



	/**
	 * Enabling stops sounds whose stream id is non-zero and resets every key's image and press
	 * set, so keys left down when shielding began show as up again; disabling only clears the
	 * flag.
	 */
	public void setShieldTouch(boolean shieldTouch) {
		this.shieldTouch = shieldTouch;
		if(this.shieldTouch){//屏蔽触摸时停止所有播放的声音并复位琴键
			for(int i=0;i<pkList.size();i++){
				PianoKey pk = pkList.get(i);
				int streamid=pk.getStreamID();
				if(streamid!=0){
					mPianoKeySound.stopsound(streamid);
					pk.setStreamID(-1);
				}
				ImageView iv = (ImageView)layout.findViewById(pk.getResid());
				if(pk.getType()==0){
					iv.setBackgroundResource(BLACK_KEY_NOR);
				}else{
					iv.setBackgroundResource(WHITE_KEY_NOR);
				}
				pk.getTouchPoints().clear();
			}
			// 屏蔽时抬起的手指不再到达, 按下记录与禁用的滑块在此复位
			pointMap.clear();
			keySeekBar.setEnabled(true);
		}
	}

	/**
	 *  
	 * @param flag 琴键状态标识  0代表抬起，1代表按下
	 * @param keyid 琴键id
	 */
	private void changeKeyboardKeyStatus(int flag, int keyid) {
		// Looks the key up by key number, not list position, so a number outside 48–83 is silently
		// ignored. A press plays the sound without storing the stream id or touching the key's
		// pointer set, unlike distributeEvent.
		PianoKey pk = keyHashMap.get(keyid);
		if (pk != null) {
			final ImageView ivkey = (ImageView) layout.findViewById(pk.getResid());
			int bgResid;
			if (pk.getType() == 0) {
				
				if (flag == 0) {
					bgResid = BLACK_KEY_NOR;
				} else {
					bgResid = BLACK_KEY_PRESSED;
				}
			} else {
				if (flag == 0) {
					bgResid = WHITE_KEY_NOR;
				} else {
					bgResid = WHITE_KEY_PRESSED;
				}
			}

			if (flag == 1) {
				mPianoKeySound.playsound(pk.getKeyid());
			}

			final int imageResid = bgResid;
			// keyHandler was created in initView on the thread that built the panel, so the
			// background change runs there, after the current work finishes.
			keyHandler.post(new Runnable() {

				@Override
				public void run() {

					ivkey.setBackgroundResource(imageResid);
				}
			});
		}
	}
	
	
	
	private void initView(Context context)
	{
		this.context = context;
		keyHashMap = new HashMap<Integer, PianoKey>();
		pointMap = new HashMap<Integer, MyPointData>();
		mPianoKeySound = PianoKeySound.getManager(context);
		keyHandler=new Handler();
		scrollX = 0; 
		isRespond = true;
		// The cast requires context to be an Activity; screenWidth is used as the visible width in
		// all the scroll arithmetic.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// pkList is static and replaced here, so the most recently constructed panel's keys are
		// what every instance reads through it.
		pkList = new ArrayList<PianoKey>();
	    residList = new ArrayList<Integer>();
	    residList.add(R.id.white48);
	    residList.add(R.id.black49);
		residList.add(R.id.white50);
		residList.add(R.id.black51);
		residList.add(R.id.white52);
		residList.add(R.id.white53);
		residList.add(R.id.black54);
		residList.add(R.id.white55);
		residList.add(R.id.black56);
		residList.add(R.id.white57);
		residList.add(R.id.black58);
		residList.add(R.id.white59);
		residList.add(R.id.white60);
		residList.add(R.id.black61);
		residList.add(R.id.white62);
		residList.add(R.id.black63);
		residList.add(R.id.white64);
		residList.add(R.id.white65);
		residList.add(R.id.black66);
		residList.add(R.id.white67);
		residList.add(R.id.black68);
		residList.add(R.id.white69);
		residList.add(R.id.black70);
		residList.add(R.id.white71);
		residList.add(R.id.white72);
		residList.add(R.id.black73);
		residList.add(R.id.white74);
		residList.add(R.id.black75);
		residList.add(R.id.white76);
		residList.add(R.id.white77);
		residList.add(R.id.black78);
		residList.add(R.id.white79);
		residList.add(R.id.black80);
		residList.add(R.id.white81);
		residList.add(R.id.black82);
		residList.add(R.id.white83);
		// Geometry needs only the bitmaps and residList, so it runs before the layout is inflated.
		setPianoKeyBoard();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View contentView = LayoutInflater.from(context)//获取需要加载的View,也就是自定义View
				.inflate(R.layout.test_piano_keys, null);
		addView(contentView, lp);
		
		// Only black key views get a leftMargin from the computed left; white key views keep the
		// positions from the inflated layout.
		layout = (RelativeLayout) findViewById(R.id.general_key_layout);
		for(int i=0;i<pkList.size();i++){
			PianoKey piano = pkList.get(i);
			int resid =piano.getResid();
			if(resid==R.id.black49||resid==R.id.black51||
					resid==R.id.black54||resid==R.id.black56||resid==R.id.black58||
					resid==R.id.black61||resid==R.id.black63||resid==R.id.black66||
					resid==R.id.black68||resid==R.id.black70||resid==R.id.black73||
					resid==R.id.black75||resid==R.id.black78||resid==R.id.black80||
					resid==R.id.black82)
			{
				ImageView iv =piano.getImageView(layout);
			    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv.getLayoutParams();//获取布局器
			    param.leftMargin = piano.getLeft();                      
			    iv.setLayoutParams(param); 
			}
		}
		
		// The height of this view is the row boundary: touches above it can hit black keys,
		// touches below it hit only white keys.
		iv_black49 = (ImageView) findViewById(R.id.black49);
		registerListener();
		
		LinearLayout seekbarlayout = (LinearLayout) findViewById(R.id.pianokey_seekbar_layout);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) seekbarlayout.getLayoutParams();
		// Seek bar height is 28 scaled by Constant.ratio_y.
		rp.height = (int) (28 * Constant.ratio_y);
		seekbarlayout.setLayoutParams(rp);
	}
	
	
	
	
	/**
	 * 设置钢琴键盘，放音效字典，构造钢琴键对象，将自定义View中的钢琴键盘实例化
	 */
	public void setPianoKeyBoard() {
		// Key widths and the white height are the pixel sizes of the decoded unpressed bitmaps.
		Bitmap whiteBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.cj_key_white_up);
		whiteLen=whiteBitmap.getWidth();
		whiteHeight = whiteBitmap.getHeight();
		Bitmap blackBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.cj_key_black_up);
		blackLen=blackBitmap.getWidth();
		PianoKey pKey = null;  
		int left = 0,right = 0,ascent = 0,descent = 0;
		int deviation = 0;//键号偏差，以半音为单位
		
		// Lays out 41 alternating slots, even i white and odd i black, then removes the five black
		// slots where no black key exists. Whites sit at (i/2)*whiteLen, and a black starts where
		// the previous white's upper zone (ascent..descent) ends. Example with whiteLen 60 and
		// blackLen 40: white0 spans 0–60 with upper zone 0–40, black1 spans 40–80, and white2
		// spans 60–120 with upper zone 80–100.
		for (int i = 0; i <41; i++) {
			
			if (i % 2 == 0) {//是白色键
				left = (i / 2)*whiteLen;
				if(i==0)
				{
					ascent=left;
					descent = ascent+(whiteLen-blackLen/2);
				}
				else
				{	
					ascent=right;
					descent = ascent+(whiteLen-blackLen);
				}
				right = ((i / 2) + 1)*whiteLen;
				// deviation rises at i = 6, 14, 20, 28 and 34, so each black slot to be removed
				// shares its number with the white after it, and the surviving keys run 48 to 83
				// without gaps. Example: i=5 gets 48+5-0=53, and i=6 gets 48+6-1=53.
				if(pKey!=null&&(i%14==0||i%14==6)){
					deviation++;
				}
				pKey = new PianoKey(left,right,ascent,descent,1,48+i-deviation,0);	
			}else{
				left = descent;
				ascent = left;
				descent = ascent+blackLen;
				right = descent;
				pKey = new PianoKey(left,right,ascent,descent,0,48+i-deviation,1);
			}

			pkList.add(pKey);
		}
		
		//修改琴键的ascent或者descent的值，使后期无论在onTouch事件中获取的pianokey对象是否为空
		//最终都得到它正确的黑键或者白键的实例对象
		PianoKey tempPianoKey = pkList.get(4);
		// Around each removed black, the white on its left stretches its upper zone to its right
		// edge, and the white on its right starts its upper zone at its left edge, so the upper
		// row has no gap. Indices shift by one after each remove, hence 4/6/5, then 11/13/12 and
		// so on. Example at 60/40: white4's zone 140–160 becomes 140–180, and white6's zone now
		// starts at 180.
		tempPianoKey.setDescent(tempPianoKey.getRight());
		
		tempPianoKey = pkList.get(6);
		tempPianoKey.setAscent(tempPianoKey.getLeft());
		pkList.remove(5);

		tempPianoKey = pkList.get(11);
		tempPianoKey.setDescent(tempPianoKey.getRight());
		
		tempPianoKey = pkList.get(13);
		tempPianoKey.setAscent(tempPianoKey.getLeft());
		pkList.remove(12);

		tempPianoKey = pkList.get(16);
		tempPianoKey.setDescent(tempPianoKey.getRight());
		
		tempPianoKey = pkList.get(18);
		tempPianoKey.setAscent(tempPianoKey.getLeft());
		pkList.remove(17);
		
		tempPianoKey = pkList.get(23);
		tempPianoKey.setDescent(tempPianoKey.getRight());
		
		tempPianoKey = pkList.get(25);
		tempPianoKey.setAscent(tempPianoKey.getLeft());
		pkList.remove(24);

		
		tempPianoKey = pkList.get(28);
		tempPianoKey.setDescent(tempPianoKey.getRight());
		
		tempPianoKey = pkList.get(30);
		tempPianoKey.setAscent(tempPianoKey.getLeft());
		pkList.remove(29);

		// The last key's upper zone reaches its right edge, since it has no black key after it.
		tempPianoKey = pkList.get(pkList.size()-1);
		tempPianoKey.setDescent(tempPianoKey.getRight());

		// After the removals, pkList index j holds key number 48+j, which relocatePianoKeyBoard
		// relies on. The first key gets only a next link and the last only a previous link.
		for (int i = 0; i < pkList.size(); i++) {
			
			PianoKey pk = pkList.get(i);
			pk.setResid(residList.get(i));
			
			if (i == 0) {
				pk.setNextObj(pkList.get(i+1));
			} else if (i == pkList.size() - 1) {
				pk.setForeObj(pkList.get(i-1));
			} else {
			   pk.setForeObj(pkList.get(i-1));
			   pk.setNextObj(pkList.get(i+1));
			}
		}
		
		for (int i = 0; i < pkList.size(); i++) {
			keyHashMap.put(pkList.get(i).getKeyid(), pkList.get(i));
		}
	
	}
	
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void registerListener()
	{
		keySeekBar = (SeekBar) findViewById(R.id.piano_key_seekbar);
		keySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(mPianoKeyboardListen!=null)
				{
					mPianoKeyboardListen.onStartTrackingPianoKB();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags scroll here; setProgress calls from relocatePianoKeyBoard arrive
				// with fromUser false, so they don't post a second scroll.
				if(fromUser)
				{	
					// Progress is treated as per-mille of the scrollable width: the ends use
					// fullScroll, otherwise scrollX = (layout width − screen width) × progress /
					// 1000. Example: a 3000 px layout on a 1000 px screen at progress 250 gives
					// 500.
					if(progress == 0)
					{
						keyHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);
							}
						});
					}
					else if(progress == 1000)
					{
						keyHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
							}
						});
					}
					else
					{
						scrollX = (layout.getMeasuredWidth() - screenWidth) * progress / 1000;
						
						keyHandler.post(scrollRunnable);
					}
					
				}
				
			}
		});

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.general_piano_key_scroll);
		mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
			// Reused across events; they hold only the values of the current event.
			private int index,mask,pointerCount,pointID;
			private float x,y;
			private PianoKey mPianoKey;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning true here consumes every event, so neither the keys nor the scroll
				// view react.
				if(shieldTouch){
					if(event.getAction()!=MotionEvent.ACTION_MOVE){
						System.out.println("shield--->"+event.getAction());
					}
					return shieldTouch;
				}
			
				// In scrolling mode the listener returns false (shieldTouch is false by now),
				// leaving the event to HorizontalScrollView. MOVE falls through to UP, so scrollX
				// ends as the view's real offset.
				if(scrolling)
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(scrollX == 0 || scrollX == layout.getMeasuredWidth() - screenWidth)
						{}
						else
							event.getRawX();
							
						break;
					case MotionEvent.ACTION_MOVE:
						float x = event.getRawX();
						scrollX = (int)(scrollX + x);
						// 继续执行，同步实际滚动位置
					case MotionEvent.ACTION_UP:
						
						scrollX = mHorizontalScrollView.getScrollX();
						
						break;
					default:
						break;
					}
					
					return shieldTouch;
				}
				// A fling goes on after the finger lifts, so keys are found from where the view is now.
				scrollX = mHorizontalScrollView.getScrollX();
				// index names the pointer that changed in down and up events; MOVE ignores it and
				// walks every pointer.
				index = event.getActionIndex();
				mask = event.getActionMasked();
				switch (mask) {
				// 子点按下事件,第二指按下 , 第三指按下 ....
				case MotionEvent.ACTION_POINTER_DOWN:
					// The seek bar stays disabled while any key is held; only the last finger's
					// ACTION_UP enables it again.
					keySeekBar.setEnabled(false);
					x = event.getX(index);
					y = event.getY(index);
					pointID = event.getPointerId(index);
					mPianoKey = confirmPostion(x,y);
					myPointData = new MyPointData(new PointF(x,y),mPianoKey);//将本次触摸的点信息存入对象，方便其他地方调用
					pointMap.put(Integer.valueOf(pointID),myPointData);
					distributeEvent(mPianoKey,1,pointID);
					break;
				// 子点抬起事件
				case MotionEvent.ACTION_POINTER_UP:
					pointID = event.getPointerId(index);
					myPointData = pointMap.remove(Integer.valueOf(pointID));
					if (myPointData == null)// 滑动或屏蔽时按下的手指没有记录
						break;
					mPianoKey = myPointData.getTouchPianoKey();
					distributeEvent(mPianoKey,0,pointID);
					break;
				
				// 第一指按下
				case MotionEvent.ACTION_DOWN:
					keySeekBar.setEnabled(false);
					x = event.getX(index);
					y = event.getY(index);
					pointID = event.getPointerId(index);
					mPianoKey = confirmPostion(x,y);
					myPointData = new MyPointData(new PointF(x,y),mPianoKey);
					pointMap.put(Integer.valueOf(pointID),myPointData);
					distributeEvent(mPianoKey,1,pointID);
					break;
				// 第一指抬起
				case MotionEvent.ACTION_UP:
					keySeekBar.setEnabled(true);
					pointID = event.getPointerId(index);
					myPointData = pointMap.remove(Integer.valueOf(pointID));
					if (myPointData == null)// 滑动或屏蔽时按下的手指没有记录
						break;
					mPianoKey = myPointData.getTouchPianoKey();
					distributeEvent(mPianoKey,0,pointID);
					break;
				// 有手指移动
				case MotionEvent.ACTION_MOVE:
					// One MOVE event carries all active pointers, so each is checked against its
					// own stored key.
					pointerCount = event.getPointerCount();
					for (int i = 0; i < pointerCount; i++) {
						handlePointMoving(event.getPointerId(i),event.getX(i),event.getY(i));
					}
					break;
				}
				
				// scrolling is false here, so the event is consumed and the scroll view does not
				// scroll while keys are played.
				return !scrolling;
			}
		});
	}
	


	/**
	 * 确定触摸点在哪个钢琴键上
	 * @param x
	 * @param y
	 * @return
	 */
	private PianoKey confirmPostion(float x,float y)
	{
		// A boundary belongs to the key on its right. If nothing matches, the loop leaves the last
		// key in pianoKey, so the result is never null while pkList is not empty.
		PianoKey pianoKey=null;
		// Example at 60/40 with scrollX 0: x=70 in the upper area finds black1 (40–80), x=90 there
		// finds white2's zone 80–100, and x=90 in the lower area finds white2 by its span 60–120.
		if (y < iv_black49.getHeight()) {//黑白键都在处理范围内 
			for (int i = 0; i < pkList.size(); i++) {
				pianoKey = pkList.get(i);

				if ((scrollX+x) >= pianoKey.getAscent()&& (scrollX+x) < pianoKey.getDescent()) {
					return pianoKey;
				}

			}
		}else{//y坐标在白键处理的范围内
			for (int i = 0; i < pkList.size(); i++) {
				pianoKey = pkList.get(i);
				// Only whites can match here, so the black keys' left–right spans, which overlap
				// the whites, are passed over.
				if ((scrollX+x) >= pianoKey.getLeft() && (scrollX+x) < pianoKey.getRight() && pianoKey.getType()==1) {
					break;
				}
			}
		}
		return pianoKey;
	}
	
	/**
	 * 
	 * @Title: handlePointMoving
	 * @Description:处理触摸点移动，当触摸点距离触发键太远，并且超过一定阀值（1）则为陪伴 
	 * @param id 触摸点id
	 * @param x
	 * @param y
	 */
	private void handlePointMoving(int id,float x,float y) {
		
		// Only pointers recorded in pointMap are handled, so a finger that went down while
		// scrolling is ignored.
		MyPointData curPoint = pointMap.get(Integer.valueOf(id));
		if(curPoint!=null){
			// Movement is the change in distance from the view origin, compared with 1 px. The
			// stored point is replaced at the end of every call, so each event is compared only
			// with the one before. Example: (100,50) to (100.5,50) changes the distance from about
			// 111.80 to 112.25, a change of 0.45, so no key change is checked.
			double curDist = Math.sqrt(Math.pow(x, 2)+Math.pow(y, 2));
			double preDist = Math.sqrt(Math.pow(curPoint.getTouchXY().x, 2)+Math.pow(curPoint.getTouchXY().y, 2));
			PianoKey curPianoKey = curPoint.getTouchPianoKey();
	
			if(Math.abs(preDist-curDist)>1){
				// The key is released and the method returns before the stored point is updated,
				// so the pointMap entry keeps the released key.
				if (y < 0) {//属于无效触摸基本上不会存在
					distributeEvent(curPianoKey,0,id);
					return;
				}else if(y > iv_black49.getHeight()){//属于白键左右波动
					// In the white-only row the finger must cross the held key's edge in the
					// direction it moves. A black neighbour is skipped, so the finger lands on the
					// next white.
					if((x-curPoint.getTouchXY().x)>0&&(scrollX+x) > curPianoKey.getRight()){
						distributeEvent(curPianoKey,0,id);
						curPianoKey = curPianoKey.getNextObj();
						if(curPianoKey.getType()==0){
							curPianoKey = curPianoKey.getNextObj();
						}
						curPoint.setTouchPianoKey(curPianoKey);
						distributeEvent(curPianoKey,1,id);
					}else if((x-curPoint.getTouchXY().x)<0&&(scrollX+x) < curPianoKey.getLeft()){
						distributeEvent(curPianoKey,0,id);
						curPianoKey = curPianoKey.getForeObj();
						if(curPianoKey.getType()==0){
							curPianoKey = curPianoKey.getForeObj();
						}
						curPoint.setTouchPianoKey(curPianoKey);
						distributeEvent(curPianoKey,1,id);
					}
				}else{
					// In the upper row the zones are contiguous after setPianoKeyBoard's
					// adjustments, so the adjacent list entry owns the zone across the crossed
					// edge; the key moves by one per event.
					if((x-curPoint.getTouchXY().x)>0&&(scrollX+x) > curPianoKey.getDescent()){
						distributeEvent(curPianoKey,0,id);
						curPianoKey = curPianoKey.getNextObj();
						curPoint.setTouchPianoKey(curPianoKey);
						distributeEvent(curPianoKey,1,id);
					}else if((x-curPoint.getTouchXY().x)<0&&(scrollX+x) < curPianoKey.getAscent()){
						distributeEvent(curPianoKey,0,id);
						curPianoKey = curPianoKey.getForeObj();
						curPoint.setTouchPianoKey(curPianoKey);
						distributeEvent(curPianoKey,1,id);
					}
				}
			}
			
			curPoint.getTouchXY().set(x, y);
		}
	}
		
	/**
	 * 将触摸分发
	 * @param pk	钢琴键
	 * @param sign 标记是按下还是抬起琴键,0 抬起琴键 否则按下琴键
	 * @param id 触摸的ID
	 */
	private void distributeEvent(PianoKey pk,int sign,int id){
		// Each key keeps the set of pointer ids holding it. A press plays the sound, stores its
		// stream id, calls the listener and shows the pressed image only for the first pointer. A
		// release drops the id, and the image returns to normal only when no pointer remains.
		ImageView iv=pk.getImageView(layout);
		if(iv.getId()==R.id.white60){
			if(sign==0){//抬起
				pk.setStreamID(-1);
				// The stream id is set to -1 without calling stopsound, so the note is left to
				// sound on.
				pk.getTouchPoints().remove(new Integer(id));
				if(pk.getTouchPoints().size()==0){
					iv.setBackgroundResource(WHITE_KEY_NOR);
				}
			}else{//按下
				pk.getTouchPoints().add(Integer.valueOf(id));
				if(pk.getTouchPoints().size()==1){
					int streamID = mPianoKeySound.playsound(pk.getKeyid());
					pk.setStreamID(streamID);
					// isRespond gates only the listener; the sound and the image still change.
					if(isRespond)
					{
						if(mPianoKeyboardListen != null)
						{
							mPianoKeyboardListen.onPianoKeyTouch(0, pk);
						}
					}
					iv.setBackgroundResource(WHITE_KEY_PRESSED);
				}
			}
		}else{
			//黑键
			if(iv.getId()==R.id.black49||iv.getId()==R.id.black51||
					iv.getId()==R.id.black54||iv.getId()==R.id.black56||iv.getId()==R.id.black58||
					iv.getId()==R.id.black61||iv.getId()==R.id.black63||iv.getId()==R.id.black66||
					iv.getId()==R.id.black68||iv.getId()==R.id.black70||iv.getId()==R.id.black73||
					iv.getId()==R.id.black75||iv.getId()==R.id.black78||iv.getId()==R.id.black80||
					iv.getId()==R.id.black82){
				if(sign==0){
					pk.setStreamID(-1);
					pk.getTouchPoints().remove(new Integer(id));
					if(pk.getTouchPoints().size()==0){
						iv.setBackgroundResource(BLACK_KEY_NOR);
					}
				}else{
					pk.getTouchPoints().add(Integer.valueOf(id));
					if(pk.getTouchPoints().size()==1){
						int streamID = mPianoKeySound.playsound(pk.getKeyid());
						pk.setStreamID(streamID);
						if(isRespond)
						{
							if(mPianoKeyboardListen != null)
							{
								mPianoKeyboardListen.onPianoKeyTouch(1, pk);
							}
						}
						iv.setBackgroundResource(BLACK_KEY_PRESSED);
					}
				}
			}else{
				if(sign==0){//抬起
					pk.setStreamID(-1);
					pk.getTouchPoints().remove(new Integer(id));
					if(pk.getTouchPoints().size()==0){
						iv.setBackgroundResource(WHITE_KEY_NOR);
					}
				}else{//按下
					pk.getTouchPoints().add(Integer.valueOf(id));
					if(pk.getTouchPoints().size()==1){
						int streamID = mPianoKeySound.playsound(pk.getKeyid());
						pk.setStreamID(streamID);
						if(isRespond)
						{
							if(mPianoKeyboardListen != null)
							{
								mPianoKeyboardListen.onPianoKeyTouch(0, pk);
							}
						}
						iv.setBackgroundResource(WHITE_KEY_PRESSED);
					}
				}	
				
			}
		}
	}
	
	private Random offsetRandom = new Random() ;
	
	
	/**
	 * Previous reference note, used to tell whether the next one lies lower or higher.
	 */
	private byte lastNoteId = 48;
	public void relocatePianoKeyBoard(byte referenceNoteId)//用于重新定位KeyBoard
	{
		// -1 means no note and only logs an error. Any other value must be 48–83, because it
		// indexes pkList directly.
		if(referenceNoteId != -1)
		{
			int index = referenceNoteId - 48;
			PianoKey pk = pkList.get(index);
			// Going down, the key's left edge is placed at the screen's right edge; going up, its
			// right edge is. A random share of screenWidth is then added, so the key lands
			// somewhere in view. Example: screen 1000, left 2400, going down, extra 0.3: scrollX =
			// 1400 + 300 = 1700, and the left edge shows at 700.
			if(referenceNoteId < lastNoteId)
			{
				scrollX = pk.getLeft() - screenWidth ;
			}else{
				scrollX = pk.getRight() - screenWidth ;
			}
			float extra = offsetRandom.nextFloat();
			
			scrollX += (int)(screenWidth*extra);	
			
			lastNoteId= referenceNoteId;
			
			// Clamps scrollX to 0..(layout width − screen width) and moves the seek bar to match,
			// using the same per-mille ratio as the seek bar listener.
			if(scrollX < 0)
			{
				scrollX = 0 ;
				keySeekBar.setProgress(0);
			}
			else if(scrollX > layout.getMeasuredWidth() - screenWidth)
			{
				scrollX = layout.getMeasuredWidth() - screenWidth;
				keySeekBar.setProgress(keySeekBar.getMax());
			}else
			{	
				int progress = scrollX * 1000 / (layout.getMeasuredWidth() - screenWidth);
				keySeekBar.setProgress(progress);
			}
			
			// scrollRunnable reads scrollX when it runs, so if several posts queue up, the latest
			// value wins.
			keyHandler.post(scrollRunnable);
		}
		else
		{
			Log.e(TAG, "scroll 失败 lowestNoteId :" + referenceNoteId);
		}
		
	}
	
	/**
	 * Shared by the seek bar listener and relocatePianoKeyBoard.
	 */
	private Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			mHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
	};
	

}

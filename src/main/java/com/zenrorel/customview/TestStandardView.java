/*
 * Shows the standard answers for three question types (single notes, intervals, chords) once the
 * test is over, and replays each answer with sound and a step-by-step drawing. paintBitmap asks
 * the question generator to configure each type, has the stave view render it, and keeps one base
 * bitmap and one displayed bitmap per type. getParamsFromAnswer stores the note data that the
 * playback tasks read. A touch on a section's tips icon runs playandPaint, which starts a
 * background task. Each task swaps the displayed bitmap step by step, posts redraws through a
 * handler, and restores the base bitmap when it ends. externalView must be set before this view
 * draws or handles touches.
 */
package com.zenrorel.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrorel.Control.PianoKeySound;
import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.Global.Constant;
import com.zenrorel.model.ChordModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 测试题标准答案
 *
 */
public class TestStandardView extends View{

    /** 音乐播放工具类*/
    private PianoKeySound pks;

    /** 随机出题类*/
    private RandomQuestion rQuestion;

    // 提示图标
    private final Bitmap question_tips;

    /** 单音测试题图片*/
    private Bitmap test_bitmap_single;
    /** 音程测试题图片*/
    private Bitmap test_bitmap_double;
    /** 和弦测试题图片*/
    private Bitmap test_bitmap_chord;
    /** 当前显示的单音测试题图片*/
    private Bitmap copyBitmap_single;
    /** 当前显示的音程测试题图片*/
    private Bitmap copyBitmap_double;
    /** 当前显示的和弦测试题图片*/
    private Bitmap copyBitmap_chord;

    /** 画标题*/
    private Paint tPaint;
    /**
     * Made green in the constructor but not used by any drawing code shown here.
     */
    private Paint mPaint;

    /**
     * One playback thread per question type; clearPaintDrawThread interrupts them.
     */
    private Thread singleThread;
    private Thread doubleThread;
    private Thread chordThread;

    /** 谱表区域*/
    private StaveView externalView;

    /**
     * Screen scale factors read from Constant; ratio_y scales text size, spacing and touch bands.
     */
    private float ratio_x;
    private float ratio_y;

    /** 显示字符*/
    private String singleTitle;
    /**
     * Titles and the not-finished tip are built in the constructor; if encoding fails they stay
     * null and drawText would fail.
     */
    private String doubleTitle;
    private String chordTitle;
    private String notOverTip;

    /** 存储当前绘制音符的标志值和临时值*/
    private byte[] arrFlag = new byte[4];
    private byte[] arrTemp = new byte[4];

    /**
     * Parallel lists of note flags and temp offsets for single notes (1) and intervals (2); entry
     * i of flags pairs with entry i of temps.
     */
    private ArrayList<Byte> list_flags_1;
    private ArrayList<Byte> list_temps_1;
    private ArrayList<Byte> list_flags_2;
    private ArrayList<Byte> list_temps_2;

    /**
     * Set while that type's task runs; they block a second start from touch and gate the
     * interrupts in clearPaintDrawThread.
     */
    private boolean isPlay_single = false;
    private boolean isPlay_double = false;
    private boolean isPlay_chord = false;

    /**
     * Horizontal offsets of the three answer bitmaps and top edges of the last two, written by
     * onDraw and read by the touch hit tests.
     */
    private float singleX,doubleX,chordX;
    private int doubleTop,chordTop;

    private ArrayList<ChordModel> list_model_3 = new ArrayList<ChordModel>();
    public TestStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sound manager, question generator, tips icon and scale ratios all come from shared
        // singletons or constants.
        pks = PianoKeySound.getManager(context);
        rQuestion = RandomQuestion.getInstance(context);
        question_tips = Constant.question_tips;
        ratio_x = Constant.ratio_x;
        ratio_y = Constant.ratio_y;

        tPaint = new Paint();
        tPaint.setStrokeWidth(1);
        // Title text size scales with ratio_y, e.g. 24 at ratio 1.0 and 36 at ratio 1.5.
        tPaint.setTextSize(24 * ratio_y);
        tPaint.setFilterBitmap(true);
        tPaint.setAntiAlias(true);
        tPaint.setDither(true);
        tPaint.setColor(Color.parseColor("#136fa5"));

        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(1);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        try {
            // Each string is turned into bytes with the platform default charset and then decoded
            // as UTF-8.
            singleTitle = new String("单音测试题标准答案".getBytes(),"UTF-8");
            doubleTitle = new String("音程测试题标准答案".getBytes(), "UTF-8");
            chordTitle = new String("和弦综合测试题标准答案".getBytes(),"UTF-8");
            notOverTip = new String("考试时间结束or答题完毕，才提供标准答案!".getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();    
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float point_x = event.getX();
        float point_y = event.getY();
        // 考试完毕，才能播放
        if (externalView.isTestOver) {
            // 单音题
            if (event.getAction() == MotionEvent.ACTION_DOWN && point_y > 100 && point_y < 100 + 100 * ratio_y
                    && point_x > singleX + 35 && point_x < singleX + 90
                    && !isPlay_single) {
                playandPaint(1);
            }

            // 音程题
            if (event.getAction() == MotionEvent.ACTION_DOWN && point_y > doubleTop && point_y < doubleTop + 100 * ratio_y
                    && point_x > doubleX + 35 && point_x < doubleX + 90
                    && !isPlay_double) {
                playandPaint(2);
            }

            // 和弦题
            if (event.getAction() == MotionEvent.ACTION_DOWN && point_y > chordTop && point_y < chordTop + 100 * ratio_y
                    && point_x > chordX + 35 && point_x < chordX + 90
                    && !isPlay_chord) {
                playandPaint(3);
            }
        }
        // Returning true keeps the gesture in this view even when no band is hit.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (externalView.isTestOver) {
            // Layout runs top-down and every step adds to startY; at ratio 1.0 the first title
            // sits at 60, the icon at 80, and the bitmap at 80 + icon height + 20.
            int startY = 60;
            canvas.drawText(singleTitle, (this.getWidth()-tPaint.measureText(singleTitle))/2, startY, tPaint);

            startY = (int)(startY + 20 * ratio_y);
            // The image is centred horizontally; singleX, doubleX and chordX are kept for the touch
            // hit tests.
            singleX = (this.getWidth()-test_bitmap_single.getWidth())/2;
            canvas.drawBitmap(question_tips, singleX+15, startY, null);

            startY = (int)(startY + (question_tips.getHeight() + 20 * ratio_y));
            canvas.drawBitmap(copyBitmap_single, singleX, startY, null);

            startY = (int)(startY + (copyBitmap_single.getHeight() + 20 * ratio_y));
            canvas.drawText(doubleTitle, (this.getWidth()-tPaint.measureText(doubleTitle))/2, startY, tPaint);

            startY = (int)(startY + 15 * ratio_y);
            doubleX = (this.getWidth()-test_bitmap_double.getWidth())/2;
            canvas.drawBitmap(question_tips, doubleX+15, startY, null);

            startY = (int)(startY + (20 * ratio_y + question_tips.getHeight()));
            // The top of the interval bitmap is saved for the touch test; the chord top is saved
            // the same way below.
            this.doubleTop = startY;
            canvas.drawBitmap(copyBitmap_double, doubleX, startY, null);

            startY = (int)(startY + (20 * ratio_y + copyBitmap_double.getHeight()));
            canvas.drawText(chordTitle, (this.getWidth()-tPaint.measureText(chordTitle))/2, startY, tPaint);

            startY = (int)(startY + 20 * ratio_y);
            chordX = (this.getWidth()-test_bitmap_chord.getWidth())/2;
            canvas.drawBitmap(question_tips, chordX+15, startY, null);

            startY = (int)(startY + (20 * ratio_y + question_tips.getHeight()));
            this.chordTop = startY;
            canvas.drawBitmap(copyBitmap_chord, chordX, startY, null);
        }
        else {
            // Before the test ends only the centred tip is drawn, at a fixed y of 200.
            canvas.drawText(notOverTip, (this.getWidth()-tPaint.measureText(notOverTip))/2, 200, tPaint);
        }
    }

    /**
     * Must run after setExternalView, because every step draws through externalView. The order
     * holds per type: configure, render the result, then copy it. Both fields of each pair point
     * to the same bitmap, so the playback tasks can swap the displayed one and restore it later.
     */
    public void paintBitmap(int musicKey1, int musicKey2, int musicKey3, int musicKey4) {
        // 取得结果bitmap
        rQuestion.testHardConfig(1, musicKey1, -1, this);
        // Renders the configured type; getResultBitmap is then read right away, before the next
        // type overwrites the stave.
        externalView.testDrawResultBitmap(1);
        test_bitmap_single = Bitmap.createBitmap(externalView.getResultBitmap());
        copyBitmap_single = test_bitmap_single;
        // 取得结果bitmap
        rQuestion.testHardConfig(2, musicKey2, -1, this);
        externalView.testDrawResultBitmap(2);
        test_bitmap_double = Bitmap.createBitmap(externalView.getResultBitmap());
        copyBitmap_double = test_bitmap_double;
        // 取得结果bitmap
        rQuestion.testHardConfig(3, musicKey3, musicKey4, this);
        externalView.testDrawResultBitmap(3);
        test_bitmap_chord = Bitmap.createBitmap(externalView.getResultBitmap());
        copyBitmap_chord = test_bitmap_chord;
        // 计算得分比例
        rQuestion.calcScoreRatio();
        invalidate();
    }

    /**
     * The lists are cloned shallowly, so later changes to the caller's lists do not change what
     * playback reads. Each result byte is flag + temp for the same index, e.g. 20 + 3 gives 23,
     * cast to byte. temps must be at least as long as flags. Type 3 keeps only the chord models.
     */
    public void getParamsFromAnswer(int type,ArrayList<Byte> temps,ArrayList<Byte> flags,ArrayList<ChordModel> model_3){
        switch(type){
            case 1:
                list_result_1.clear();
                list_flags_1 = (ArrayList<Byte>)flags.clone();
                list_temps_1 = (ArrayList<Byte>)temps.clone();
                for(int i=0; i<list_flags_1.size(); i++){
                    list_result_1.add((byte)(list_flags_1.get(i)+list_temps_1.get(i)));
                }
                break;
            case 2:
                list_result_2.clear();
                list_flags_2 = (ArrayList<Byte>)flags.clone();
                list_temps_2 = (ArrayList<Byte>)temps.clone();
                for(int i=0; i<list_flags_2.size(); i++){
                    list_result_2.add((byte)(list_flags_2.get(i)+list_temps_2.get(i)));
                }
                break;
            case 3:
                this.list_model_3.clear();
                list_model_3 = (ArrayList<ChordModel>)model_3.clone();
                break;
            default :
                break;
        }
    }

    /**
     * Running tasks are interrupted first, then the stave is reset with the number of steps to
     * animate. The list for the chosen type must already be filled by getParamsFromAnswer, or
     * size() fails on null.
     */
    public void playandPaint(int type) {
        clearPaintDrawThread();
        switch (type) {
            // 单音
            case 1:
                externalView.testResetParam(list_flags_1.size());
                singleThread = new Thread(new MonoPlayDrawTask());
                singleThread.start();
                break;
            // 音程
            case 2:
                // Intervals use two entries per step, so 8 entries give 4 steps.
                externalView.testResetParam(list_flags_2.size()/2);
                doubleThread = new Thread(new InterPlayDrawTask());
                doubleThread.start();
                break;
            //　和弦
            case 3:
                externalView.testResetParam(list_model_3.size());
                chordThread = new Thread(new ChordPlayDrawTask());
                chordThread.start();
                break;
            default :
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Created while the view is built, so it posts to that thread's looper; the tasks use it to
     * run invalidate off their own threads.
     */
    private Handler handler = new Handler();

    /**
     * 停止Paint线程
     */
    public void clearPaintDrawThread(){
        if (isPlay_single && singleThread != null)
            singleThread.interrupt();
        if (isPlay_double && doubleThread != null)
            doubleThread.interrupt();
        if (isPlay_chord && chordThread != null)
            chordThread.interrupt();
    }

    /**
     * 设置谱表视图
     */
    public void setExternalView(StaveView externalView) {
        this.externalView = externalView;
    }
    /**
     * Posted from the worker threads so that invalidate runs on the handler's thread.
     */
    private Runnable drawRunnable=new Runnable() {  
        @Override  
        public void run() {  
            invalidate();
        }
    };

    private ArrayList<Byte> list_result_1 = new ArrayList<Byte>();
    private ArrayList<Byte> list_result_2 = new ArrayList<Byte>();

    /**
     * The getters return the live lists, so later calls to getParamsFromAnswer change what callers
     * hold.
     */
    public ArrayList<Byte> getList_result_1() {
        return list_result_1;
    }

    public ArrayList<Byte> getList_result_2() {
        return list_result_2;
    }

    public ArrayList<ChordModel> getList_model_3() {
        return list_model_3;
    }

    public boolean isPlay_single() {
        return isPlay_single;
    }

    public boolean isPlay_double() {
        return isPlay_double;
    }

    public boolean isPlay_chord() {
        return isPlay_chord;
    }

    /**
     *  单音题动画播放和线程绘制
     */
    class MonoPlayDrawTask implements Runnable {
        @Override
        public void run() {
            // The flag is set inside the thread, not when it is started.
            isPlay_single = true;
            for(int i=0; i<list_flags_1.size(); i++) {
                try {
                    // Plays the note at flag + temp, then shows the bitmap drawn up to step i,
                    // then waits 1.5 s before the next note.
                    pks.playsound(list_flags_1.get(i)+list_temps_1.get(i));
                    copyBitmap_single = externalView.testStepByStep(1, list_flags_1.get(i), list_temps_1.get(i), null, null, -20, i);
                    handler.post(drawRunnable);
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // Breaking still reaches the restore code below, so an interrupted run puts
                    // the full answer back and clears the flag.
                    break;
                }
            }
            copyBitmap_single = test_bitmap_single;
            isPlay_single = false;
            handler.post(drawRunnable);
        }
    }

    /**
     * 音程题动画播放和线程绘制
     */
    class InterPlayDrawTask implements Runnable {
        @Override
        public void run() {
            isPlay_double = true;
            // The index only moves after the sleep, by two entries per step, so the list needs an
            // even length; step index i/2 names the interval.
            for(int i=0; i<list_flags_2.size(); ) {
                try {
                    pks.playsound(list_flags_2.get(i) + list_temps_2.get(i));
                    // Both notes of the interval are played back to back.
                    pks.playsound(list_flags_2.get(i + 1) + list_temps_2.get(i + 1));
                    arrFlag[0] = list_flags_2.get(i);
                    arrFlag[1] = list_flags_2.get(i + 1);
                    arrTemp[0] = list_temps_2.get(i);
                    arrTemp[1] = list_temps_2.get(i + 1);
                    copyBitmap_double = externalView.testStepByStep(2, 0, 0, arrFlag, arrTemp, -20, i / 2);
                    handler.post(drawRunnable);
                    Thread.sleep(1500);
                    i += 2;
                } catch (InterruptedException e) {
                    break;
                }
            }
            copyBitmap_double = test_bitmap_double;
            isPlay_double = false;
            handler.post(drawRunnable);
        }
    }

    /**
     * 和弦综合题动画播放和线程绘制
     */
    class ChordPlayDrawTask implements Runnable {
        @Override
        public void run() {
            isPlay_chord = true;
            // Each chord model plays all of its result notes, then copies its flags and temps into
            // the scratch buffers and draws with the model's own type.
            for(int i=0; i<list_model_3.size(); ) {
                try {
                    ChordModel cm = list_model_3.get(i);
                    for (int j = 0; j < cm.getResults().size(); j++)
                        pks.playsound(cm.getResults().get(j));
                    int length = cm.getFlags().size();
                    // Only the first length slots are overwritten; slots left from an earlier,
                    // larger chord keep their old values.
                    for (int j = 0; j < length; j++) {
                        arrFlag[j] = cm.getFlags().get(j);
                        arrTemp[j] = cm.getTemps().get(j);
                    }
                    copyBitmap_chord = externalView.testStepByStep(cm.getType(), 0, 0, arrFlag, arrTemp, -20, i);
                    handler.post(drawRunnable);
                    Thread.sleep(1500);
                    i++;
                } catch (InterruptedException e) {
                    break;
                }
            }
            // As in the other tasks, the full answer bitmap is restored and a final redraw is
            // posted whether the loop finished or was interrupted.
            copyBitmap_chord = test_bitmap_chord;
            isPlay_chord = false;
            handler.post(drawRunnable);
        }
    }
}

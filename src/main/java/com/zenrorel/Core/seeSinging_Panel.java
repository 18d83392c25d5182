/*
 * A drawing view that keeps one score, read from a string, in an opern_dispose_SL, draws one line
 * of it, and builds a MIDI file from the score file at global_SL.lujing. The constructor and
 * tihuan follow the same steps on opern: set_beat_list, then data_processing on an empty list,
 * then add_diaohao. tihuan also re-reads the score file through shuju_chuli to fill
 * bidui_List_xiaojie. bofaqi writes the MIDI file through getmidi and returns its path. Paths,
 * canvas size and line counts all come from the static fields in global_SL.
 */
package com.zenrorel.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.Toast;

import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Global.global_SL;
import com.zenrorel.interfaces.interData;
import com.zenrorel.main.mainData;
import com.zenrorel.musicMIDI.CreateMIDI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class seeSinging_Panel extends General_Panel implements interData {

	/**** 内容控制 ****/
	public opern_dispose_SL opern; // 谱面类
	/**
	 * Holds the result of the last get_fanfu_fangzi call, which getmidi passes on to the MIDI
	 * writer.
	 */
	public List<Integer[]> List_fanfu_fangzi;
	/** 逐小节切换绘制集合 */
	public List<Map<String, Object>> bidui_List_xiaojie;

	Context context;

	/**
	 * 视唱构造函数
	 * 
	 * @param context
	 */
	public seeSinging_Panel(Context context, String yanzougaizhao,
			Handler handler) {

		super(context);

		System.gc();

		this.context = context;
		// 能绘制的行数
		global_SL.huizhi_hang = 20;
		opern = new opern_dispose_SL(global_SL.resolution); // 谱面类
		opern.set_beat_list(yanzougaizhao);

		// data_processing gets a new empty list, and its result replaces beat_Map_list.
		opern.beat_Map_list = opern.data_processing(new ArrayList()); // 题干类

		opern.add_diaohao(); // 谱号，调号画法设置结束
	}

	/** 视唱替换 */
	public void tihuan(String yanzougaizhao) {

		opern.set_resolution(global_SL.resolution);

		// The old beat list is dropped before set_beat_list loads the new string.
		opern.beat_list = null;
		opern.set_beat_list(yanzougaizhao);

		// 重新分析文件
		shuju_chuli();

		// Runs after the file analysis, so bidui_List_xiaojie is rebuilt before beat_Map_list.
		opern.beat_Map_list = opern.data_processing(new ArrayList()); // 题干类

		opern.add_diaohao(); // 谱号，调号画法设置结束
	}

	/**
	 * 分析曲谱文件，按小节组合数据
	 */
	public void shuju_chuli() {

		chuli chuliHelper = new chuli();

		// ********※文件分析※*********

		mainData data = new mainData(chuliHelper.getstave(global_SL.lujing)); // 数据处理的构造函数
		ArrayList<ArrayList<float[]>> tuningData = null; // 调数据
		try {
			// Any exception leaves tuningData null, and the branch below handles that case.
			tuningData = data.forbidden(2, 7, 8, 9, 10, 3, 6); // 调整对应关系
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ********※文件分析※*********

		// 根据读取的乐谱文件信息进行比对取出音符信息
		if (tuningData == null) {
			// On failure the user sees a toast, and bidui_List_xiaojie keeps its earlier value.
			Toast.makeText(context, "谱文件错误，该曲无法正常弹奏！", Toast.LENGTH_SHORT)
					.show();
			tuningData = new ArrayList<ArrayList<float[]>>();
		} else {

			// 将集合内数据清除；
			if (bidui_List_xiaojie != null) {
				// The old list object is emptied in place before it is replaced, so any other
				// holder of it now sees it empty.
				bidui_List_xiaojie.clear();
			}
			// 对小节比对，存入bidui_List_xiaojie
			bidui_List_xiaojie = chuliHelper.zuhe_shuju(tuningData, opern);
		}

	}

	/** 生成MIDI文件并返回其路径 */
	public String bofaqi(String name) {

		getmidi(PublicParameters.metro_speed, 0, 0, 0, 100, 100, name);

		// 文件地址
		return global_SL.midilujing + name;
	}

	/**
	 * 生成MIDI文件 global_SL.midilujing + name
	 */
	public void getmidi(int SpeedLine, int one, int bofang, int buffer,
			int PluckIntensity, int BassLift, String name) {

		// A higher setting gives a smaller value, for example a metronome speed of 60 gives 240 -
		// 60 = 180.
		int speed = 240 - SpeedLine;

		/** 文件路径 */
		chuli_midi chuli = new chuli_midi();
		String stave = chuli.getstave(global_SL.lujing);
		String url = global_SL.midilujing;
		// 旧文件不再播放
		new File(url + name).delete();

		mainData data = new mainData(stave); // 数据处理的构造函数
		ArrayList<ArrayList<float[]>> tuningData = null; // 调数据
		try {
			// Passes only five indices here, where shuju_chuli passes seven.
			tuningData = data.forbidden(2, 7, 8, 9, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When there is no data, no file is written, yet bofaqi still returns the path.
		if (tuningData == null || tuningData.size() == 0) {

		} else {

			/** 数组集合 */
			List<Map<String, Object>> list_map = chuli.zuhe_shuju(tuningData);

			/** 生成MIDI文件 */
			CreateMIDI create = new CreateMIDI();
			// The time-signature denominator from opern must be set before createCanMIDI runs.
			create.fenmu = opern.jiepai_fenmu;
			create.createCanMIDI(list_map, speed, url + name,
					one, bofang, buffer, PluckIntensity, BassLift,
					get_fanfu_fangzi());

		}

	}

	/**
	 * 获得反复房子
	 */
	public List<Integer[]> get_fanfu_fangzi() {
		List_fanfu_fangzi = opern.get_fanfu_fangzi(0);
		return List_fanfu_fangzi;
	}

	/**
	 * 去掉末尾的曲谱文件名，返回所在目录
	 */
	public String get_lujing(String zongjilujing) {

		// The path must end with global_SL.qupuname, for example "/a/b/qupu.txt" gives "/a/b/". A
		// string shorter than 8 characters throws StringIndexOutOfBoundsException.
		return zongjilujing.substring(0, zongjilujing.length()
				- global_SL.qupuname.length());
	}

	/**
	 * 放大
	 */
	@Override
	public void fangda() {

		// Zooming only asks for a redraw, so onDraw draws again with the current global_SL values.
		invalidate();

	}

	@Override
	public synchronized void onDraw(Canvas canvas) {

		canvas.clipRect(0, 0, global_SL.canvas_width, global_SL.canvas_height);

		// 画当行
		opern.drawnote_note_danhang(context, canvas, 0);
	}

}

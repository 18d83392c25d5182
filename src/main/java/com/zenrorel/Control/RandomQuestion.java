/*
 * Generates ear-training questions and keeps them in one shared instance: note sequences, interval
 * pairs, chord sets, chord-connection sets, and a mixed test with its score and time budget. The
 * constructor reads three raw text resources into triad, seventh and connection libraries, then
 * shuffles the combined chord list once. Callers set parameters (count, allowed degrees, black-key
 * groups, chord names, tonality codes) through setters, initParams_* or updatParams. They then
 * call a design method and read listTemp, listFlag, listResults, lib_result or result_property.
 * The note generators share the scratch fields firstNoteID, firstFlag, nextNoteID and nextFlag:
 * getNoteID and modNoteChange fill them, and compNoteRange_double and calcRange read and may
 * rewrite them, so that call order matters. A separate array-based path, generateChord and its
 * helpers, builds four distinct triads from random white-key roots.
 */
package com.zenrorel.Control;

import android.content.Context;
import android.util.Log;

import com.zenrorel.customview.TestStandardView;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.ConnModel;
import com.ixranor.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * 随机出题控制
 */
public class RandomQuestion {
	/**
	 * Lower-cased simple class name, used as the Log tag when the seventh-chord file fails to
	 * read.
	 */
	private final String TAG = RandomQuestion.class.getSimpleName().toLowerCase(Locale.UK);
	/**
	 * Sole instance, created on the first getInstance call and reused after that.
	 */
	private static RandomQuestion rq;
	/*
	 * 白键布局矩阵，三个八度，用于随机取音
	 */
	private byte[][] whitePianoKeys = {
			{ 48, 50, 52, 53, 55, 57, 59 },
			{ 60, 62, 64, 65, 67, 69, 71 },
			{ 72, 74, 76, 77, 79, 81, 83 }};
	/*
	 * 各类题目的数量：单音、音程、三和弦、七和弦，用于算分
	 */
	int singleCount = 0;
	int doubleCount = 0;
	int chord3Count = 0;
	int chord7Count = 0;
	/**
	 * Filled from notes on the first getNextNote call, so indexOf can turn a note into its
	 * white-key position.
	 */
	ArrayList<Integer> noteMark = new ArrayList<Integer>();
	/**
	 * Must stay ascending, because getChordRoot tests membership with Arrays.binarySearch. The
	 * roots getChordRoot draws never reach the last entry, 84, which has no fiveLine position.
	 */
	int notes[] = { 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77,
			79, 81, 83, 84 };

	/**
	 * Name that validChordPorperies finds for the chord in stacked order; reviseChordProperty
	 * builds finalChordProperty from it.
	 */
	String basicChordProperty = null;
	String finalChordProperty = null;
	/**
	 * Accepted chords of the last generateChord run, each a two-row array of notes and
	 * accidentals. It is null until generateChord runs, and isChordRepeat reads it.
	 */
	ArrayList<int[][]> chordlist = null;
	// 五线谱分布,最终转变成新的坐标（0----- 20）值。
	private HashMap<Byte, Byte> fiveLine = new HashMap<Byte, Byte>();
	
	// 和弦连接题类型：0表示三七混合，3表示三和弦
	private int type;
	/**
	 * Scratch for the note under test: getNoteID and modNoteChange set it, and compNoteRange_* and
	 * calcRange read it. Flags are -1 for flat, 0 for none and 1 for sharp, as modNoteChange
	 * produces them and calcRange reads them.
	 */
	private byte nextNoteID; // 下一个要出现的音
	private byte nextFlag; // 下一个音融合的变化符号

	private byte firstNoteID; // 第一个音
	private byte firstFlag; // 第一个音融合的变化符号

	// 结果集合 在构造函数里只需要初始化一次,在USE时候千万要注意。
	private ArrayList<Byte> listTemp = new ArrayList<Byte>();
	/**
	 * Accidental of the note at the same index in listTemp. listResults holds the per-index sum,
	 * e.g. note 60 with flag 1 gives 61.
	 */
	private ArrayList<Byte> listFlag;
	/**
	 * Chord output shared by designChordProblem, designChord_property, designChord_conn and
	 * testHardConfig. Each clears it first, and getLib_result returns this same list.
	 */
	private ArrayList<ChordModel> lib_result = new ArrayList<ChordModel>();

	// 选择的音度
	private ArrayList<Byte> listRange = new ArrayList<Byte>(); // 存储选择的音度
	// 选择的升降调号
	private ArrayList<String> listChange = new ArrayList<String>(); 	// 这个类型，没有标明正负号。

	/**
	 * Number of questions the next design call produces; initParams_*,
	 * designDouble_PropertyAndSize and testHardConfig overwrite it.
	 */
	private int count; // 个数
	private Random ran;
	/**
	 * Required chord count of a connection question, compared with ConnModel.getNum in
	 * designChord_conn.
	 */
	private int conn;
	/**
	 * Cleared when designChordProblem starts and set true when it ends. The retry loops there
	 * leave early when they read it as true, which within this class only setGenerateFailure can
	 * cause.
	 */
	private boolean generateFailure ;
	
	// 用户选择生成的参数
	private ArrayList<String> list3Type = new ArrayList<String>(); // 用户选择的类型
	/**
	 * Together with list3Type, holds the chord names that designChordProblem and
	 * validChordPorperies accept. The getters hand out copies; the setters keep the caller's own
	 * list.
	 */
	private ArrayList<String> list7Type = new ArrayList<String>(); // 用用户选择的类型

	private ArrayList<ChordModel> lib_7chord = new ArrayList<ChordModel>(); // 七和弦
	private ArrayList<ChordModel> lib_3chord = new ArrayList<ChordModel>(); // 三和弦
	private ArrayList<ConnModel> lib_conn = new ArrayList<ConnModel>(); // 和弦连接题库
	
	// 用于存储从和弦连接题库中挑选的题目。
	private ArrayList<ConnModel> chordConnList;

	private ArrayList<String> lib_name = new ArrayList<String>(); // 和弦总名称
	/**
	 * Tonality codes. designChordProblem matches them against each chord's down and up IDs.
	 * updownTransfomation reads them as -1 no change, 0 one sharp, 3 one flat, 1 and 2 two or
	 * three sharps, and 4 and 5 two or three flats.
	 */
	private ArrayList<Integer> listTonality = new ArrayList<Integer>(); // 用户选择的升降调号
	/**
	 * Chord names from which designChord_property draws its four candidates.
	 */
	private ArrayList<String> listMixType = new ArrayList<String>();

	/**
	 * Set by compNoteRange_double when the degree is in listRange, to a rejection text if the step
	 * count fits no interval; left untouched otherwise.
	 */
	public String result_property; // 得到的音程性质
	public int result_size; // 第二个音程与第一个音程的大小关系,1代表更大，-1代表更小

	public float score_singleNote; // 单音每题的分数
	public float score_doubleNote; // 音程每题的分数
	public float score_3chord; // 三和弦每题的分数
	public float score_7chord; // 七和弦每题的分数
	public float score_total; // 总共分数值
	/**
	 * Answer time budget computed by calcScoreRatio.
	 */
	public int totalTimes = 0; // 作答总时间

	/**
	 * Opens the three raw resources through the context, so construction reads all libraries at
	 * once; only getInstance calls it.
	 */
	private RandomQuestion(Context context) {
		// Maps white-key numbers 48-83 to staff positions 0-20. Every fiveLine lookup elsewhere
		// unboxes the result, so a key outside this map throws NullPointerException.
		fiveLine.put((byte) 48, (byte) 0);
		fiveLine.put((byte) 50, (byte) 1);
		fiveLine.put((byte) 52, (byte) 2);
		fiveLine.put((byte) 53, (byte) 3);
		fiveLine.put((byte) 55, (byte) 4);
		fiveLine.put((byte) 57, (byte) 5);
		fiveLine.put((byte) 59, (byte) 6);
		fiveLine.put((byte) 60, (byte) 7);
		fiveLine.put((byte) 62, (byte) 8);
		fiveLine.put((byte) 64, (byte) 9);
		fiveLine.put((byte) 65, (byte) 10);
		fiveLine.put((byte) 67, (byte) 11);
		fiveLine.put((byte) 69, (byte) 12);
		fiveLine.put((byte) 71, (byte) 13);
		fiveLine.put((byte) 72, (byte) 14);
		fiveLine.put((byte) 74, (byte) 15);
		fiveLine.put((byte) 76, (byte) 16);
		fiveLine.put((byte) 77, (byte) 17);
		fiveLine.put((byte) 79, (byte) 18);
		fiveLine.put((byte) 81, (byte) 19);
		fiveLine.put((byte) 83, (byte) 20);

		// listResults and lib_mixchord are declared further down, but Java runs all field
		// initializers before the constructor body, so lib_mixchord already exists when the
		// loaders add to it.
		listResults = new ArrayList<Byte>();
		listFlag = new ArrayList<Byte>();
		ran = new Random();
		chordConnList=new ArrayList<ConnModel>();
		
		// 三和弦库的构建
		get3Chordlib(context.getResources().openRawResource(R.raw.text3utf8));
		// 七和弦库的构建
		get7Chordlib(context.getResources().openRawResource(R.raw.text7utf8));

		// 预先随机打乱和弦库
		@SuppressWarnings("unchecked")
		ArrayList<ChordModel> temps = (ArrayList<ChordModel>) lib_mixchord
				.clone();
		// Rebuilds lib_mixchord in random order by moving one random element out of the copy per
		// pass. size shrinks with temps, so for three chords the bounds go 3, 2, 1 and each index
		// is valid.
		lib_mixchord.clear();
		int size = temps.size();
		for (int i = 0, max = size; i < max; i++) {
			int index = ran.nextInt(size);
			ChordModel cm = temps.get(index);
			lib_mixchord.add(cm);
			temps.remove(cm);
			size--;
		}

		// 和弦连接题库的构建
		getConnlib(context.getResources().openRawResource(R.raw.textconnutf8));

	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setList3Type(ArrayList<String> list3Type) {
		this.list3Type = list3Type;
	}

	public void setList7Type(ArrayList<String> list7Type) {
		this.list7Type = list7Type;
	}

	public void setListTonality(ArrayList<Integer> listTonality) {
		this.listTonality = listTonality;
	}

	public void setListMixType(ArrayList<String> listMixType) {
		this.listMixType = listMixType;
	}

	public ArrayList<String> getListMixType() {
		return this.listMixType;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ChordModel> getLib_result() {
		return lib_result;
	}

	public int getConn() {
		return conn;
	}

	public void setConn(int conn) {
		this.conn = conn;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<Byte> getListTemp() {
		return listTemp;
	}

	public ArrayList<Byte> getListFlag() {
		return listFlag;
	}

	public ArrayList<Byte> getListResults() {
		return listResults;
	}

	private ArrayList<Byte> listResults;
	// 习题总库
	private ArrayList<ChordModel> lib_mixchord = new ArrayList<ChordModel>(); // 三+七和弦

	/**
	 * Creates the singleton lazily. The context is used only on that first call to open the
	 * resources; later calls ignore it.
	 */
	public static RandomQuestion getInstance(Context context) {
		if (rq == null) {
			rq = new RandomQuestion(context);
		}
		return rq;
	}

	public ArrayList<ChordModel> getLib_mixchord() {
		return lib_mixchord;
	}
	
	public ArrayList<ConnModel> getChordConnList() {
		return chordConnList;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getList3Type() {
		// Returns a shallow copy, so callers may edit it without changing the filter; the seventh
		// and tonality getters below work the same way.
		return (ArrayList<String>) list3Type.clone();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getList7Type() {
		return (ArrayList<String>) list7Type.clone();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getListTonality() {
		return (ArrayList<Integer>) listTonality.clone();
	}

	// 三和弦库读取
	private void get3Chordlib(InputStream is) {

		// Reads one triad per line, skipping empty and one-character lines and lines that start
		// with # or @. Each triad goes into both lib_3chord and lib_mixchord.
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String strLine = "";

			while ((strLine = br.readLine()) != null) {
				if ((strLine.length() != 1) && (strLine.length() != 0)
						&& (!strLine.startsWith("#"))&& (!strLine.startsWith("@"))) {
					String[] fields = strLine.split(",");

					ArrayList<Byte> flags = new ArrayList<Byte>();
					ArrayList<Byte> temps = new ArrayList<Byte>();
					ArrayList<Byte> results = new ArrayList<Byte>();

					// Columns 2-4 are the notes and 5-7 their accidentals; results holds
					// their sum per note. Column 8 is passed as the last constructor argument. A
					// malformed number throws NumberFormatException, which only IOException
					// handling does not catch.
					for (int j = 2; j < 5; j++) {
						temps.add(Byte.parseByte(fields[j]));
						flags.add(Byte.parseByte(fields[j + 3]));
						int result = Integer.parseInt(fields[j])
								+ Integer.parseInt(fields[j + 3]);
						results.add((byte) result);
					}

					ChordModel cm = new ChordModel(fields[0],
							Integer.parseInt(fields[1]), flags, temps,
							results, Integer.parseInt(fields[8]));

					lib_3chord.add(cm);
					lib_mixchord.add(cm);
				}

			}
		} catch (IOException e) {
			System.out.println("读取三和弦文件出错");
		}finally {
			try {
				is.close();
				isr.close();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 七和弦库读取
	public void get7Chordlib(InputStream is) {
		// Same filter and layout as the triad loader, with four notes; each seventh goes into
		// lib_7chord and lib_mixchord.
		InputStreamReader isr = null;
		BufferedReader br=null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String strLine = "";

			while ((strLine = br.readLine()) != null) {
				if ((strLine.length() != 1) && (strLine.length() != 0)
						&& (!strLine.startsWith("#"))&& (!strLine.startsWith("@"))) {
					String[] fields = strLine.split(",");
					ArrayList<Byte> flags = new ArrayList<Byte>();
					ArrayList<Byte> temps = new ArrayList<Byte>();
					ArrayList<Byte> results = new ArrayList<Byte>();

					// Same layout for four notes: columns 2-5 notes, 6-9 accidentals, column 10 passed last.
					for (int j = 2; j < 6; j++) {
						temps.add(Byte.parseByte(fields[j]));
						flags.add(Byte.parseByte(fields[j + 4]));
						int result = Integer.parseInt(fields[j])
								+ Integer.parseInt(fields[j + 4]);
						results.add((byte) result);
					}
					ChordModel cm = new ChordModel(fields[0],
							Integer.parseInt(fields[1]), flags, temps,
							results, Integer.parseInt(fields[10]));

					lib_7chord.add(cm);
					lib_mixchord.add(cm);
				}
			}
		} catch (IOException e) {
			Log.i(TAG,"读取七和弦文件出错");
		}finally {
			try {
				is.close();
				isr.close();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 和弦连接题库读取
	private void getConnlib(InputStream is) {
		// Unlike the chord loaders, this one does not skip lines starting with @; such a line
		// falls into the unknown-kind branch and is only reported.
		InputStreamReader isr = null;
		BufferedReader br=null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String strLine = "";
			while ((strLine = br.readLine()) != null) {
				if ((strLine.length() != 1) && (strLine.length() != 0)
						&& (!strLine.startsWith("#"))) {
					String[] fields = strLine.split(",");
					ArrayList<Byte> conn3Ids = new ArrayList<Byte>();
					ArrayList<String> conn37Items = new ArrayList<String>();
					// conn3 rows: each further field is a triad connID, parsed as a byte and later
					// resolved with getOneChord(3, id).
					if ("conn3".equals(fields[0])) {
						for (int j = 1; j < fields.length; j++) {
							conn3Ids.add(Byte.parseByte(fields[j]));
						}
						ConnModel cm = new ConnModel(fields[0], conn3Ids, null, conn3Ids.size());
						lib_conn.add(cm);
					} else if ("conn37".equals(fields[0])) {
						for (int j = 1; j < fields.length; j++) {
							conn37Items.add(fields[j]);
						}
						ConnModel cm = new ConnModel(fields[0], null, conn37Items, conn37Items.size());
						lib_conn.add(cm);
					} else {
						System.out.println("取出行数据出现错误");
					}

				}
			}

		} catch (Exception e) {
			System.out.println("读取文件出错B");
		}finally{
			try {
				is.close();
				isr.close();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化参数
	public void initParams_double() {
		// Interval drill defaults: one pair, thirds only, and no accidentals because listChange is
		// emptied.
		listRange.clear();
		listChange.clear();
		listRange.add((byte) 3);
		count = 1;

	}

	// 初始化参数——在进行单音游戏前
	public void initParams_single() {
		// Single-note defaults: one note, degrees 1-8 all allowed, no accidentals.
		this.count = 1;
		listRange.clear();
		listRange.add((byte) 1);
		listRange.add((byte) 2);
		listRange.add((byte) 3);
		listRange.add((byte) 4);
		listRange.add((byte) 5);
		listRange.add((byte) 6);
		listRange.add((byte) 7);
		listRange.add((byte) 8);
		listChange.clear();
	}

	/**
	 * 用户选择了各种配置后进行参数的初始化
	 */
	public void updatParams(int count, ArrayList<Byte> list_range,
			ArrayList<Byte> list_change) {
		// list_range holds degrees from 1 to 8; list_change holds black-key group codes from 0 to
		// 4, which initChange turns into note strings.
		this.count = count;
		initRange(list_range);
		initChange(list_change);

	}

	// 初始化和弦参数
	public void InitParams_chord_dictation() {
		// Chord dictation defaults: one question, major triads only, tonality code -1 only. With
		// list7Type empty, designChordProblem then draws from lib_3chord.
		count = 1;
		list3Type.clear();
		list7Type.clear();
		listTonality.clear();
		list3Type.add("大三和弦");
		listTonality.add(-1);
	}

	// 改变 音数范围 参数
	public void initRange(ArrayList<Byte> degrees) {
		// Copies the degrees one by one, so later edits to the caller's list do not reach
		// listRange.
		listRange.clear();
		for (int i = 0; i < degrees.size(); i++) {
			listRange.add(degrees.get(i));
		}
	}

	// 改变 调号(升降关系) #55代表该音上有升号，b57代表该音上有降号
	private void initChange(ArrayList<Byte> blackKeys) {
		// Each code adds a sharp on one white key and a flat on the next white key above it, in
		// each octave of the 53-83 range; e.g. code 0 allows 60 and 72 sharp and 62 and 74 flat.
		// Unknown codes add nothing, and repeated codes only duplicate entries, which contains
		// ignores.
		listChange.clear();

		for (int i = 0; i < blackKeys.size(); i++) {
			switch (blackKeys.get(i)) {
			case 0:
				listChange.add("#60");
				listChange.add("b62");
				listChange.add("#72");
				listChange.add("b74");
				break;
			case 1:
				listChange.add("#62");
				listChange.add("b64");
				listChange.add("#74");
				listChange.add("b76");
				break;
			case 2:
				listChange.add("#53");
				listChange.add("b55");
				listChange.add("#65");
				listChange.add("b67");
				listChange.add("#77");
				listChange.add("b79");
				break;
			case 3:
				listChange.add("#55");
				listChange.add("b57");
				listChange.add("#67");
				listChange.add("b69");
				listChange.add("#79");
				listChange.add("b81");
				break;
			case 4:
				listChange.add("#57");
				listChange.add("b59");
				listChange.add("#69");
				listChange.add("b71");
				listChange.add("#81");
				listChange.add("b83");
				break;
			default:
				break;

			}
		}
	}

	// 进行单音生成
	public void designSingleProblem() {
		// All three lists are cleared because listResults is filled by index and the other two
		// grow by one entry per accepted note.
		listTemp.clear();
		listFlag.clear();
		listResults.clear();

		nextNoteID = getNoteID();
		modNoteChange(nextNoteID);
		listFlag.add(nextFlag);
		listTemp.add(nextNoteID);
		// Each later note is tested against the note accepted just before it (firstNoteID), so
		// degrees limit neighbouring steps, not distance from the first note. Rejected draws are
		// retried without limit, so listRange must hold a degree that neighbouring keys can form,
		// and count must fit the distinct key and accidental pairs.
		if (count != 1) {
			int i = 1;
			firstNoteID = nextNoteID;
			while (i < count) {
				nextNoteID = getNoteID();
				modNoteChange(nextNoteID);

				if (!compNoteRange_single()) {
					continue;
				} else if (isRepeat_single(nextNoteID, nextFlag) == true) {
					continue;
				}

				listFlag.add(nextFlag);
				listTemp.add(nextNoteID);
				firstNoteID = nextNoteID;
				i++;
			}
		}
		System.out.println(listTemp);
		System.out.println(listFlag);
		// Built after the loop, so listResults mirrors the final listTemp and listFlag.
		for (int i = 0; i < listTemp.size(); i++) {
			byte flag = listFlag.get(i);
			byte temp = listTemp.get(i);
			listResults.add(i, (byte) (flag + temp));
		}
		// 用于结果显示
		showSingleResult();

	}

	// 进行音程生成
	public void designDoubleProblem() {
		// Pairs are appended lower staff position first, so indexes 2k and 2k+1 hold question k.
		listResults.clear();
		listFlag.clear();
		listTemp.clear();
		int i = 1;
		while (i <= count) {
			/*
			 * 依次生成两个音及其变化符号；同音不同变化符号的组合丢弃重来；
			 * 第二个音低于第一个音时交换两者；音程在选择范围内且不重复时存入结果集，i递增
			 */
			nextNoteID = getNoteID();
			modNoteChange(nextNoteID);

			firstNoteID = nextNoteID;
			firstFlag = nextFlag;

			nextNoteID = getNoteID();
			modNoteChange(nextNoteID);
			

			// The same white key with different accidentals, e.g. 60 and 60 sharp, is dropped; the
			// loop draws again without advancing i.
			if (firstNoteID == nextNoteID && firstFlag != nextFlag) {
			} else {
				// Orders the pair by staff position so compNoteRange_double can take n2 - n1 + 1
				// as the degree. The XOR steps exchange notes and flags together.
				if (firstNoteID != nextNoteID
						&& (fiveLine.get(nextNoteID) - fiveLine
								.get(firstNoteID)) < 0) {
					firstNoteID = (byte) (nextNoteID ^ firstNoteID);
					nextNoteID = (byte) (firstNoteID ^ nextNoteID);
					firstNoteID = (byte) (firstNoteID ^ nextNoteID);

					firstFlag = (byte) (firstFlag ^ nextFlag);
					nextFlag = (byte) (firstFlag ^ nextFlag);
					firstFlag = (byte) (firstFlag ^ nextFlag);
				}
				// compNoteRange_double also writes result_property, and through calcRange it
				// copies firstFlag into nextFlag for unisons and octaves, so the flags stored next
				// are the ones that were judged. The last accepted pair is the last one checked,
				// so result_property describes it.
				if (!compNoteRange_double()) {
					continue;
				} else if (isRepeat_double() == true) {
					continue;
				}
				listFlag.add(firstFlag);
				listTemp.add(firstNoteID);
				listFlag.add(nextFlag);
				listTemp.add(nextNoteID);
				i++;
			}

		}
		for (int j = 0; j < listTemp.size(); j++) {
			byte flag = listFlag.get(j);
			byte temp = listTemp.get(j);
			listResults.add(j, (byte) (flag + temp));
		}
		showDoubleResult();

	}

	// 音符选择
	public byte getNoteID() {
		// Row 0 holds 48, 50 and 52, which the loop draws again, so results lie in 53-83, all of
		// which fiveLine maps.
		int octave, step;
		do {
			octave = new Random().nextInt(3);
			step = new Random().nextInt(whitePianoKeys[octave].length);
		} while (whitePianoKeys[octave][step] < 53 || whitePianoKeys[octave][step] > 85);
		return whitePianoKeys[octave][step];
	}

	// 判断音程生成位置是否合理, nextNoteID 和 range两个值之间的差值
	public boolean compNoteRange_single() {
		// The degree is the staff distance plus one in either direction, e.g. positions 7 and 11
		// give 5; accidentals play no part here.
		byte n1, n2;
		n1 = fiveLine.get(firstNoteID);
		n2 = fiveLine.get(nextNoteID);
		byte soundDegree = (byte) (Math.abs(n1 - n2) + 1);
		return listRange.contains(soundDegree) && soundDegree <= 8;
	}

	// 判断新生成的音程是否和结果集中现有的相同
	public boolean isRepeat_single(byte temp, byte flag) {
		// A note counts as a repeat only when both the key and the accidental match an earlier
		// entry.
		for (int i = 0; i < listTemp.size(); i++) {
			if (temp == listTemp.get(i) && flag == listFlag.get(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects nextNoteID not to lie below firstNoteID on the staff. The degree picks a branch, and
	 * calcRange's whole-step count must fit that branch for the pair to pass.
	 */
	public boolean compNoteRange_double() {
		boolean result = false;
		byte n1, n2;
		n1 = fiveLine.get(firstNoteID);
		n2 = fiveLine.get(nextNoteID);

		int soundDegree = n2 - n1 + 1;
		if (!listRange.contains((byte) soundDegree)) {
			result = false;
		} else{
			// Example with no accidentals: 64 and 67 are positions 9 and 11, degree 3; calcRange
			// gives 2 - 0.5 = 1.5, so the result is 小三度.
			float soundNum = calcRange(n1, n2, soundDegree);
			if (soundDegree == 1 && soundNum == 0.0f) { // 单音
				if (listRange.contains((byte) 1)) {
					this.result_property = "纯一度";
					result = true;
				} else {
					result = false;
				}

			} else if (soundDegree == 2 && (soundNum == 0.5 || soundNum == 1)) { // 二度
				if (listRange.contains((byte) 2)) {
					if (soundNum == 0.5) {
						this.result_property = "小二度";
					}
					if (soundNum == 1) {
						this.result_property = "大二度";
					}

					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 3 && (soundNum == 1.5 || soundNum == 2)) { // 三度
				if (listRange.contains((byte) 3)) {
					if (soundNum == 1.5) {
						this.result_property = "小三度";
					}
					if (soundNum == 2) {
						this.result_property = "大三度";
					}
					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 4 && soundNum == 2.5) { // 四度
				if (listRange.contains((byte) 4)) {
					this.result_property = "纯四度";
					result = true;
				} else {
					result = false;
				}
			} else if ((soundDegree == 4 || soundDegree == 5)
					&& soundNum == 3.0) { // 增四度，减五度
				if (listRange.contains((byte) 4) || listRange.contains((byte) 5)) {
					if (soundDegree == 4) {
						this.result_property = "增四度";
					}
					if (soundDegree == 5) {
						this.result_property = "减五度";
					}
					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 5 && soundNum == 3.5) { // 五度音程
				if (listRange.contains((byte) 5)) {
					this.result_property = "纯五度";
					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 6 && (soundNum == 4 || soundNum == 4.5)) { // 六度
				if (listRange.contains((byte) 6)) {
					if (soundNum == 4) {
						this.result_property = "小六度";
					}
					if (soundNum == 4.5) {
						this.result_property = "大六度";
					}
					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 7 && (soundNum == 5 || soundNum == 5.5)) { // 七度
				if (listRange.contains((byte) 7)) {
					if (soundNum == 5) {
						this.result_property = "小七度";
					}
					if (soundNum == 5.5) {
						this.result_property = "大七度";
					}
					result = true;
				} else {
					result = false;
				}
			} else if (soundDegree == 8 && soundNum == 6) { // 八度
				if (listRange.contains((byte) 8)) {
					this.result_property = "纯八度";
					result = true;
				} else {
					result = false;
				}

			} else {
				System.out.println(soundDegree + "度-----音数:" + soundNum);
				result = false;
				this.result_property = "不合符要求的音程性质";
			}
		}
     
		     return result;
	}

	// 判断新生成的音程是否和结果集中现有的相同
	private boolean isRepeat_double() {
		// 根据结果集中添加的顺序，两两一组相等
		for (int i = 0; i < listTemp.size(); i += 2) {
			// Stored pairs and the candidate were ordered the same way, so matching all four
			// fields finds a repeat.
			if (firstFlag == listFlag.get(i)
					&& firstNoteID == listTemp.get(i)
					&& nextFlag == listFlag.get(i + 1)
					&& nextNoteID == listTemp.get(i + 1)) {
				return true;
			}
		}
		return false;
	}

	// 计算两音之间的全音数，半音按0.5计，并计入两音的变音符号（取自全局变量）
	public float calcRange(byte n1, byte n2, int soundDegree) {
		// Starts from the staff distance in whole steps and takes 0.5 off for each listed adjacent
		// pair the span covers. Those positions hold 59/60, 64/65, 71/72 and 76/77, the half steps
		// from position 3 up, and position 3 is the lowest any generator here produces.
		float ret = (float) n2 - n1;
		ArrayList<Byte> spannedSteps = new ArrayList<Byte>();
		for (int i = n1; i <= n2; i++) {
			spannedSteps.add((byte) i); // 将从n1-----n2的整数循环起来。
		}
		if (spannedSteps.contains((byte) 6) && spannedSteps.contains((byte) 7)) {
			ret -= 0.5;
		}
		if (spannedSteps.contains((byte) 9) && spannedSteps.contains((byte) 10)) {
			ret -= 0.5;
		}
		if (spannedSteps.contains((byte) 13) && spannedSteps.contains((byte) 14)) {
			ret -= 0.5;
		}
		if (spannedSteps.contains((byte) 16) && spannedSteps.contains((byte) 17)) {
			ret -= 0.5;
		}
		// Gives unisons and octaves the same accidental on both notes, so they come out as 0 or 6
		// steps (纯一度 or 纯八度). This writes the shared nextFlag, which the caller then stores.
		if(soundDegree == 8 && listRange.contains((byte) 8)){
			nextFlag = firstFlag;
		}
		if(soundDegree == 1 && listRange.contains((byte) 1)){
			nextFlag = firstFlag;
		}
		// The branches add half the accidental difference, ret += 0.5 * (nextFlag - firstFlag);
		// e.g. flat first and sharp second adds 1, and equal flags change nothing.
		if (firstFlag == -1 ) { // b
			if (nextFlag == 0) {
				ret += 0.5;
			} else if (nextFlag == 1) {
				ret += 1;
			}
		} else if (firstFlag == 0) { // 无变音符号
			if (nextFlag == -1) {
				ret -= 0.5;
			} else if (nextFlag == 1) {
				ret += 0.5;
			} 
		} else if (firstFlag == 1) { // #
			if (nextFlag == -1) {
				ret -= 1;
			} else if (nextFlag == 0) {
				ret -= 0.5;
			} 
		}
		return Math.abs(ret);
	}

	// 调号，变号检测
	public void modNoteChange(byte temp) {
		// Chooses temp's accidental from the black-key strings. If both signs are allowed, -1, 0
		// and 1 are equally likely; flat only gives -1 or 0; sharp only gives 0 or 1; otherwise 0.
		// The byte is turned into text, so 60 is looked up as #60 and b60.
		if (listChange.contains("#" + temp) && listChange.contains("b" + temp)) {
			nextFlag = (byte) (ran.nextInt(3) - 1);
		} else if (listChange.contains("b" + temp)) {
			nextFlag = (byte) (ran.nextInt(2) - 1);
		} else if (listChange.contains("#" + temp)) {
			nextFlag = (byte) ran.nextInt(2);
		} else {
			nextFlag = 0;
		}

	}

	/*------------------------和弦题库生成---------------------*/
	/**
	 * 根据选择的参数构造和弦题库
	 */
	public void designChordProblem() {
		generateFailure = false;
		lib_result.clear();
		int j = 0;
		int x = 0;
		ChordModel chordModel = null;

		// This branch also runs when both name lists are empty, and then it draws from lib_7chord.
		if (list3Type.size() == 0) { // 未选三和弦，只出七和弦
			@SuppressWarnings("unchecked")
			ArrayList<ChordModel> cpChordModelList = (ArrayList<ChordModel>) lib_7chord
					.clone();
			int len = cpChordModelList.size();
			// Draws from a copy and removes each accepted chord, so no chord repeats. Rejected
			// draws are retried without limit, so count must not exceed the chords that pass both
			// filters.
			while (j < count) {
				x = ran.nextInt(len);
				chordModel = cpChordModelList.get(x);
				int downid = chordModel.getChangeDownID();
				int upid = chordModel.getChangeUpID();
				// A chord passes when its down or up ID is one of the tonality codes and its name
				// is selected.
				if ((listTonality.contains(downid) || listTonality
						.contains(upid))
						&& list7Type.contains(chordModel.getName())) {
					lib_result.add(chordModel);
					cpChordModelList.remove(x);
					j++;
					len--;
				} else {
					if(generateFailure){
						break;
					}
					continue;
					
				}
			}

		} else if (list7Type.size() == 0) { // 未选七和弦，只出三和弦
			@SuppressWarnings("unchecked")
			ArrayList<ChordModel> cpChordModelList = (ArrayList<ChordModel>) lib_3chord
					.clone();
			int len = cpChordModelList.size();

			while (j < count) {
				x = ran.nextInt(len);
				chordModel = cpChordModelList.get(x);
				int downid = chordModel.getChangeDownID();
				int upid = chordModel.getChangeUpID();
				if ((listTonality.contains(downid) || listTonality
						.contains(upid))
						&& list3Type.contains(chordModel.getName())) {
					lib_result.add(chordModel);
					cpChordModelList.remove(x);
					j++;
					len--;
				} else {
					if(generateFailure){
						break;
					}
					continue;
				}

			}

		} else { // 七和弦和三和弦混合选择
			@SuppressWarnings("unchecked")
			ArrayList<ChordModel> cpChordModelList = (ArrayList<ChordModel>) lib_mixchord
					.clone();
			int len = cpChordModelList.size();

			while (j < count) {
				x = ran.nextInt(len);
				chordModel = cpChordModelList.get(x);
				boolean triadChosen = list3Type.contains(chordModel.getName());
				boolean seventhChosen = list7Type.contains(chordModel.getName());
				boolean tonalityChosen = (listTonality.contains(chordModel.getChangeDownID()) || listTonality
						.contains(chordModel.getChangeUpID()));
				if ((triadChosen || seventhChosen) && tonalityChosen) {
					lib_result.add(chordModel);
					cpChordModelList.remove(x);
					j++;
					len--;
				} else {
					if(generateFailure ){
						break;
					}
					continue;
				}
			}
		}
		generateFailure = true;
		// Success is judged only by whether lib_result reached count.
		if (count == lib_result.size()) {
			System.out.println("=============RandomQueston:和弦题库已经生成===========");
			for (int i = 0; i < lib_result.size(); i++) {
				System.out.println(lib_result.get(i));
			}
		} else {
			System.out.println("和弦题库生成失败");
		}

	}
	
	public void setGenerateFailure(boolean generateFailure) {
		this.generateFailure = generateFailure;
	}
	public boolean isGenerateFailure() {
		return generateFailure;
	}

	// 和弦性质听辨：从混合库中选出四个符合用户选项且性质各不相同的和弦
	public void designChord_property() {
		// Picks four chords with four different selected names: each accepted name is removed from
		// the copied choices. listMixType therefore needs at least four names found in
		// lib_mixchord, or the loop keeps drawing.
		lib_result.clear();
		@SuppressWarnings("unchecked")
		ArrayList<ChordModel> cms = (ArrayList<ChordModel>) lib_mixchord.clone();
		@SuppressWarnings("unchecked")
		ArrayList<String> choices = (ArrayList<String>) listMixType.clone();
		int len = cms.size();
		int j = 0;
		while (j < 4) {
			int x = ran.nextInt(len);
			ChordModel cm = cms.get(x);
			// 如果是用户选择的和弦
			if (choices.contains(cm.getName())) {
				lib_result.add(cm);
				cms.remove(x);
				choices.remove(cm.getName());
				j++;
				len--;
				System.out.println("得到一个符合选项的和弦性质");
			} else {
				System.out.println("--------dead circle ABC!");
				continue;
			}
		}

		System.out.println("----------------和弦性质听辨的四个候选项---------------");
		for (int i = 0; i < lib_result.size(); i++) {
			System.out.println(lib_result.get(i));
		}

	}

	/**
	 * 用于生成和弦连接题，返回正确选项的下标
	 */
	public int designChord_conn() {
		// Fills chordConnList with count distinct entries whose getNum equals conn and picks one
		// of them as the answer. It expands that entry's chord IDs into lib_result and returns its
		// index; the result is -1 when type is neither 3 nor 0.
		lib_result.clear(); // 最后在这里返回
		chordConnList.clear();
		@SuppressWarnings("unchecked")
		ArrayList<ConnModel> cmConns =(ArrayList<ConnModel>) lib_conn.clone();
		int len = cmConns.size();
		ChordModel cm = null;
		int right=-1;
		switch (type) {
		case 3 : //选择了三和弦类型的纯和弦连接
			int j = 0;
			while(j<count){ 
				int x=ran.nextInt(len);
				ConnModel cmConn=cmConns.get(x);
				// Type 3 accepts only conn3 rows; type 0 below accepts both kinds.
				if(conn == cmConn.getNum() && "conn3".equals(cmConn.getName())){
					chordConnList.add(cmConn);
					j++;
					len--;
					cmConns.remove(x);
				}
				continue;
			}
			
			// right indexes chordConnList, so the caller can match lib_result's chords to one of
			// the listed candidates.
			right=ran.nextInt(count);
			ConnModel cmright=chordConnList.get(right);
			
			for (int i = 0; i < cmright.getConn3Chord().size(); i++) {
				cm = getOneChord(3, cmright.getConn3Chord().get(i));
				lib_result.add(cm);
			}
			System.out.println("三和弦连接题库生成完毕");
			break;
		case 0: //选择的混合和弦类型的连接题
			System.out.println("三七混合和弦连接出题");
			int k = 0;
			while (k < count) {
				int x = ran.nextInt(len);
				ConnModel connModel = cmConns.get(x);
				
				if (conn == connModel.getNum()) {
					chordConnList.add(connModel);
					k++;
					len--;
					cmConns.remove(x);
				} else {
					continue;
				}
			}
			
			right=ran.nextInt(count);
			ConnModel connright=chordConnList.get(right);
			if ("conn3".equals(connright.getName())) {
				System.out.println("连接和弦----三和弦A");
				for (int i = 0; i < connright.getConn3Chord().size(); i++) {
					cm = getOneChord(3, connright.getConn3Chord().get(i));
					lib_result.add(cm);
				}
			} else if ("conn37".equals(connright.getName())) {
				for (int i = 0; i < connright.getConn37Chord().size(); i++) {
					// A token such as 7c5 splits into 7 and 5 and loads the seventh whose connID
					// is 5.
					String[] parts = connright.getConn37Chord().get(i)
							.split("c");
					System.out.println("连接和弦----str[]=" + parts[0] + "," + parts[1]);
					if (parts[0].startsWith("3")) {
						System.out.println("连接和弦----三和弦B");
						cm = getOneChord(3, Integer.parseInt(parts[1]));
					} else if (parts[0].startsWith("7")) {
						System.out.println("连接和弦----七和弦");
						cm = getOneChord(7, Integer.parseInt(parts[1]));
						System.out.println("cm=null?"+cm);
					} else {
						System.out.println("字符窜解析错误");
					}
					lib_result.add(cm);
				}
			}else{
				System.out.println("出现不能解析的和弦连接题目");
			}

			System.out.println("三七混合和弦连接题库生成完毕");
			System.out.println("-------->和弦连接的题库标识:<---------");
			System.out.println(connright);
			System.out.println("---->和弦连接的具体数据<-------");
			for (int i = 0; i < lib_result.size(); i++) {
				System.out.println(lib_result.get(i));
			}
			break;

		default:
			System.out.println("和弦连接题库生成失败");
			break;
		}
		return right;
	}

	/**
	 * @param whichType 只能是3或者7 
	 * @param connID
	 *            根据id得到一个三和和弦或者七和弦
	 * @return 匹配的和弦，未找到时为所查库的最后一个（库为空时为null）
	 */
	public ChordModel getOneChord(int whichType, int connID) {
		// Linear search by connID; a whichType other than 3 or 7 returns null.
		ChordModel cm = null;
		if (whichType == 3) {
			for (int i = 0; i < lib_3chord.size(); i++) {
				cm = lib_3chord.get(i);
				if (cm.getConnID() == connID) {
					break;
				}
			}
		}
		if (whichType == 7) {
			for (int i = 0; i < lib_7chord.size(); i++) {
				cm = lib_7chord.get(i);
				if (cm.getConnID() == connID) {
					break;
				}
			}
		}

		return cm;
	}

	// 用于查看单音生成的先关参数是否正确
	public void showSingleResult() {
		// Debug dump of the range, the black-key strings and the generated lists to standard
		// output.
		System.out.println("勾选的音距有:");
		for (int i = 0; i < listRange.size(); i++) {
			System.out.print(listRange.get(i) + " ");
		}
		System.out.println("");
		System.out.println("勾选的变化音有:");
		for (int i = 0; i < listChange.size(); i++) {
			System.out.print(listChange.get(i) + ",");
		}
		System.out.println("\n");

		System.out.println("listTemp:" + listTemp);
		System.out.println("listFlag:" + listFlag);
		System.out.println("\n==========================");
		System.out.println("单音生成题库分别是:");
		for (int i = 0; i < listResults.size(); i++) {
			System.out.print(listResults.get(i) + " ");
		}
		System.out.println();

	}

	// 用于查看音程生成的先关参数是否正确
	public void showDoubleResult() {
		System.out.println("勾选的音距有:");
		for (int i = 0; i < listRange.size(); i++) {
			System.out.print(listRange.get(i) + " ");
		}
		System.out.println("");
		System.out.println("勾选的变化音有:");
		for (int i = 0; i < listChange.size(); i++) {
			System.out.print(listChange.get(i) + ",");
		}
		System.out.println("\n===========listTemp & listFlag==================");
		for (int i = 0; i < listTemp.size(); i++) {
			System.out.print(listTemp.get(i) + " ");
		}
		System.out.println();
		for (int i = 0; i < listFlag.size(); i++) {
			System.out.print(listFlag.get(i) + "  ");
		}
		System.out.println("\n音程生成题库分别是:");
		for (int i = 0; i < listResults.size(); i++) {
			// Prints a # after the second note of each pair to separate the questions.
			if (i % 2 != 1) {
				System.out.print(listResults.get(i) + " ");
			} else {
				System.out.print(listResults.get(i) + " #");
			}
		}
		System.out.println();
	}

	// 生成两个音程并比较大小，result_size记录第二个相对第一个的大小关系
	public void designDouble_PropertyAndSize() {
		// the dictation tab's distances and black keys are put back at the end
		ArrayList<Byte> keepRange = new ArrayList<Byte>(listRange);
		// Runs with count 2, all degrees and all five black-key groups, then compares the two
		// pairs' staff widths; count stays 2 afterwards.
		ArrayList<String> keepChange = new ArrayList<String>(listChange);
		this.count = 2;
		listRange.clear();
		listRange.add((byte) 1);
		listRange.add((byte) 2);
		listRange.add((byte) 3);
		listRange.add((byte) 4);
		listRange.add((byte) 5);
		listRange.add((byte) 6);
		listRange.add((byte) 7);
		listRange.add((byte) 8);

		ArrayList<Byte> blackKeys = new ArrayList<Byte>();
		blackKeys.add((byte) 0);
		blackKeys.add((byte) 1);
		blackKeys.add((byte) 2);
		blackKeys.add((byte) 3);
		blackKeys.add((byte) 4);
		initChange(blackKeys);
		// 对于新出的结果进行叠加判断
		while (true) {
			designDoubleProblem();
			// x and y are the staff widths of the first and second pair; e.g. 7→9 gives 2 and 8→12
			// gives 4, so result_size is 1. Accidentals do not enter this comparison.
			int x = fiveLine.get(listTemp.get(1)) - fiveLine.get(listTemp.get(0));
			int y = fiveLine.get(listTemp.get(3)) - fiveLine.get(listTemp.get(2));
			// Equal widths give no answer, so new pairs are generated.
			if ((y - x) > 0) {
				this.result_size = 1;
				break;
			} else if ((y - x) < 0) {
				this.result_size = -1;
				break;
			}
			designDoubleProblem();
			continue;
		}

		System.out.println("取第二个音程的性质：" + this.result_property);
		System.out.println(listFlag.get(2) + "," + listFlag.get(3));
		System.out.println(listTemp.get(2) + "," + listTemp.get(3));
		listRange = keepRange;
		listChange = keepChange;
	}

	/*------------------------按指定数量配置测试题的相关结果集-------------*/
	public void testHardConfig(int tag, int a, int b, TestStandardView tsv) {
		listRange.clear();
		listChange.clear();

		ArrayList<Byte> blackKeys = new ArrayList<>();
		// tag 1 builds a single notes, tag 2 builds a intervals, and tag 3 builds a triads plus b
		// sevenths; only tag 3 uses b. The counts are kept in singleCount, doubleCount, chord3Count
		// and chord7Count for calcScoreRatio.
		switch (tag) {
		case 1:
			blackKeys.clear();
			this.singleCount = 0;
			count = a;
			this.singleCount = a;

			listRange.add((byte) 1);
			listRange.add((byte) 2);
			listRange.add((byte) 3);
			listRange.add((byte) 4);
			listRange.add((byte) 5);
			listRange.add((byte) 6);
			listRange.add((byte) 7);
			listRange.add((byte) 8);

			blackKeys.add((byte) 0);
			blackKeys.add((byte) 1);
			blackKeys.add((byte) 2);
			blackKeys.add((byte) 3);
			blackKeys.add((byte) 4);
			initChange(blackKeys);
			designSingleProblem();
			// The view gets the live listTemp and listFlag objects, which the next generation call
			// clears and refills.
			tsv.getParamsFromAnswer(1, listTemp, listFlag, null);
			break;
		case 2:
			blackKeys.clear();
			this.doubleCount = 0;
			count = a;
			this.doubleCount = a;

			listRange.clear();
			listRange.add((byte) 1);
			listRange.add((byte) 2);
			listRange.add((byte) 3);
			listRange.add((byte) 4);
			listRange.add((byte) 5);
			listRange.add((byte) 6);
			listRange.add((byte) 7);
			listRange.add((byte) 8);
			blackKeys.add((byte) 0);
			blackKeys.add((byte) 1);
			blackKeys.add((byte) 2);
			blackKeys.add((byte) 3);
			blackKeys.add((byte) 4);
			initChange(blackKeys);

			designDoubleProblem();
			tsv.getParamsFromAnswer(2, listTemp, listFlag, null);
			break;
		case 3:
			ArrayList<ChordModel> tempChord = new ArrayList<ChordModel>();
			this.chord3Count = a;
			this.chord7Count = b;
			// Codes -1 and 1 to 6; they stay in listTonality for later calls as well.
			listTonality.clear();
			listTonality.add(-1);
			listTonality.add(1);
			listTonality.add(2);
			listTonality.add(3);
			listTonality.add(4);
			listTonality.add(5);
			listTonality.add(6);

			count = a;
			list3Type.clear();
			list7Type.clear();
			list3Type.add("大三和弦");
			list3Type.add("大六和弦");
			list3Type.add("大四六和弦");
			list3Type.add("小三和弦");
			list3Type.add("小六和弦");
			list3Type.add("小四六和弦");

			// list7Type is empty here, so designChordProblem takes the triad-only branch. With a
			// at 0 its loop does not run and lib_result stays empty.
			designChordProblem(); // 三和弦结果放入lib_result中
			for (int i = 0; i < lib_result.size(); i++) {
				tempChord.add(lib_result.get(i));
			}
			count = b;
			list3Type.clear();
			list7Type.clear();

			list7Type.add("大七和弦");
			list7Type.add("大五六和弦");
			list7Type.add("大三四和弦");
			list7Type.add("大二和弦");
			list7Type.add("小七和弦");
			list7Type.add("小五六和弦");
			list7Type.add("小三四和弦");
			list7Type.add("小二和弦");

			// list3Type is now empty, so the seventh-only branch runs with count b.
			designChordProblem(); // 七和弦结果放入lib_result中
			for (int i = 0; i < lib_result.size(); i++) {
				tempChord.add(lib_result.get(i));
			}
			count = a + b;

			// 对结果集进行随机化处理
			if (a == 0 || b == 0) {
				lib_result.clear();
				for (int i = 0; i < tempChord.size(); i++) {
					lib_result.add(tempChord.get(i));
				}
			} else {
				lib_result.clear();

				int len = tempChord.size();
				int k = tempChord.size();
				for (int i = 0; i < k; i++) {
					int x = ran.nextInt(len);
					lib_result.add(tempChord.get(x));
					tempChord.remove(x);
					len--;
				}
			}

			// lib_result now holds a + b chords and is handed to the view as the chord answers.
			tsv.getParamsFromAnswer(3, null, null, lib_result);
			for (int i = 0; i < lib_result.size(); i++) {
				System.out.println(lib_result.get(i));
			}

			break;
		default:
			break;
		}

	}

	/**
	 * All four counts start at 0, so before any testHardConfig call score_total is 0 and
	 * totalTimes is 0 + 0 + (-3)*3 + 300 = 291.
	 */
	public void calcScoreRatio() {
		DecimalFormat df = new DecimalFormat("#.00"); 
		df.format(score_singleNote);
		// The per-question scores are fixed here on every call; the four counts come from the last
		// testHardConfig.
		score_singleNote = 5.0f;
		score_doubleNote = 10.0f;
		score_3chord = 15.0f;
		score_7chord = 20.0f;
		System.out.println("testHardConfig()---a,b,c,d:" + singleCount + "," + doubleCount + "," + chord3Count
				+ "," + chord7Count);
		// With counts 10, 10, 5 and 5, the total is 50+100+75+100 = 325, and totalTimes is 2*30 +
		// 30*4 + (9+9+4)*3 + 300 = 546. chord7Count has no gap term.
		score_total = singleCount * score_singleNote + doubleCount * score_doubleNote
				+ chord3Count * score_3chord + chord7Count * score_7chord;
		// 作答总时间：按题目数量计算，再加上各部分之间的间隔和固定的300
		totalTimes = 2*(singleCount+doubleCount+chord3Count+chord7Count) + (singleCount+doubleCount+chord3Count+chord7Count)*2*2+
				(singleCount-1+doubleCount-1+chord3Count-1)*3+300;
		System.out.println("单音每题的分数:" + score_singleNote+",共("+singleCount+")题");
		System.out.println("音程每题的分数:" + score_doubleNote+",共("+doubleCount+")题");
		System.out.println("三和弦每题的分数:" + score_3chord+",共("+chord3Count+")题");
		System.out.println("七和弦每题的分数:" + score_7chord+",共("+chord7Count+")题");
		System.out.println("总分值:" + score_total);
		System.out.println("计算作答总时间:" + totalTimes);
	}

	
	 /***************以下用于和弦出题********/
	public int getChordRoot(int type) {
		// The bounds keep the top chord tone on a mapped key. Triad roots run 53-76, and four
		// white keys above 76 is 83; seventh roots run 53-72, and six white keys above 72 is 83,
		// the highest fiveLine entry.
		int max = 0;
		if (type == 3) {
			max = 24; // 三和弦
		} else {
			max = 20; // 七和弦
		}
		// 根音从53起随机取值; getNextNote counts white keys, so a black key is drawn again
		int root;
		do {
			root = ran.nextInt(max) + 53;
		} while (Arrays.binarySearch(notes, root) < 0);
		return root;
	}
	
	/**
	 * Moves distance white keys from note along notes and returns -1 past either end; note must be
	 * one of notes. Example: (60, 4) goes from index 4 to index 8, giving 67.
	 */
	public int getNextNote(int note, int distance) {

		// 首次使用时填充白键音表
		if (noteMark.isEmpty()) {
			for (int i = 0; i < notes.length; i++) {
				noteMark.add(notes[i]);
			}
		}
		int find_src = noteMark.indexOf(note);
		int find_dst = find_src + distance;
		int find_note = -1;

		if (find_dst >= noteMark.size() || find_dst < 0) {

		} else {
			find_note = noteMark.get(find_dst);
		}

		return find_note;
	}
	
	/**
	 * Example: root 60 gives row 0 = 60, 64, 67 for a triad and 60, 64, 67, 71 for a seventh. Row
	 * 1 starts as zeros (no accidentals) because Java zero-fills new int arrays.
	 */
	public int[][] getBasicChord(int type) {
		int chord[][];

		if (type == 3) {
			chord = new int[2][3]; // 三和弦
		} else {
			chord = new int[2][4];
		}

		// 第一行为各音，第二行为变音符号；根音随机，其余音按白键间隔两个叠置
		chord[0][0] = getChordRoot(type);
		for (int i = 1; i < chord[0].length; i++) {
			chord[0][i] = getNextNote(chord[0][0], i * 2);
		}

		return chord;

	}
	
	/**
	 * Adds accidentals to row 1 from one random tonality code; codes outside -1 to 5, such as 6,
	 * leave the chord as it is. listChange decides which notes may take a sign; e.g. with all
	 * groups, 60, 64, 67 can take a sharp only on 60 and 67.
	 */
	public void updownTransfomation(int[][] data) {
		int noteCount = data[0].length;
		int max = 2;
		ArrayList<Integer> pos = new ArrayList<>();
		// 从选择的调号范围中随机取一个
		int change = listTonality.get(ran.nextInt(listTonality.size()));
		if (change != -1) {
			if (change == 0) {
				int index = ran.nextInt(noteCount);
				// Codes 0 and 3 keep drawing until they hit a note that allows the sign, so at
				// least one chord note must allow it.
				while (true) {

					if (listChange.contains("#" + data[0][index])) {
						data[1][index] = 1;
						break;
					}
					index = ran.nextInt(noteCount);
				}
			} else if (change == 3) {
				int index = ran.nextInt(noteCount);
				while (true) {
					if (listChange.contains("b" + data[0][index])) {
						data[1][index] = -1;
						break;
					}
					index = ran.nextInt(noteCount);
				}
			} else if (change == 1 || change == 2) { // 升高两个或三个音
				if (change == 1) {
					max = 2;
				}
				if (change == 2) {
					max = 3;
				}
				// pos keeps the chosen column indexes distinct; max is cut to the notes that can
				// take a sharp, so the loop ends.
				max = Math.min(max, countChange(data, "#"));
				while (true) {
					if (pos.size() == max)
						break;
					int r = ran.nextInt(noteCount);

					if (!pos.contains(r)) {
						if (listChange.contains("#" + data[0][r]))
							pos.add(r);
					}
				}
				for (int i = 0; i < pos.size(); i++) {

					data[1][pos.get(i)] = 1;
				}
			} else if (change == 4 || change == 5) { // 降低两个或三个音
				if (change == 4) {
					max = 2;
				}
				if (change == 5) {
					max = 3;
				}
				// Same cap for flats; e.g. 60, 64, 67 allows flats only on 64 and 67, so code 5
				// sets two.
				max = Math.min(max, countChange(data, "b"));
				while (true) {
					if (pos.size() == max)
						break;
					int r = ran.nextInt(noteCount);
					if (!pos.contains(r)) {
						if (listChange.contains("b" + data[0][r]))
							pos.add(r);
					}
				}
				for (int i = 0; i < pos.size(); i++) {
					data[1][pos.get(i)] = -1;
				}
			}

		} // else 不变化
	}

	// 和弦中能加上该变音记号(sign 为 "#" 或 "b")的音数
	private int countChange(int[][] data, String sign) {
		// Caps how many distinct notes updownTransfomation looks for.
		int n = 0;
		for (int i = 0; i < data[0].length; i++) {
			if (listChange.contains(sign + data[0][i]))
				n++;
		}
		return n;
	}


	/**
	 * Overwrites the shared interval scratch fields, so it must not run between a generator's
	 * draws and its checks. The degree must be in listRange: without 3, 5 and, for sevenths, 7
	 * there, it returns null and the chord is rejected.
	 */
	public String getChordToneProperty(int f1, int n1, int f2, int n2) {
		// 借用音程判断得到两音之间的音程性质
		firstFlag=(byte) f1;
		firstNoteID=(byte) n1;
		nextFlag=(byte) f2;
		nextNoteID=(byte) n2;
		result_property = null; // 度数不在 listRange 中时不写入
		compNoteRange_double(); // 结果写入 result_property
		return result_property;
	}

	/**
	 * The chord kind comes from the width of data, not from the type field. Example: unaltered 60,
	 * 64, 67 gives 大三度 (positions 7→9, 2 steps) and 纯五度 (7→11, 4 - 0.5), so 大三和弦. It is valid only
	 * if list3Type holds that name, and only then is basicChordProperty set.
	 */
	public boolean validChordPorperies(int[][] data) {
		boolean valid = false;
		int type = data[0].length;
		// 比较变化值

		String degree17 = null;
		String degree13 = getChordToneProperty(data[1][0], data[0][0],
				data[1][1], data[0][1]);

		String degree15 = getChordToneProperty(data[1][0], data[0][0],
				data[1][2], data[0][2]);

		if (type != 3) { // 七和弦-----> 17
			degree17 = getChordToneProperty(data[1][0], data[0][0], data[1][3],
					data[0][3]);
		}

		String chordproperty = null;

		if (type == 3) {
			if ("大三度".equals(degree13) && "纯五度".equals(degree15)) {
				chordproperty = "大三和弦";
			} else if ("小三度".equals(degree13) && "纯五度".equals(degree15)) {
				chordproperty = "小三和弦";
			}
		} else {
			if ("大三度".equals(degree13) && "纯五度".equals(degree15)
					&& "小七度".equals(degree17)) {
				chordproperty = "大小七和弦";
			} else if ("大三度".equals(degree13) && "纯五度".equals(degree15)
					&& "大七度".equals(degree17)) {
				chordproperty = "大七和弦";
			} else if ("小三度".equals(degree13) && "纯五度".equals(degree15)
					&& "小七度".equals(degree17)) {
				chordproperty = "小七和弦";
			}else if ("小三度".equals(degree13) && "纯五度".equals(degree15)
					&& "大七度".equals(degree17)) {
				chordproperty = "小大和弦";
			}
		}

		// 如果有此性质
		if (chordproperty != null) {
			if (type == 3) {
				if (list3Type.size() == 0 || !list3Type.contains(chordproperty)) {
					valid = false;
				} else {
					valid = true;
				}
			} else {
				if (list7Type.size() == 0 || !list7Type.contains(chordproperty)) {
					valid = false;
				} else {
					valid = true;
				}
			}
		}else{
			valid = false;
		}

		if (valid) {
			basicChordProperty = chordproperty;
		}

		return valid;
	}

	/**
	 * Branches on the type field set by setType, not on the chord width. Prefixes are tested
	 * longest first because 大小七和弦 also starts with 大. Examples: 大三和弦 becomes 大四六和弦 at level 1 and
	 * 大六和弦 at level 2; 大小七和弦 becomes 大小三四和弦 at level 2.
	 */
	public void reviseChordProperty(int translateLevel) {
		if (translateLevel == 0) {
			finalChordProperty = basicChordProperty;
		} else {
			String seg1 = null;
			String seg2 = null;
			if (type == 3) { // 三和弦
				if (basicChordProperty.startsWith("大")) {
					seg1 = "大";
				} else {
					seg1 = "小";
				}
				if (translateLevel == 1) {
					seg2 = "四六";
				} else {
					seg2 = "六";
				}

			} else { // 七和弦

				if (basicChordProperty.startsWith("大小")) {
					seg1 = "大小";
				} else if (basicChordProperty.startsWith("小大")) {
					seg1 = "小大";
				} else if (basicChordProperty.startsWith("小")) {
					seg1 = "小";
				} else {
					seg1 = "大";
				}

				switch (translateLevel) {
				case 1:
					seg2 = "五六";
					break;
				case 2:
					seg2 = "三四";
					break;
				case 3:
					seg2 = "二";
					break;
				}
			}
			finalChordProperty = seg1 + seg2 + "和弦";
		}
	}
	
	/**
	 * Row-major flattening, e.g. {{60,64,67},{0,1,0}} gives 60,64,67,0,1,0; every row must be as
	 * long as row 0.
	 */
	public int[] matrix2array(int[][] data){
		
		int[] temp = new int[data.length * data[0].length];
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				temp[data[0].length * i + j] = data[i][j];
			}
		}
		return temp;
	}
	
	// 返回false表示与已有和弦重复
	public boolean isChordRepeat(int[][] data) {
		// Returns true when data is new. Only chords of the same width are compared, and all notes
		// and accidentals must match for a repeat.
		boolean unique = true;

		int[] array1 = matrix2array(data);

		for (int i = 0; i < chordlist.size(); i++) {
			int[][] tempdata = chordlist.get(i);
			int type = tempdata[0].length;
			if (type == data[0].length) {

				int[] array2 = matrix2array(tempdata);

				if (Arrays.equals(array1, array2)) {
					unique = false;
					break;
				}
			}
		}
		return unique;
	}
	
	/**
	 * r is the inversion level and goes to reviseChordProperty as translateLevel. Whole columns
	 * move, so each accidental stays with its note. Traced on seventh columns R,3,5,7: r 1 ends as
	 * 3,5,7,R, r 2 as 5,7,R,3, and r 3 as 7,R,3,5, matching 五六, 三四 and 二.
	 */
	public void chordTransformation(int[][] data){
		int r=0;
		int type=data[0].length;
		if(type==3){
			r = ran.nextInt(3);
		}else{
			r = ran.nextInt(4);
		}
		
		if(r==0){
			//do nothing
		}else if(type==3){
			// 三和弦: 1 puts the fifth in the bass (四六), 2 the third (六)
			exchangeChoreNote(data,0,1);
			exchangeChoreNote(data,r==1?0:1,2);
		}else if(r==1){
			// 第一轮
			exchangeChoreNote(data,0,1);
			exchangeChoreNote(data,2,3);
			
			//第二轮
			exchangeChoreNote(data,1,3);
		}else if(r==2){
			//第一轮
			exchangeChoreNote(data,0,2);

			//第二轮
			exchangeChoreNote(data,1,3);
		}else{
			//第一轮
			exchangeChoreNote(data,0,1);
			exchangeChoreNote(data,2,3);
			//第二轮
			exchangeChoreNote(data,0,2);
		}
		
		reviseChordProperty(r);
	}

	/**
	 * XOR swap of two columns in every row. pos1 and pos2 must differ, because with equal indexes
	 * the steps leave 0 in that cell.
	 */
	public void exchangeChoreNote(int[][] data,int pos1,int pos2) {
		for (int i = 0; i < data.length; i++) {
			data[i][pos1] = (data[i][pos1] ^ data[i][pos2]);
			data[i][pos2] = (data[i][pos1] ^ data[i][pos2]);
			data[i][pos1] = (data[i][pos1] ^ data[i][pos2]);
		}
	}
	

	/**
	 * Fills chordlist with four distinct triads: it allows all five black-key groups, then repeats
	 * draw, alter, validate, invert and de-duplicate. This replaces listChange, which the interval
	 * generators also read. Rejected draws are retried without limit, so list3Type, listTonality
	 * and listRange must let some triad pass.
	 */
	public void generateChord() {
		chordlist=new ArrayList<>();
		int[][] tempchord = null;
		ArrayList<Byte> blackKeys = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			blackKeys.add((byte) i);
		}
		initChange(blackKeys);   //初始化

		while (chordlist.size() < 4) {
			tempchord = getBasicChord(3);
			updownTransfomation(tempchord);
			boolean valid = validChordPorperies(tempchord);
			
			if (valid == false ) {				
				continue;
			} else {
				// Inversion comes after validation because validChordPorperies needs the stacked
				// order, where each later column lies above the root.
				chordTransformation(tempchord);
				// true here means the chord is not in chordlist yet.
				if(isChordRepeat(tempchord)){
					System.out.println("符合要求的和弦:"+finalChordProperty);
					chordlist.add(tempchord);
				}
			}
		}
		StringBuilder sBuilder = new StringBuilder();

		for (int i = 0; i < chordlist.size(); i++) {
			System.out.println("第" + (i + 1) + "个和弦");
			int[][] coll = chordlist.get(i);
			sBuilder.append(coll[0][0] + " " + coll[0][1] + " " + coll[0][2])
					.append("\n");
			sBuilder.append(coll[1][0] + " " + coll[1][1] + " " + coll[1][2])
					.append("\n");
			sBuilder.append("============================\n");
		}

	}

}

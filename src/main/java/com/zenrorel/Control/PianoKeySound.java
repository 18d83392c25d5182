package com.zenrorel.Control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.ixranor.activity.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * 管理琴键声音大小样式通用类
 * 为保证声音的连续性和一致性，各activity最好使用唯一实例
 * 
 */
public class PianoKeySound {
	private final String TAG = PianoKeySound.class.getSimpleName().toLowerCase(Locale.UK);
	private HashMap<Integer, Integer> midMap = new HashMap<Integer, Integer>();
	/**
	 * Static, so every caller shares one pool and one instance; pks is set only in getManager, so
	 * the constructor runs once per process.
	 */
	private static SoundPool sp;
	private static PianoKeySound pks;

	private PianoKeySound(Context context) {
		// Up to 100 simultaneous streams so chord notes can overlap; loading is asynchronous, so
		// early plays may fail.
		sp = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
		// Keys 0-5 are cue sounds and 48-83 are tone samples; track bytes are looked up directly
		// under these keys.
		midMap.put(0, sp.load(context, R.raw.reference_tone, 1));
		midMap.put(1, sp.load(context, R.raw.high, 1));
		midMap.put(2, sp.load(context, R.raw.low, 1));
		midMap.put(3, sp.load(context, R.raw.right, 1));
		midMap.put(4, sp.load(context, R.raw.error, 1));
		midMap.put(5, sp.load(context, R.raw.rhythm_beat, 1));
		midMap.put(48, sp.load(context, R.raw.tone_48, 1));
		midMap.put(49, sp.load(context, R.raw.tone_49, 1));
		midMap.put(50, sp.load(context, R.raw.tone_50, 1));
		midMap.put(51, sp.load(context, R.raw.tone_51, 1));
		midMap.put(52, sp.load(context, R.raw.tone_52, 1));
		midMap.put(53, sp.load(context, R.raw.tone_53, 1));
		midMap.put(54, sp.load(context, R.raw.tone_54, 1));
		midMap.put(55, sp.load(context, R.raw.tone_55, 1));
		midMap.put(56, sp.load(context, R.raw.tone_56, 1));
		midMap.put(57, sp.load(context, R.raw.tone_57, 1));
		midMap.put(58, sp.load(context, R.raw.tone_58, 1));
		midMap.put(59, sp.load(context, R.raw.tone_59, 1));
		midMap.put(60, sp.load(context, R.raw.tone_60, 1));
		midMap.put(61, sp.load(context, R.raw.tone_61, 1));
		midMap.put(62, sp.load(context, R.raw.tone_62, 1));
		midMap.put(63, sp.load(context, R.raw.tone_63, 1));
		midMap.put(64, sp.load(context, R.raw.tone_64, 1));
		midMap.put(65, sp.load(context, R.raw.tone_65, 1));
		midMap.put(66, sp.load(context, R.raw.tone_66, 1));
		midMap.put(67, sp.load(context, R.raw.tone_67, 1));
		midMap.put(68, sp.load(context, R.raw.tone_68, 1));
		midMap.put(69, sp.load(context, R.raw.tone_69, 1));
		midMap.put(70, sp.load(context, R.raw.tone_70, 1));
		midMap.put(71, sp.load(context, R.raw.tone_71, 1));
		midMap.put(72, sp.load(context, R.raw.tone_72, 1));
		midMap.put(73, sp.load(context, R.raw.tone_73, 1));
		midMap.put(74, sp.load(context, R.raw.tone_74, 1));
		midMap.put(75, sp.load(context, R.raw.tone_75, 1));
		midMap.put(76, sp.load(context, R.raw.tone_76, 1));
		midMap.put(77, sp.load(context, R.raw.tone_77, 1));
		midMap.put(78, sp.load(context, R.raw.tone_78, 1));
		midMap.put(79, sp.load(context, R.raw.tone_79, 1));
		midMap.put(80, sp.load(context, R.raw.tone_80, 1));
		midMap.put(81, sp.load(context, R.raw.tone_81, 1));
		midMap.put(82, sp.load(context, R.raw.tone_82, 1));
		midMap.put(83, sp.load(context, R.raw.tone_83, 1));
	}

	/**
	 * Lazy and unsynchronized; the first context passed is the one used for loading, later ones
	 * are ignored.
	 */
	public static PianoKeySound getManager(Context context) {
		if (pks == null) {
			pks = new PianoKeySound(context);
		}
		return pks;
	}

	/**
	 * 播放midi声音
	 */
	public int playsound(int key) {
		// key must be a loaded key (0-5 or 48-83); any other value gets null from the map and
		// unboxing it throws NullPointerException.
		return sp.play(midMap.get(key), 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/**
	 * 停止播放声音
	 */
	public void stopsound(int streamID) {
		if (streamID == -1) {
			Log.w(TAG, "stop streamID is:" + streamID);
		} else {
			sp.stop(streamID);
		}
	}
}

package com.zenrorel.Control;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;

import com.zenrorel.model.ChordModel;
import com.ixranor.activity.EarChord;
import com.ixranor.activity.EarDouble;
import com.ixranor.activity.EarMelody;
import com.ixranor.activity.EarSingle;
import com.ixranor.activity.SeeSinging;
import com.ixranor.activity.SingingListeningExam;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 声部控制
 * 
 */
public class VocalityManager {
	/**
	 * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes, the recorder's maximum duration.
	 */
	public static final int MAX_DURATION_TIME = 10 * 60 * 1000;
	private static VocalityManager vm;
	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;
	private final int PAUSE_TIME = 3000;
	private PianoKeySound pks;
	/**
	 * Holds only the most recently started playback thread, so stopTrack interrupts that one
	 * alone.
	 */
	private Thread trackThread;

	private VocalityManager(Context context) {
		pks = PianoKeySound.getManager(context);
	}

	public static VocalityManager getInstance(Context context) {
		if (vm == null) {
			vm = new VocalityManager(context);
		}
		return vm;
	}

	/**
	 * 播放文件
	 */
	private void startPlay(String filePath, final Activity activity) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
			// Listeners are attached after start; onError returning true keeps the completion
			// listener from firing after an error.
			mPlayer.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					System.out.println("play Record error" + what + ",code:" + extra);
					return true;
				}
			});
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();
					// Any activity other than these three is cast to SingingListeningExam, so
					// another type throws ClassCastException.
					if (activity instanceof EarDouble) {
						((EarDouble) activity).changeStatus_playRecord();
					} else if (activity instanceof EarChord) {
						((EarChord) activity).changeStatus_playRecord();
					} else if (activity instanceof EarSingle) {
						((EarSingle) activity).changeStatus_playRecord();
					} else {
						((SingingListeningExam) activity).changeStatus_playRecordButton();
					}
					System.out.println("用户录音播放完毕");
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("读出音频文件异常");
		}
	}

	/**
	 * 停止播放文件
	 */
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 开启录音
	 */
	public void startRecord(String filePath, final Activity activity) {
		System.out.println("缓存录音:" + filePath);
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(filePath);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setMaxDuration(MAX_DURATION_TIME);
		mRecorder.setOnInfoListener(new OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// After reset the recorder stays non-null, so the next startRecord reconfigures it.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					// 录音达到设定的延续时间
					mRecorder.stop();
					mRecorder.reset();
					if (activity instanceof SeeSinging) {
						((SeeSinging) activity).onRecordComplete();
					} else if (activity instanceof EarMelody) {
						((EarMelody) activity).onRecordComplete();
					}
				}
			}
		});
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			// stop throws IllegalStateException when recording never started or was already
			// stopped; the finally still resets and releases.
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				System.out.println(" recorder reset");
				mRecorder.reset();
				mRecorder.release();
			}
			mRecorder = null;
		}
	}

	/**
	 * @param tracks
	 *            : 音轨数据 activity:界面实例 index:起始小节位置 cyc: 循环播放标记
	 * @see 单声部音轨
	 */
	public void playSingleTrack(final ArrayList<Byte> tracks, final EarSingle activity, final int index, final boolean cyc) {
		// Runs on a background thread, so updateIndicator and the status callbacks are called off
		// the UI thread.
		trackThread = new Thread() {
			int count = index;
			int len = tracks.size();

			public void run() {
				// An interrupt breaks out of the loop, so changeStatus_playMixed still runs after
				// stopTrack.
				if (!cyc) {
					for (int i = index; i < tracks.size(); i++) {
						try {
							activity.updateIndicator(i);
							pks.playsound(tracks.get(i));
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
					activity.changeStatus_playMixed();
				} else {
					// Ends only on interrupt. count % len wraps: len 4 and index 2 give 2, 3, 0,
					// 1...; an empty list makes len 0 and the modulo throws ArithmeticException.
					while (true) {
						try {
							activity.updateIndicator(count % len);
							pks.playsound(tracks.get(count % len));
							count++;
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
		trackThread.start();
	}

	public void playDoubleTrack(final ArrayList<Byte> tracks, final EarDouble activity, final int index, final boolean cyc) {
		trackThread = new Thread() {
			int count = index;
			// Tracks hold note pairs, so len counts pairs and index is a pair index; an odd size
			// makes the last get(i + 1) fail.
			int len = tracks.size() / 2;
			int num;

			public void run() {
				if (!cyc) {
					for (int i = index * 2; i < tracks.size(); i += 2, num++) {
						try {
							activity.updateIndicator(i / 2);
							pks.playsound(tracks.get(i));
							pks.playsound(tracks.get(i + 1));
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
					activity.changeStatus_playMixed_dictation();
				} else {
					while (true) {
						try {
							activity.updateIndicator(count % len);
							// Pair to element: count 5 and len 3 give pair 2, elements 4 and 5.
							num = (count % len) * 2;
							pks.playsound(tracks.get(num));
							pks.playsound(tracks.get(num + 1));
							count++;
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
		trackThread.start();
	}

	/**
	 * @see 和弦自然顺序播放
	 */
	public void playChordTrack(final ArrayList<ChordModel> tracks, final EarChord activity) {
		trackThread = new Thread() {
			// 指针号
			int num = 1;

			public void run() {
				for (int i = 0; i < tracks.size(); i++, num++) {
					try {
						activity.updateIndicator(num - 1);
						ArrayList<Byte> chordNotes = tracks.get(i).getResults();
						for (int j = 0; j < chordNotes.size(); j++) {
							pks.playsound(chordNotes.get(j));
						}
						Thread.sleep(PAUSE_TIME);
					} catch (InterruptedException e) {
						// Unlike the other players, an interrupt returns here and skips
						// changeStatus_playMixed.
						return;
					}
				}
				System.out.println("和弦连接/性质听辨  原声自然播放完毕");
				activity.changeStatus_playMixed();
			}
		};
		trackThread.start();
	}

	/**
	 * @param tracks
	 *            : 音轨数据 activity:界面实例 index:起始小节位置 cyc: 循环播放标记
	 * @see 和弦音轨
	 */
	public void playChordTrackCycle(final ArrayList<ChordModel> tracks, final EarChord activity, final int index, final boolean cyc) {
		trackThread = new Thread() {
			// 总音轨数
			int len = tracks.size();
			// 计数器
			int count = index;

			public void run() {
				if (!cyc) {
					for (int i = index; i < tracks.size(); i++) {
						try {
							activity.updateIndicator(i);
							ArrayList<Byte> chordNotes = tracks.get(i).getResults();
							// All notes of a chord start back to back with no sleep, so they sound
							// together.
							for (int j = 0; j < chordNotes.size(); j++) {
								pks.playsound(chordNotes.get(j));
							}
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
					activity.changeStatus_playMixed();
				} else {
					while (true) {
						try {
							activity.updateIndicator(count % len);
							ArrayList<Byte> chordNotes = tracks.get(count % len).getResults();
							for (int j = 0; j < chordNotes.size(); j++) {
								pks.playsound(chordNotes.get(j));
							}
							count++;
							Thread.sleep(PAUSE_TIME);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		};
		trackThread.start();
	}

	/**
	 * 
	 * @param flag
	 *            :将合音拆解为分音 或者 直接播放合音
	 * @param tracks
	 *            :合音拆解数据
	 * @param eDouble
	 *            ：界面实例
	 */
	public void play_double_size(final int flag, final ArrayList<Byte> tracks, final EarDouble eDouble) {
		trackThread = new Thread() {
			public void run() {
				for (int i = 0; i < tracks.size();) {
					try {
						// Split: 2 s after the second note, 1 s after the others; four notes sleep
						// 1, 2, 1, 1 s. Combined: a pair every 2 s, so the size must be even.
						if (flag == 0) {// 分音，速度1s
							pks.playsound(tracks.get(i));
							if (i == 1) {
								Thread.sleep(2000);
							} else {
								Thread.sleep(1000);
							}
							i++;
						} else {// 合音，速度2s
							pks.playsound(tracks.get(i));
							pks.playsound(tracks.get(i + 1));
							Thread.sleep(2000);
							i += 2;
						}
					} catch (InterruptedException e) {
						return;
					}
				}
				if (flag == 0) {// 分音播放
					eDouble.changeStatus_playSpearted();
				} else {// 合音播放
					eDouble.changeStatus_playMixed_size();
				}

			};
		};
		trackThread.start();
	}

	/**
	 * @param flag
	 *            :合音播放 或者 分音 播放
	 * @param tracks
	 *            :音轨数据
	 * @param activity
	 *            :界面实例
	 */
	public void playMixAndSpliteTrack(final int flag, final ArrayList<Byte> tracks, final Activity activity) {
		trackThread = new Thread() {
			public void run() {
				// With flag non-zero no sleep occurs, so all notes start together. Only flag 0
				// notifies, and only EarDouble or EarChord.
				for (int i = 0; i < tracks.size(); i++) {
					try {
						if (flag == 0) {// 分音，速度1s
							pks.playsound(tracks.get(i));
							Thread.sleep(1000);
						} else {// 合音
							pks.playsound(tracks.get(i));
						}
					} catch (InterruptedException e) {
						return;
					}
				}
				if (activity instanceof EarDouble) {
					if (flag == 0) {
						((EarDouble) activity).changeStatus_playSpearted();
					}
				} else if (activity instanceof EarChord) {
					if (flag == 0) {
						((EarChord) activity).changeStatus_playSpearted();
					}
				}
			}
		};
		trackThread.start();

	}

	/**
	 * 停止播放音轨
	 */
	public void stopTrack() {
		if (trackThread != null) {
			trackThread.interrupt();
		}
	}

	/**
	 * 听力考试音轨播放
	 */
	public void playTestTracks(final int playType, final ArrayList<Byte> list_mono_intervel,
			final ArrayList<ChordModel> list_chord, final SingingListeningExam sle) {
		trackThread = new Thread() {
			int num = 0;

			public void run() {
				// playType 1 plays single notes, 2 plays pairs, anything else plays chords. Each
				// item sounds three times 2 s apart, then 3 s before the next: 7 s of sleep per
				// item.
				if (playType == 1 || playType == 2) {
					for (int i = 0; i < list_mono_intervel.size();) {
						sle.updateIndicator(num);
						try {
							for (int j = 0; j < 3; j++) {
								if (playType == 1) {
									pks.playsound(list_mono_intervel.get(i));
								} else {
									pks.playsound(list_mono_intervel.get(i));
									pks.playsound(list_mono_intervel.get(i + 1));
								}
								if (j != 2) {
									Thread.sleep(2000);// 同音轨两次播放之间间隔两秒
								}
							}
							Thread.sleep(3000);// 不同音轨播放之前间隔三秒
							if (playType == 1) {
								i++;
							} else {
								i++;
								i++;
							}
							num++;
						} catch (InterruptedException e) {
							return;
						}
					}
				} else {
					for (int i = 0; i < list_chord.size(); i++) {
						ChordModel cm = list_chord.get(i);
						ArrayList<Byte> result = cm.getResults();
						sle.updateIndicator(i);
						try {
							for (int j = 0; j < 3; j++) {
								// Plays the first getType() entries of result; getType() must not
								// exceed its size.
								for (int k = 0; k < cm.getType(); k++) {
									pks.playsound(result.get(k));
								}
								if (j != 2) {
									Thread.sleep(2000);// 同音轨两次播放之间间隔两秒
								}
							}
							Thread.sleep(3000);// 不同音轨播放之前间隔三秒
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Reached only when every item finished; an interrupt returns without this call.
				sle.changeStatus_playButton(playType);
			}

		};
		trackThread.start();

	}
}

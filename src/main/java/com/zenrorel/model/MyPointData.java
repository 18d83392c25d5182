/*
 * Pairs a touch position with the piano key under it; the position field is set once in the
 * constructor, while setTouchPianoKey can swap the key later.
 */
package com.zenrorel.model;

import android.graphics.PointF;

/**
 * 一个触摸点：位置和它按下的琴键
 */
public class MyPointData {
	private PointF touchXY;
	private PianoKey touchPianoKey;

	public MyPointData(PointF touchXY, PianoKey touchPianoKey) {
		this.touchXY = touchXY;
		this.touchPianoKey = touchPianoKey;
	}

	public PointF getTouchXY() {
		return touchXY;
	}

	public PianoKey getTouchPianoKey() {
		return touchPianoKey;
	}

	public void setTouchPianoKey(PianoKey touchPianoKey) {
		this.touchPianoKey = touchPianoKey;
	}
}

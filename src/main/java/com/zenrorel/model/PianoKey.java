/*
 * Describes one on-screen piano key: its bounding box, kind, number, image view id, sound stream
 * and the touch points on it. Keys link to their neighbours through foreObj and nextObj, which
 * callers set after construction. toString reads those links to report the neighbour ids.
 */
package com.zenrorel.model;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 琴键对象 (琴键的左边界、右边界、上边界、下边界， 类型、琴键号等)
 * 
 */
public class PianoKey {
	private int left;// 左边界
	private int right;// 右边界
	private int ascent;// 上边界
	private int descent;// 下边界
	/**
	 * toString shows type 0 as a black key and any other value as a white key.
	 */
	private int type;// 琴键类型，白键或黑键0
	/**
	 * Not set by the constructor, so it stays 0 until setResid is called.
	 */
	private int resid;// 琴键图片 id
	private int keyid;// 琴键号
	/**
	 * Starts at -1 and changes only through setStreamID.
	 */
	private int streamID=-1;//按钮对应的音频流
	private ArrayList<Integer> touchPoints;// 该琴键上的操作点

	private PianoKey foreObj;// 存在的上一个琴键
	private PianoKey nextObj;// 存在的下一个琴键

	public PianoKey(int left, int right, int ascent, int descent, int type,
			int keyid, int flagid) {
		super();
		this.left = left;
		this.right = right;
		this.ascent = ascent;
		this.descent = descent;
		this.type = type;
		this.keyid = keyid;
		// Each key gets its own empty list; setTouchPoints replaces it with the caller's list.
		touchPoints = new ArrayList<>();
		streamID = -1;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getAscent() {
		return ascent;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public int getDescent() {
		return descent;
	}

	public void setDescent(int descent) {
		this.descent = descent;
	}

	public int getType() {
		return type;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

	public int getResid(){
		return resid;
	}
	
	public int getKeyid() {
		return keyid;
	}

	public PianoKey getForeObj() {
		return foreObj;
	}

	public void setForeObj(PianoKey foreObj) {
		this.foreObj = foreObj;
	}

	public PianoKey getNextObj() {
		return nextObj;
	}

	public void setNextObj(PianoKey nextObj) {
		this.nextObj = nextObj;
	}
	
	/**
	 * 获取按钮
	 */
	public ImageView getImageView(ViewGroup view) {
		// Looks up the key's image among the given view's descendants by resid. findViewById
		// returns null when no view has that id, and the cast then also yields null.
		return (ImageView) view.findViewById(resid);
	}

	public ArrayList<Integer> getTouchPoints() {
		return touchPoints;
	}

	public void setTouchPoints(ArrayList<Integer> touchPoints) {
		this.touchPoints = touchPoints;
	}

	public int getStreamID() {
		return streamID;
	}

	public void setStreamID(int streamID) {
		this.streamID = streamID;
	}

	@Override
	public String toString() {
		// Calls size() on touchPoints, so that list must not be null here.
		return "keyid:" + keyid + "," + "left" + left + "," + "ascent:" + ascent
				+ "," + "descent:" + descent + "," + "right:" + right + ","
				+ (type == 0 ? "黑键" : "白键") + "," + "touchPoints.size():"
				+ touchPoints.size()
				+ (foreObj == null ? ",不存在前一个琴键" : ",前一个琴键id:"
								+ foreObj.getKeyid())
				+ (nextObj == null ? ",不存在后一个琴键" : ",后一个琴键id:"
								+ nextObj.getKeyid());
	}
}

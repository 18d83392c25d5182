/*
 * Wraps one of a single note, an interval or a chord together with an x value. Each constructor
 * sets one model and leaves the other two null; setMonoModel can add a note later.
 */
package com.zenrorel.model;

public class TitleModel {
	private MonoModel monoModel = null;// 单音模型
	private IntervalModel intervalModel = null;// 音程模型
	private ChordModel chordModel = null;// 和弦模型
	private int paintX = 0;

	public TitleModel(ChordModel chordModel, int paintX) {
		super();
		this.chordModel = chordModel;
		this.paintX = paintX;
	}

	public TitleModel(IntervalModel intervalModel, int paintX) {
		super();
		this.intervalModel = intervalModel;
		this.paintX = paintX;
	}

	public TitleModel(MonoModel monoModel, int paintX) {
		super();
		this.monoModel = monoModel;
		this.paintX = paintX;
	}

	@Override
	public String toString() {
		// Prints all three models on separate lines, so any unset ones show as null.
		return monoModel + "\n" + intervalModel + "\n" + chordModel;
	}

	public MonoModel getMonoModel() {
		return monoModel;
	}

	public void setMonoModel(MonoModel monoModel) {
		this.monoModel = monoModel;
	}

	public IntervalModel getIntervalModel() {
		return intervalModel;
	}

	public ChordModel getChordModel() {
		return chordModel;
	}

	public int getPaintX() {
		return paintX;
	}
}

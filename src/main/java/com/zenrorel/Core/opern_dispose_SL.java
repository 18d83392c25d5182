/*
 * Turns score text into per-measure records through mainData, picks the meter and key out of them,
 * lays the measures out in rows and draws them on a Canvas. Callers run set_beat_list first, then
 * add_diaohao, because drawing reads diaohao_bu. data_processing fills a map list, and the drawing
 * pass reads beat_Map_list, so that field must hold the list it filled. The record fields read
 * here are r[0] type, r[1] measure index, r[4] length, r[5] staff step, r[6] accidental, r[7] note
 * value and r[8] dot. Layout writes global_SL.zong_hang, which drawing then reads as the row
 * count.
 */
package com.zenrorel.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.zenrorel.Global.Constant;
import com.zenrorel.Global.global_SL;
import com.zenrorel.main.mainData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谱面类: the score parsed by mainData (format there), laid out in rows of 12 line gaps (staff
 * from the 4th to the 8th gap) and drawn.
 */
public class opern_dispose_SL {
	/** 小节: mainData's records */
	public ArrayList<ArrayList<float[]>> beat_list;
	/** 每小节一项: "xiaojie", "hang", "x", "width", "xs" (x of each record), "fangzi" (ending number) */
	public List<Map<String, Object>> beat_Map_list;
	/**
	 * These stay 4/4 unless a type 10 record sets them.
	 */
	public int jiepai = 4, jiepai_fenmu = 4;
	/**
	 * All sizes in layout and drawing are multiples of this gap.
	 */
	public float line_gap;
	/**
	 * diaohao is signed: positive picks the sheng table and biao 1, negative the jiang table and
	 * biao -1, and its absolute value is the count. puhao picks the 30 or 18 base step.
	 */
	int diaohao, puhao;
	int[] diaohao_bu;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public opern_dispose_SL(float resolution) {
		set_resolution(resolution);
	}

	public void set_resolution(float resolution) {
		// Example: resolution 1.5 gives a 10.5 px gap.
		line_gap = 7 * resolution;
	}

	public void set_beat_list(String text) {
		// The reset keeps a score with no meter or key record from inheriting the previous score's
		// values.
		jiepai = jiepai_fenmu = 4;
		diaohao = puhao = 0;
		beat_list = new mainData(text).forbidden();
		// A null result becomes an empty list, so layout and drawing loop zero times.
		if (beat_list == null)
			beat_list = new ArrayList<ArrayList<float[]>>();
		// If there are several meter or key records, the last one wins.
		for (ArrayList<float[]> xj : beat_list)
			for (float[] r : xj)
				if (r[0] == 10) {
					jiepai = (int) r[2];
					jiepai_fenmu = (int) r[3];
				} else if (r[0] == 2) {
					diaohao = (int) r[2];
					puhao = (int) r[3];
				}
	}

	/** 行首 (clef, key, on the first row the meter) width */
	private float hangtou(int hang) {
		// Example: diaohao -3 on row 0 gives g * (5.5 + 3.3 + 3) = 11.8 gaps; other rows leave out
		// the 3 gaps for the meter.
		return line_gap * (5.5f + 1.1f * Math.abs(diaohao) + (hang == 0 ? 3 : 0));
	}

	/** Lays the measures out in rows that fill global_SL.canvas_width; sets global_SL.zong_hang. */
	public List<Map<String, Object>> data_processing(List<Map<String, Object>> out) {
		// The right margin is one gap, and the first row begins after its header.
		float g = line_gap, right = global_SL.canvas_width - g, x = hangtou(0);
		int hang = 0, fangzi = 0, hangshou = 0;
		for (int i = 0; i < beat_list.size(); i++) {
			ArrayList<float[]> xj = beat_list.get(i);
			float[] xs = new float[xj.size()];
			float w = g;
			int ci = 0;
			for (int j = 0; j < xj.size(); j++) {
				float[] r = xj.get(j);
				// A start repeat adds 1.5 gaps for its thick bar and dots.
				if (r[0] == 8 && r[2] == 0)
					w += 1.5f * g;
				else if (r[0] == 9)
					fangzi = (int) r[2];
				else if (r[0] == 1 || r[0] == 3) {
					// An accidental adds 1.3 gaps in front of the head.
					w += r[6] != 0 ? 1.3f * g : 0;
					// xs[j] is the head's x relative to the measure's left edge.
					xs[j] = w + g * 0.7f;
					// Example: length 1 without a dot advances 1.8 + 1.6 = 3.4 gaps, and a dot
					// adds 0.6 more.
					w += g * (1.8f + 1.6f * r[4] + 0.6f * r[8]);
				}
				// An end repeat in this measure closes a first ending after the measure.
				ci = r[0] == 8 && r[2] == 1 ? 1 : ci;
			}
			// A row breaks only after its first measure, so a measure wider than the row still
			// gets a row of its own.
			if (x + w > right && i > hangshou) {
				// out still holds only measures of earlier rows and the one being closed, so
				// stretching from hangshou to its end covers exactly that row.
				shenzhan(out, hangshou, right, 9);
				hang++;
				hangshou = i;
				x = hangtou(hang);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaojie", i);
			map.put("hang", hang);
			map.put("x", x);
			map.put("width", w);
			map.put("xs", xs);
			map.put("fangzi", fangzi);
			out.add(map);
			// The map already holds fangzi, so the ending's last measure still carries its number
			// before the reset below.
			x += w;
			// 第一房子到反复记号为止，第二房子一个小节
			if (fangzi == 2 || ci == 1)
				fangzi = 0;
		}
		// The last row stretches at most 1.4 times, so a short final row is not spread across the
		// width.
		shenzhan(out, hangshou, right, 1.4f);
		global_SL.zong_hang = hang + 1;
		return out;
	}

	/** Stretches the row that starts with measure from to end at right, by max times at most. */
	private void shenzhan(List<Map<String, Object>> out, int from, float right, float max) {
		if (from >= out.size())
			return;
		Map<String, Object> last = out.get(out.size() - 1);
		float x0 = (Float) out.get(from).get("x");
		// Example: a row from 10g that ends at 80g, with right at 94g, gives k = 84/70 = 1.2,
		// unless max is smaller.
		float k = Math.min(max, (right - x0) / ((Float) last.get("x") + (Float) last.get("width") - x0));
		for (Map<String, Object> m : out.subList(from, out.size())) {
			// Positions scale around x0, so the row keeps its start after the header.
			m.put("x", x0 + ((Float) m.get("x") - x0) * k);
			m.put("width", (Float) m.get("width") * k);
			// The head offsets are relative to the measure, so they scale by the same factor.
			float[] xs = (float[]) m.get("xs");
			for (int j = 0; j < xs.length; j++)
				xs[j] *= k;
		}
	}

	/** 谱号，调号: the staff steps of the key signature's accidentals. */
	public void add_diaohao() {
		int[] sheng = { 38, 35, 39, 36, 33, 37, 34 }, jiang = { 34, 37, 33, 36, 32, 35, 31 };
		// Example: diaohao -2 takes the first two entries of jiang, each lowered by 14 steps when
		// puhao is 1.
		diaohao_bu = new int[Math.abs(diaohao)];
		for (int i = 0; i < diaohao_bu.length; i++)
			diaohao_bu[i] = (diaohao > 0 ? sheng : jiang)[i] - 14 * puhao;
	}

	/** 反复与房子: {first measure, last measure, first ending's first measure or -1} per repeat. */
	public List<Integer[]> get_fanfu_fangzi(int from) {
		List<Integer[]> list = new ArrayList<Integer[]>();
		// Without a start-repeat record, a repeat starts from measure 0.
		int start = 0, fangzi = -1;
		for (ArrayList<float[]> xj : beat_list)
			for (float[] r : xj)
				if (r[0] == 8 && r[2] == 0) {
					start = (int) r[1];
				} else if (r[0] == 9 && r[2] == 1) {
					fangzi = (int) r[1];
				} else if (r[0] == 8) {
					// Any other type 8 record is an end repeat; it closes the span, and the next
					// span starts after it.
					list.add(new Integer[] { start, (int) r[1], fangzi });
					start = (int) r[1] + 1;
					fangzi = -1;
				}
		return list;
	}

	/** y of a staff step in row hang */
	private float y(int hang, float bu) {
		// Each row is 12 gaps high and each step is half a gap. Example: puhao 0, row 0, step 38
		// gives 8g - 4g = 4g, the top staff line.
		return hang * 12 * line_gap + 8 * line_gap - (bu - (puhao == 1 ? 18 : 30)) * line_gap / 2;
	}

	private void tu(Canvas canvas, Bitmap b, float l, float t, float r, float bottom) {
		canvas.drawBitmap(b, null, new RectF(l, t, r, bottom), paint);
	}

	private void xian(Canvas canvas, float x0, float y0, float x1, float y1, float kuan) {
		// Stroke widths are given in gaps.
		paint.setStrokeWidth(kuan * line_gap);
		canvas.drawLine(x0, y0, x1, y1, paint);
	}

	/** 画当行: draws every row from hang on. */
	public void drawnote_note_danhang(Context context, Canvas canvas, int hang) {
		float g = line_gap;
		paint.setColor(0xFF000000);
		paint.setTextSize(2.8f * g);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.FILL);
		// Headers are drawn for this row and every row below it.
		for (int h = hang; h < global_SL.zong_hang; h++) {
			float top = y(h, puhao == 1 ? 26 : 38), bottom = top + 4 * g, x = g;
			for (int l = 0; l < 5; l++)
				xian(canvas, g, top + l * g, hangtou(h), top + l * g, 0.1f);
			// puhao 0 uses the staff bitmap; any other value draws a clef from a path and three
			// dots.
			if (puhao == 0) {
				tu(canvas, Constant.blackStaff, x, top - 1.5f * g, x + 3.5f * g, bottom + 1.5f * g);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(0.35f * g);
				Path p = new Path();
				p.moveTo(x + 0.6f * g, top + g);
				p.cubicTo(x + 0.6f * g, top - 0.4f * g, x + 2.8f * g, top - 0.4f * g, x + 2.8f * g, top + 1.2f * g);
				p.cubicTo(x + 2.8f * g, top + 2.6f * g, x + 1.6f * g, top + 3.4f * g, x + 0.3f * g, top + 3.9f * g);
				canvas.drawPath(p, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x + 0.7f * g, top + g, 0.45f * g, paint);
				canvas.drawCircle(x + 3.4f * g, top + 0.5f * g, 0.25f * g, paint);
				canvas.drawCircle(x + 3.4f * g, top + 1.5f * g, 0.25f * g, paint);
			}
			// The 4.5-gap clef plus 1.1 gaps per accidental match the 5.5 + 1.1 * |diaohao| that
			// hangtou reserves.
			x += 4.5f * g;
			for (int bu : diaohao_bu) {
				shengjiang(canvas, diaohao > 0 ? 1 : -1, x + 1.9f * g, y(h, bu));
				x += 1.1f * g;
			}
			// Only row 0 shows the meter, matching the 3 extra gaps hangtou adds there.
			if (h == 0) {
				canvas.drawText("" + jiepai, x + 0.2f * g, top + 2 * g, paint);
				canvas.drawText("" + jiepai_fenmu, x + 0.2f * g, bottom, paint);
			}
		}
		for (Map<String, Object> m : beat_Map_list)
			if ((Integer) m.get("hang") >= hang)
				xiaojie(canvas, m);
	}

	private void shengjiang(Canvas canvas, int biao, float x, float y) {
		// biao 1 draws the sharp bitmap, -1 the flat bitmap and 2 four lines; 0 or any other value
		// draws nothing.
		float g = line_gap;
		if (biao == 1)
			tu(canvas, Constant.black_flag_up, x - 1.9f * g, y - 1.3f * g, x - 0.9f * g, y + 1.3f * g);
		else if (biao == -1)
			tu(canvas, Constant.black_flag_down, x - 1.9f * g, y - 1.8f * g, x - 0.9f * g, y + 0.6f * g);
		else if (biao == 2) {
			xian(canvas, x - 1.7f * g, y - 1.4f * g, x - 1.7f * g, y + 0.6f * g, 0.12f);
			xian(canvas, x - 1.1f * g, y - 0.6f * g, x - 1.1f * g, y + 1.4f * g, 0.12f);
			xian(canvas, x - 1.7f * g, y - 0.2f * g, x - 1.1f * g, y - 0.5f * g, 0.3f);
			xian(canvas, x - 1.7f * g, y + 0.5f * g, x - 1.1f * g, y + 0.2f * g, 0.3f);
		}
	}

	private void xiaojie(Canvas canvas, Map<String, Object> m) {
		float g = line_gap, x0 = (Float) m.get("x"), x1 = x0 + (Float) m.get("width");
		int h = (Integer) m.get("hang"), fangzi = (Integer) m.get("fangzi");
		float top = y(h, puhao == 1 ? 26 : 38), bottom = top + 4 * g, mid = top + 2 * g;
		float[] xs = (float[]) m.get("xs");
		ArrayList<float[]> xj = beat_list.get((Integer) m.get("xiaojie"));
		// When the measure draws its own double bar at the right, the plain barline below is
		// skipped.
		boolean zhongzhi = false;
		for (int l = 0; l < 5; l++)
			xian(canvas, x0, top + l * g, x1, top + l * g, 0.1f);
		for (int j = 0; j < xj.size(); j++) {
			float[] r = xj.get(j);
			float x = x0 + xs[j];
			// A type 8 record with r[2] == 0 is a start repeat at the left edge. The next test
			// reads as any other type 8, or type 7 with r[2] == 1, because && binds tighter than
			// ||.
			if (r[0] == 8 && r[2] == 0) {
				xian(canvas, x0 + 0.2f * g, top, x0 + 0.2f * g, bottom, 0.45f);
				xian(canvas, x0 + 0.8f * g, top, x0 + 0.8f * g, bottom, 0.12f);
				canvas.drawCircle(x0 + 1.4f * g, mid - 0.5f * g, 0.25f * g, paint);
				canvas.drawCircle(x0 + 1.4f * g, mid + 0.5f * g, 0.25f * g, paint);
			} else if (r[0] == 8 || r[0] == 7 && r[2] == 1) {
				zhongzhi = true;
				xian(canvas, x1 - 0.8f * g, top, x1 - 0.8f * g, bottom, 0.12f);
				xian(canvas, x1 - 0.2f * g, top, x1 - 0.2f * g, bottom, 0.45f);
				if (r[0] == 8) {
					canvas.drawCircle(x1 - 1.4f * g, mid - 0.5f * g, 0.25f * g, paint);
					canvas.drawCircle(x1 - 1.4f * g, mid + 0.5f * g, 0.25f * g, paint);
				}
			} else if (r[0] == 9) {
				canvas.drawText(r[2] == 1 ? "1." : "2.", x0 + 0.5f * g, top - 1.2f * g, paint);
				xian(canvas, x0 + 0.2f * g, top - 3.5f * g, x0 + 0.2f * g, top - 1.5f * g, 0.12f);
			} else if (r[0] == 3) {
				xiufu(canvas, r, x, top, mid);
			} else if (r[0] == 1) {
				yinfu(canvas, r, x, h);
			}
		}
		// If no double bar was drawn, a plain barline closes the measure.
		if (!zhongzhi)
			xian(canvas, x1, top, x1, bottom, 0.12f);
		// Every measure with an ending number gets its part of the bracket above the staff.
		if (fangzi > 0)
			xian(canvas, x0 + 0.2f * g, top - 3.5f * g, x1 - 0.4f * g, top - 3.5f * g, 0.12f);
	}

	/** 休止符 */
	private void xiufu(Canvas canvas, float[] r, float x, float top, float mid) {
		float g = line_gap;
		paint.setStyle(Paint.Style.FILL);
		// r[7] 1 hangs a block under the second line, 2 sets one on the middle line, 4 draws a
		// zigzag, 8 draws one flag and any other value draws two flags.
		if (r[7] == 1)
			canvas.drawRect(x - 0.6f * g, top + g, x + 0.6f * g, top + 1.5f * g, paint);
		else if (r[7] == 2)
			canvas.drawRect(x - 0.6f * g, mid - 0.5f * g, x + 0.6f * g, mid, paint);
		else if (r[7] == 4) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0.3f * g);
			Path p = new Path();
			p.moveTo(x - 0.3f * g, mid - 1.6f * g);
			p.lineTo(x + 0.4f * g, mid - 0.6f * g);
			p.lineTo(x - 0.3f * g, mid + 0.2f * g);
			p.lineTo(x + 0.4f * g, mid + 1.1f * g);
			p.quadTo(x - 0.6f * g, mid + 0.7f * g, x - 0.1f * g, mid + 1.7f * g);
			canvas.drawPath(p, paint);
			paint.setStyle(Paint.Style.FILL);
		} else {
			for (int k = 0; k < (r[7] == 8 ? 1 : 2); k++) {
				float yy = mid - 0.5f * g + k * g;
				canvas.drawCircle(x - 0.3f * g + k * -0.3f * g, yy, 0.3f * g, paint);
				xian(canvas, x - 0.3f * g + k * -0.3f * g, yy + 0.3f * g, x + 0.5f * g - k * 0.3f * g, yy - 0.1f * g, 0.15f);
			}
			xian(canvas, x + 0.5f * g, mid - 0.6f * g, x - 0.2f * g, mid + 1.5f * g, 0.15f);
		}
		// Dots are drawn for both notes and rests.
		if (r[8] > 0)
			canvas.drawCircle(x + g, mid - 0.5f * g, 0.2f * g, paint);
	}

	/** 音符: head, accidental, ledger lines, stem, flags, dot */
	private void yinfu(Canvas canvas, float[] r, float x, int h) {
		float g = line_gap, y = y(h, r[5]);
		// di is the bottom staff line's step, and di + 8 is the top line.
		int di = puhao == 1 ? 18 : 30;
		// Ledger lines every two steps, below the staff from di - 2 down to the note and above it
		// from di + 10 up.
		for (int b = di - 2; b >= r[5]; b -= 2)
			xian(canvas, x - 1.1f * g, y(h, b), x + 1.1f * g, y(h, b), 0.12f);
		for (int b = di + 10; b <= r[5]; b += 2)
			xian(canvas, x - 1.1f * g, y(h, b), x + 1.1f * g, y(h, b), 0.12f);
		shengjiang(canvas, (int) r[6], x, y);
		// Values up to 2 get a hollow head, and shorter values the filled bitmap.
		if (r[7] <= 2) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0.2f * g);
			canvas.drawOval(new RectF(x - 0.6f * g, y - 0.42f * g, x + 0.6f * g, y + 0.42f * g), paint);
			paint.setStyle(Paint.Style.FILL);
		} else {
			tu(canvas, Constant.blackNote, x - 0.65f * g, y - 0.5f * g, x + 0.65f * g, y + 0.5f * g);
		}
		// Notes below the middle line (di + 4) get stems up on the right; the others get stems
		// down on the left.
		boolean shang = r[5] < di + 4;
		float sx = shang ? x + 0.58f * g : x - 0.58f * g, sy = shang ? y - 3.5f * g : y + 3.5f * g;
		// A whole note (r[7] 1) has no stem.
		if (r[7] > 1)
			xian(canvas, sx, y, sx, sy, 0.12f);
		// 8 gives one flag, 16 two, any other value none.
		for (int k = 0; k < (r[7] == 8 ? 1 : r[7] == 16 ? 2 : 0); k++) {
			float fy = sy + (shang ? k : -k) * 0.8f * g;
			xian(canvas, sx, fy, sx + g, fy + (shang ? 1.6f : -1.6f) * g, 0.25f);
		}
		// A note on a line (even offset from di) has its dot raised half a gap into the space
		// above.
		if (r[8] > 0)
			canvas.drawCircle(x + 1.1f * g, (r[5] - di) % 2 == 0 ? y - 0.5f * g : y, 0.2f * g, paint);
	}
}

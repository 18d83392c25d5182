package com.zenrorel.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 曲谱文本解析. Score text ('%' starts a comment):
 * <pre>
 * meter 3/4    拍号 (default 4/4)
 * key -1       调号: n sharps, -n flats (default 0)
 * clef F       谱号 G (default) or F
 * |: C4/4 D#4/8. E4/16 R/2 :| [1 F4/1 | [2 G4/1 ||
 * </pre>
 * A note is A-G, an optional accidental # b n (drawn, and valid to the bar's end), the octave (C4 is
 * middle C), '/', the value 1 2 4 8 16 and an optional '.' (dotted); R/value is a rest. | bar line,
 * || final bar, |: and :| repeat; [1 and [2 at a measure's start: first ending (to the :|), second ending.
 * <p>
 * forbidden gives one list per measure of records float[]{type, measure, ...}: 1 note and 3 rest
 * {.., midi pitch (-1 rest), onset and length in quarter notes, staff step (octave*7+letter),
 * accidental drawn (1 #, -1 b, 2 n, 0 none), value, dotted}; 6 measure end {.., 0, 0, length};
 * 2 key and clef {.., key, clef (0 G, 1 F)}; 7 bar {.., 0 | or 1 ||}; 8 repeat {.., 0 |: or 1 :|}; 9 ending
 * {.., number}; 10 meter {.., numerator, denominator}.
 */
public class mainData {
	private static final Pattern YIN = Pattern.compile("([A-G])([#bn]?)([0-8])/(1|2|4|8|16)(\\.?)|R/(1|2|4|8|16)(\\.?)");
	private static final int[] BANYIN = { 0, 2, 4, 5, 7, 9, 11 };
	private String text;

	public mainData(String text) {
		this.text = text;
	}

	/** The score's measures without the records of the given types; null for a score it cannot read. */
	public ArrayList<ArrayList<float[]>> forbidden(int... codes) {
		ArrayList<float[]> all = new ArrayList<float[]>();
		int xiaojie = 0, diaohao = 0, puhao = 0;
		float t = 0;
		int[] zhuanyin = new int[63];
		try {
			for (String line : text.split("\n")) {
				String[] w = line.replaceAll("%.*", "").trim().split("\\s+");
				if (w[0].equals("meter")) {
					String[] p = w[1].split("/");
					all.add(new float[] { 10, xiaojie, Integer.parseInt(p[0]), Integer.parseInt(p[1]) });
					continue;
				}
				if (w[0].equals("key") || w[0].equals("clef")) {
					if (w[0].equals("key"))
						diaohao = Integer.parseInt(w[1]);
					else if ((puhao = Arrays.asList("G", "F").indexOf(w[1])) < 0)
						return null;
					all.add(new float[] { 2, xiaojie, diaohao, puhao });
					huanyuan(zhuanyin, diaohao);
					continue;
				}
				for (String s : w) {
					int xian = Arrays.asList("|", "||", "|:", ":|").indexOf(s);
					if (xian >= 0) {
						if (xian != 2)
							all.add(new float[] { xian == 3 ? 8 : 7, xiaojie, xian % 2 });
						if (t > 0) {
							all.add(new float[] { 6, xiaojie++, 0, 0, t });
							t = 0;
						}
						if (xian == 2)
							all.add(new float[] { 8, xiaojie, 0 });
						huanyuan(zhuanyin, diaohao);
					} else if (s.equals("[1") || s.equals("[2")) {
						all.add(new float[] { 9, xiaojie, s.charAt(1) - '0' });
					} else if (s.length() > 0) {
						Matcher m = YIN.matcher(s);
						if (!m.matches())
							return null;
						boolean xiufu = m.group(1) == null;
						int zhi = Integer.parseInt(m.group(xiufu ? 6 : 4));
						int dian = m.group(xiufu ? 7 : 5).length();
						float len = 4f / zhi * (1 + dian / 2f);
						if (xiufu) {
							all.add(new float[] { 3, xiaojie, -1, t, len, 0, 0, zhi, dian });
						} else {
							int ming = "CDEFGAB".indexOf(m.group(1)), bu = Integer.parseInt(m.group(3)) * 7 + ming;
							int biao = m.group(2).isEmpty() ? 0 : "#b".indexOf(m.group(2)) < 0 ? 2 : m.group(2).equals("#") ? 1 : -1;
							if (biao != 0)
								zhuanyin[bu] = biao % 2;
							all.add(new float[] { 1, xiaojie, 12 * (bu / 7 + 1) + BANYIN[ming] + zhuanyin[bu], t, len, bu, biao, zhi, dian });
						}
						t += len;
					}
				}
			}
		} catch (RuntimeException e) {
			return null;
		}
		if (t > 0)
			all.add(new float[] { 6, xiaojie++, 0, 0, t });
		if (xiaojie == 0)
			return null;
		ArrayList<ArrayList<float[]>> out = new ArrayList<ArrayList<float[]>>();
		for (int i = 0; i < xiaojie; i++)
			out.add(new ArrayList<float[]>());
		Arrays.sort(codes);
		for (float[] r : all)
			if (Arrays.binarySearch(codes, (int) r[0]) < 0)
				out.get(Math.min((int) r[1], xiaojie - 1)).add(r);
		return out;
	}

	/** 新小节: 每个音级只留调号的升降 (升号顺序 F C G D A E B, 降号 B E A D G C F) */
	private static void huanyuan(int[] zhuanyin, int diaohao) {
		for (int i = 0; i < zhuanyin.length; i++)
			zhuanyin[i] = (i % 7 * 2 + 1) % 7 < diaohao ? 1 : (12 - i % 7 * 2) % 7 < -diaohao ? -1 : 0;
	}
}

/*
 * Static Android helpers that decode image resources into screen-scaled, cached Drawables, build
 * pressed/focused state backgrounds from them, unpack zip archives under BASE_PATH, create the
 * app's storage folders and convert dp to pixels. Image scaling reads the context and display
 * metrics from Constant on each cache miss, so Constant.appContext and Constant.dm must be set
 * before the first uncached fitDrawable call. fitDrawable shares the static opt, res, dw, dh and
 * drawableMap across calls, and fitStateDrawable builds on it. Every zip extractor passes each
 * entry path through checkedFile before it writes anything.
 */
package com.zenrorel.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenrorel.Global.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipFile;

public class Tool {
	/**
	 * Locale.UK fixes the lowercasing rules, so the tag does not change with the device locale.
	 */
	private static final String TAG = Tool.class.getSimpleName().toLowerCase(
			Locale.UK);
	static final int BUFFER = 1024;
	/**
	 * One Options object is reused by every cache miss in fitDrawable, so fields set there, such
	 * as inSampleSize, carry over into later decodes.
	 */
	private static BitmapFactory.Options opt = new BitmapFactory.Options();
	/**
	 * res, dw and dh are reloaded from Constant on each cache miss rather than once.
	 */
	private static Resources res;
	private static int dw;
	private static int dh;
	/**
	 * fitDrawable's cache by resource id. res and the screen size dw, dh come from Constant, which
	 * the launcher creates.
	 */
	public static HashMap<Integer, Drawable> drawableMap = new HashMap<Integer, Drawable>();

	/**
	 * Root for all extraction targets and for the four folders that createStorageFile makes.
	 */
	public static final String BASE_PATH = "/mnt/sdcard/shichanglianernew";
	public static final String MELODY_PATH = BASE_PATH + "/Melody";
	public static final String RHYTHM_PATH = BASE_PATH + "/Rhythm";
	public static final String SEESING_PATH = BASE_PATH + "/SeeSing";
	public static final String RECORD_PATH = BASE_PATH + "/Record";
	public static final String CONFIG_FILE = "stave_update_premium.txt";
	public static final String CONFIG_URL = "http://update-server.example/app/LatestVersion/shichanglianer";

	public Map<String, Bitmap> Bitmap_map = new HashMap<String, Bitmap>();


	public Bitmap zoomBitmap(Context c,int rid, float w, float h) {
		return BitmapFactory.decodeResource(c.getResources(), rid);
	}
	
	/**
	 * RGB_565 stores two bytes per pixel with no alpha, so transparent areas of the image are not
	 * kept.
	 */
	public static BitmapDrawable readBitmap(Context context, int resID) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// The stream is closed after decoding; a failed close is only printed, and the drawable is
		// still returned.
		InputStream is = context.getResources().openRawResource(resID);
		BitmapDrawable dBitmapDrawable = new BitmapDrawable(BitmapFactory
				.decodeStream(is, null, opt));
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dBitmapDrawable;
	}

	/**
	 * On a hit, the same Drawable instance is returned to every caller that asks for that resource
	 * id, so callers share its state.
	 */
	public static Drawable fitDrawable(int widgetid, int resid) {
		Drawable drawable;
		// The cache is keyed by resource id, so each image of a widget's states is its own entry.
		if (drawableMap.containsKey(resid)) {
			drawable = drawableMap.get(resid);

		} else {
			res = Constant.appContext.getResources();
			dw = Constant.dm.widthPixels;
			dh = Constant.dm.heightPixels;
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			// This first pass only fills opt with the image bounds and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resid, opt);
			System.out.println(dw + ",,," + dh + ",,," + 1024 / (float) dh);
			// Example: on an 800x480 screen, heightRatio = ceil(720/480) = 2 and widthRatio =
			// ceil(1024/800) = 2, so the image is decoded at half size.
			final int heightRatio = (int) Math.ceil(720 / (float) dh);
			final int widthRatio = (int) Math.ceil(1024 / (float) dw);
			// When dh is at least 720 and dw at least 1024, both ratios are 1 and inSampleSize is
			// left at whatever opt already holds.
			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					opt.inSampleSize = heightRatio;
				} else {
					opt.inSampleSize = widthRatio;
				}

			}
			// This must be cleared, or the second decode would again return only bounds and give
			// no bitmap.
			opt.inJustDecodeBounds = false;
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(res, resid, opt));
			drawableMap.put(resid, drawable);
		}
		return drawable;

	}

	/**
	 * StateListDrawable takes the first added state set that matches the view's state. The more
	 * specific sets therefore come first, and the empty set, which matches any state, must stay
	 * last.
	 */
	public static Drawable fitStateDrawable(int widgetid, int idNormal,
			int idPressed, int idFocused) {
		StateListDrawable sd = new StateListDrawable();
		// -1 leaves that state without a drawable.
		Drawable normal = idNormal == -1 ? null : fitDrawable(widgetid,
				idNormal);
		Drawable pressed = idPressed == -1 ? null : fitDrawable(widgetid,
				idPressed);
		Drawable focused = idFocused == -1 ? null : fitDrawable(widgetid,
				idFocused);
		sd.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}

	/**
	 * 递归遍历文件夹下面的所有文件（不删除任何文件）
	 * 
	 * @param src
	 *            文件夹的路径
	 */
	public static void deletFiles(File src) {
		// Anything that is not an existing directory ends the recursion, so plain files are only
		// reached as leaves and are left in place.
		if (!src.exists() || !src.isDirectory())
			return;
		File[] files = src.listFiles();
		// listFiles gives null when the directory cannot be read.
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
			deletFiles(files[i]);
	}

	/**
	 * 解析队列文件
	 * 
	 * @param zipName
	 *            zip文件名称
	 * @return 是否成功
	 */
	public static boolean uncompressZIP(String zipName) {
		// Reads BASE_PATH/zipName and writes each entry under BASE_PATH. success becomes true only
		// after the last entry. Any IOException, including checkedFile rejecting an entry, stops
		// the loop, and the entries already written stay on disk.
		boolean success = false;// 返回值
		BufferedOutputStream bos = null;
		ZipInputStream zipIn = null;
		try {
			byte buf[] = new byte[BUFFER];
			InputStream is = new FileInputStream(BASE_PATH + "/" + zipName); // 输入流
			zipIn = new ZipInputStream(is);
			ZipEntry ze; // 每一个zip压缩文件的目录
			while ((ze = zipIn.getNextEntry()) != null) {
				String entryPath = BASE_PATH + "/" + ze.getName();
				// The path is checked before anything is written or created for this entry.
				checkedFile(BASE_PATH, entryPath);
				if (!ze.getName().endsWith("/")) { // 如果是文件，就输出至指定的路径
					// The parent folder must already exist, from an earlier directory entry or
					// otherwise, or this throws FileNotFoundException and extraction stops.
					FileOutputStream fos = new FileOutputStream(new File(entryPath));
					bos = new BufferedOutputStream(fos);
					int len;
					while ((len = zipIn.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.flush();
					bos.close();
				} else { // 如果是目录，就在指定的位置创建一个同名的目录
					File dir = new File(entryPath);
					dir.mkdirs();
				}
				zipIn.closeEntry();
			}
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipIn != null)
					zipIn.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed close makes the method return false even if every entry was extracted.
				return false;
			}
		}
		return success;
	}

	/**
	 * 解析资源文件
	 * 
	 * @param c
	 *            上下文
	 * @param res_zip_id
	 *            资源id压缩文件的id
	 * @return 是否成功
	 */
	public static boolean uncompressZIP(Context c, int res_zip_id) {
		// Same extraction as the file-based version, but the archive comes from a raw resource.
		// FileNotFoundException is a subclass of IOException, so this single catch covers it.
		boolean success = false;// 返回值
		BufferedOutputStream bos = null;
		ZipInputStream zipIn = null;
		try {
			byte buf[] = new byte[BUFFER];
			InputStream is = c.getResources().openRawResource(res_zip_id); // 输入流
			zipIn = new ZipInputStream(is);
			ZipEntry ze; // 每一个zip压缩文件的目录
			while ((ze = zipIn.getNextEntry()) != null) {
				String entryPath = BASE_PATH + "/" + ze.getName();
				checkedFile(BASE_PATH, entryPath);
				if (!ze.getName().endsWith("/")) { // 如果是文件，就输出至指定的路径
					FileOutputStream fos = new FileOutputStream(new File(entryPath));
					bos = new BufferedOutputStream(fos);
					int len;
					while ((len = zipIn.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.flush();
					bos.close();
				} else { // 如果是目录，就在指定的位置创建一个同名的目录
					File dir = new File(entryPath);
					dir.mkdirs();
				}
				zipIn.closeEntry();
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "压缩文件路径无法读取");
		} finally {
			try {
				if (zipIn != null)
					zipIn.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return success;
	}

	/**
	 * 解析assets中的压缩文件
	 * 
	 * @param c
	 *            上下文
	 * @param res_zip
	 *            assets中压缩文件的路径
	 * @return 是否成功
	 */
	public static boolean uncompressZIP(Context c, String res_zip) {
		boolean success = false;// 返回值
		BufferedOutputStream bos = null;
		ZipInputStream zipIn = null;
		try {
			byte buf[] = new byte[BUFFER];
			// The path is relative to the assets root, for example a zip placed directly in assets
			// is opened by its bare name.
			InputStream is = c.getAssets().open(res_zip); // 输入流
			zipIn = new ZipInputStream(is);
			ZipEntry ze; // 每一个zip压缩文件的目录
			while ((ze = zipIn.getNextEntry()) != null) {
				String entryPath = BASE_PATH + "/" + ze.getName();
				checkedFile(BASE_PATH, entryPath);
				if (!ze.getName().endsWith("/")) { // 如果是文件，就输出至指定的路径
					FileOutputStream fos = new FileOutputStream(new File(entryPath));
					bos = new BufferedOutputStream(fos);
					int len;
					while ((len = zipIn.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.flush();
					bos.close();
				} else { // 如果是目录，就在指定的位置创建一个同名的目录
					File dir = new File(entryPath);
					dir.mkdirs();
				}
				zipIn.closeEntry();
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "压缩文件路径无法读取");
		} finally {
			try {
				if (zipIn != null)
					zipIn.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return success;
	}

	/**
	 * 解析文件（同时处理中文乱码问题） 存储的目录为/mnt/sdcard/的目录
	 * 
	 * @param fileName
	 *            输入路径 例：/mnt/sdcard/a.zip
	 * @param destFilePath
	 *            输出路径 例：/mnt/sdcard/
	 * @throws Exception
	 *             异常
	 */
	private static void unZip(String fileName, String destFilePath)
			throws Exception {
		System.out.println("=====" + fileName + "," + destFilePath);
		// Entry names are decoded as GBK, so Chinese file names stored in that encoding come out
		// readable.
		ZipFile zipFile = new ZipFile(fileName, "GBK");
		Enumeration<org.apache.tools.zip.ZipEntry> emu = zipFile.getEntries();
		while (emu.hasMoreElements()) {
			org.apache.tools.zip.ZipEntry entry = emu.nextElement();
			if (entry.isDirectory()) {
				File dir = checkedFile(destFilePath, destFilePath + "/"
						+ entry.getName());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				continue;
			}
			BufferedInputStream bis = new BufferedInputStream(zipFile
					.getInputStream(entry));
			// The parent folders of this file are created below, because the archive need not list
			// a directory entry for them.
			File file = checkedFile(destFilePath, destFilePath
					+ entry.getName());
			File parent = file.getParentFile();
			if (parent != null && (!parent.exists())) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
			byte[] buf = new byte[BUFFER];
			int len = 0;
			while ((len = bis.read(buf, 0, BUFFER)) != -1) {
				fos.write(buf, 0, len);
			}
			bos.flush();
			bos.close();
			bis.close();
		}
		zipFile.close();
	}

	private static File checkedFile(String baseDir, String path)
			throws IOException {
		// Both paths are made canonical, so "..", "." and symbolic links are resolved before they
		// are compared.
		String base = new File(baseDir).getCanonicalPath();
		File file = new File(path);
		String target = file.getCanonicalPath();
		// Example: with base /mnt/sdcard/shichanglianernew, the entry "../x" resolves to
		// /mnt/sdcard/x and is rejected. Adding the separator also rejects a sibling such as
		// /mnt/sdcard/shichanglianernew2, which a bare prefix test would accept. The base itself
		// is allowed.
		if (!target.equals(base)
				&& !target.startsWith(base.endsWith(File.separator) ? base
						: base + File.separator)) {
			throw new IOException("Zip entry is outside target directory: "
					+ path);
		}
		return file;
	}

	/**
	 * 创建存储目录
	 */
	public static void createStorageFile() {
		// mkdirs also creates BASE_PATH when it is missing, and folders that already exist are
		// left untouched.
		File file;
		file = new File(MELODY_PATH);
		if (!file.exists()) {
			file.mkdirs();

		}
		file = new File(RHYTHM_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(SEESING_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(RECORD_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void copyFile() {

	}

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static int dip2px(Context context, int dip) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Rounding is always upward. For example, 10 dip at density 1.5 gives 15 px, and at
		// density 1.33 gives 13.3, which becomes 14 px.
		return (int) Math.ceil(dip * dm.density);
	}
}

/*
 * Lets the user pick score packages to download and unpack. onCreate downloads the package list
 * file and, on success, parses it into the parallel names and zips lists and shows the names as a
 * multiple-choice list; a failed download only changes the message. The update button runs update
 * for each checked position. Each run downloads its zip and unpacks it on a new thread, then posts
 * the result toast back through handler. Each package starts its own download, so several can be
 * in progress at once.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenrorel.Control.ToastShow;
import com.zenrorel.Util.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Score-package update. Tool.CONFIG_FILE lists one package a line as "name#zipFile" ("--" lines
 * and lines under 4 characters are skipped, as in the push lists); each chosen zip is downloaded
 * from Tool.CONFIG_URL to Tool.BASE_PATH and unzipped there.
 */
public class UpdateStaveDialog extends AlertDialog {
	private Context context;
	private ToastShow ts;
	private ListView listView;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> zips = new ArrayList<String>();
	/**
	 * The Handler is created on the thread that builds the dialog, so Runnables posted from the
	 * unzip thread run on that thread.
	 */
	private Handler handler = new Handler();

	public UpdateStaveDialog(Context context) {
		super(context);
		this.context = context;
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setTitle("曲谱包更新");
		setMessage("正在获取曲谱包列表...");
		setView(listView);
		setButton(BUTTON_POSITIVE, "更新", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Positions match indexes into names and zips, because the adapter is built from
				// names in the order the lines were parsed.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < zips.size(); i++)
					if (checked.get(i))
						update(names.get(i), zips.get(i));
			}
		});
		setButton(BUTTON_NEGATIVE, "关闭", (OnClickListener) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ts = ToastShow.getInstance(context);
		// The connection timeout is 3000 ms, and the list file is saved under BASE_PATH before it
		// is read back.
		new HttpUtils(3000).download(Tool.CONFIG_URL + "/" + Tool.CONFIG_FILE, Tool.BASE_PATH + "/" + Tool.CONFIG_FILE, false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(responseInfo.result));
					String line;
					while ((line = br.readLine()) != null) {
						if (line.length() < 4 || line.startsWith("--"))
							continue;
						// A line such as "Scales#scales.zip" adds Scales to names and scales.zip
						// to zips at the same index.
						String[] data = line.split("#");
						names.add(data[0]);
						zips.add(data[1]);
					}
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The adapter is set even when reading stops with an IOException, so any packages
				// parsed before the error still appear.
				listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names));
				setMessage(names.size() == 0 ? "暂无曲谱包更新" : "请选择要更新的曲谱包");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setMessage("无法连接更新服务器");
			}
		});
	}

	private void update(final String name, final String zip) {
		ts.show("正在下载" + name + "...");
		new HttpUtils(3000).download(Tool.CONFIG_URL + "/" + zip, Tool.BASE_PATH + "/" + zip, false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Unzipping runs on its own thread, and the result toast is posted to handler
				// rather than shown from that thread.
				new Thread() {
					public void run() {
						final boolean ok = Tool.uncompressZIP(zip);
						handler.post(new Runnable() {
							public void run() {
								ts.show(name + (ok ? "更新成功" : "解压失败"));
							}
						});
					}
				}.start();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ts.show(name + "下载失败");
			}
		});
	}
}

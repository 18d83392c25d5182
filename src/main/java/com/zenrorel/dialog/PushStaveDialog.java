/*
 * Shows a dialog listing recommended scores for one practice mode. It downloads a '#'-separated
 * list file into that mode's folder and parses the file into rows. config picks the folder, file
 * name and preference key and must run before the dialog is shown, because onCreate starts
 * fentchPushList. The list is downloaded again once the stored next-update time has passed; until
 * then the saved file is read. A tapped row passes every row's path and its own index to the
 * subclass's handlerStave, then closes the dialog.
 */
package com.zenrorel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorel.Control.ToastShow;
import com.zenrorel.Global.Constant;
import com.zenrorel.Util.Tool;
import com.zenrorel.customview.XListView;
import com.ixranor.activity.EarMelody;
import com.ixranor.activity.EarRhythm;
import com.ixranor.activity.R;
import com.ixranor.activity.SeeSinging;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class PushStaveDialog extends AlertDialog {

	/**
	 * Pixel text sizes scaled by the screen's vertical ratio and applied through each TextView's
	 * Paint.
	 */
	private final float fs18 = 18 * Constant.ratio_y;
	private final float fs16 = 16 * Constant.ratio_y;
	private final float fs20 = 20 * Constant.ratio_y;

	private TextView tagTextView; // 标签
	private XListView mListView;
	private TextView noDataTextView; // 无数据显示
	private TextView retryTextView; // 重试显示
	private ProgressBar loadBar; // 进度条

	private PushAdapter adapter;
	private HttpHandler<File> httpHandler;
	private ToastShow ts;
	private ArrayList<Model> coll;
	/**
	 * Counts every fetch attempt made by this dialog and is never reset. From the fourth failed
	 * network attempt on, the saved list is shown instead of the retry text.
	 */
	private int retryCount = 0;
	long timeCur;
	Tool tool;

	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	/**
	 * Preference key for the time when the list may next be refreshed; config sets it together
	 * with targetPath and pushFile.
	 */
	protected String saveTag = "";
	
	protected String targetPath = "";
	protected String pushFile = "";
	private Context context;

	/**
	 * Bound to the looper of the thread that creates the dialog; the download callbacks send
	 * what=0 here to refresh the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	public PushStaveDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_singing_pushstave);
		spf = context.getSharedPreferences("shichanglianer", 0);
		editor = spf.edit();
		coll = new ArrayList<PushStaveDialog.Model>();
		ts = ToastShow.getInstance(context);

		tagTextView = (TextView) findViewById(R.id.textView4);
		tagTextView.getPaint().setTextSize(fs20);
		TextView title = (TextView) findViewById(R.id.textView3);
		title.getPaint().setTextSize(fs18);

		mListView = (XListView) findViewById(R.id.catalog_list);
		noDataTextView = (TextView) findViewById(R.id.textView2);
		noDataTextView.setVisibility(View.INVISIBLE);
		retryTextView = (TextView) findViewById(R.id.textView1);
		retryTextView.setVisibility(View.INVISIBLE);
		// Reacts to touch rather than click: a fetch starts on ACTION_DOWN, and every event is
		// consumed.
		retryTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fentchTodayPush();
				}
				return true;
			}
		});
		loadBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadBar.setVisibility(View.INVISIBLE);

		adapter = new PushAdapter();
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		findViewById(R.id.cancal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Relies on config having already set targetPath, pushFile and saveTag.
		fentchPushList();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (context instanceof SeeSinging) {
			((SeeSinging) context).isPushDialogOpen = false;
		} else if (context instanceof EarRhythm) {
			((EarRhythm) context).isPushDialogOpen = false;
		} else if (context instanceof EarMelody) {
			((EarMelody) context).isPushDialogOpen = false;
		}
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	/**
	 * Returns this so the call can be chained between construction and show().
	 */
	public PushStaveDialog config(PushType pt) {
		switch (pt) {
		case seesing:
			saveTag = "seesing_stave_push_time";
			targetPath = "/mnt/sdcard/shichanglianernew/SeeSing";
			pushFile = "seesing_stave_push.txt";
			break;
		case rhythm:
			saveTag = "rhythm_stave_push_time";
			targetPath = "/mnt/sdcard/shichanglianernew/Rhythm";
			pushFile = "rhythm_stave_push.txt";
			break;
		case melody:
			saveTag = "melody_stave_push_time";
			targetPath = "/mnt/sdcard/shichanglianernew/Melody";
			pushFile = "melody_stave_push.txt";
			break;
		default:
			saveTag = null;
			targetPath = null;
			pushFile = null;
			break;
		}
		return this;
	}

	/**
	 * 检查是否要更新 已获取 保存的曲谱列表
	 * 
	 */
	public void fentchPushList() {
		String filepath = targetPath + "/" + pushFile;
		File file = new File(filepath);
		// A download is forced when there is no saved file or no stored time; otherwise the stored
		// next-update time decides.
		if (!file.exists()) {
			fentchTodayPush();
		} else {
			// 获取上次更新时间
			long timeBefore = spf.getLong(saveTag, -1);
			if (timeBefore == -1) {
				fentchTodayPush();
			} else {
				Calendar cal = Calendar.getInstance();
				timeCur = cal.getTimeInMillis();
				System.out.println(timeCur + "-------" + timeBefore);
				// Fetches again once the current time, with one second of slack, passes the stored
				// time. For example, if tomorrow 10:00 is stored and the dialog opens today at
				// 15:00, the local file is read.
				if ((timeCur + 1000) > timeBefore) { // 需要更新
					fentchTodayPush();
				} else {
					initPushList(filepath);
				}
			}
		}
	}

	/**
	 * 获取最新的推荐曲目
	 */
	public void fentchTodayPush() {
		// Raised on every call, including taps on the retry text, so onFailure can tell how many
		// attempts have been made.
		retryCount++;
		loadBar.setVisibility(View.VISIBLE);
		retryTextView.setVisibility(View.INVISIBLE);
		noDataTextView.setVisibility(View.INVISIBLE);

		RequestCallBack<File> callBack = new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loadBar.setVisibility(View.INVISIBLE);
				retryTextView.setVisibility(View.INVISIBLE);
				// Parses the file at the path the download reports. A non-empty result is shown
				// and the next refresh time is saved.
				initPushList(responseInfo.result.getAbsolutePath());
				if (coll.size() == 0) {
					noDataTextView.setVisibility(View.VISIBLE);
				} else {
					ts.show("已更新");
					mHandler.sendEmptyMessage(0);
					Calendar myCal = Calendar.getInstance();
					timeCur = myCal.getTimeInMillis();
					myCal.set(Calendar.HOUR_OF_DAY, 10);
					myCal.set(Calendar.MINUTE, 0);
					myCal.set(Calendar.SECOND, 0);
					// The next refresh is the coming 10:00. A success at 15:30 stores tomorrow
					// 10:00; a success at 08:00 stores today 10:00.
					if ((timeCur + 1000) > myCal.getTimeInMillis()) {
						long oneDay = 24 * 60 * 60 * 1000;
						editor.putLong(saveTag, myCal.getTimeInMillis() + oneDay);
					} else {
						editor.putLong(saveTag, myCal.getTimeInMillis());
					}
					editor.commit();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (error.getExceptionCode() == 0) { // 网络错误或无网络链接
					loadBar.setVisibility(View.INVISIBLE);
					// For the first three attempts only the retry text is offered. From the fourth
					// on, the saved list file is loaded if it exists.
					if (retryCount > 3) { // 显示本地文件
						ts.show("网络似乎不给力 请尝试其他可用网络");
						retryTextView.setVisibility(View.INVISIBLE);
						String existPath = targetPath + "/" + pushFile;
						File file = new File(existPath);
						if (file.exists()) {
							initPushList(existPath);
							mHandler.sendEmptyMessage(0);
						} else {
							noDataTextView.setVisibility(View.VISIBLE);
						}
					} else {
						// The message is shown only while the dialog is visible; otherwise
						// ts.closed() is called instead.
						if (isShowing()) {
							ts.show("连接超时,是否打开?");
						} else {
							ts.closed();
						}

						retryTextView.setVisibility(View.VISIBLE);
					}
				} else if (error.getExceptionCode() == 416) { // 没有有更新的文件
					String filepath = targetPath + "/" + pushFile;
					loadBar.setVisibility(View.INVISIBLE);
					initPushList(filepath);
					mHandler.sendEmptyMessage(0);
					System.out.println("------>本地 存在   推荐曲目文件");
				} else if (error.getExceptionCode() == 404) { // server文件不存在
					// For 404, all three status views are hidden and the list is left as it was.
					ts.show("暂无今日推荐");
					loadBar.setVisibility(View.INVISIBLE);
					retryTextView.setVisibility(View.INVISIBLE);
					noDataTextView.setVisibility(View.INVISIBLE);
				}
			}
		};

		// 获取源文件
		HttpUtils utils = new HttpUtils(3000);
		// Downloads into targetPath/pushFile with a 3000 ms HttpUtils timeout. The handler is kept
		// so dismiss can cancel it.
		httpHandler = utils.download("http://push.example/app/LatestVersion/shichanglianer/"+pushFile,targetPath + "/" + pushFile,false, true, callBack);
		
	}

	/**
	 * 加载推荐曲目列表
	 * 
	 * @param path
	 *            文件完整路径
	 */
	public void initPushList(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			// Counts only accepted entries, so each Model gets a 1-based number that skips
			// rejected lines.
			int no = 0;
			String line;
			while ((line = br.readLine()) != null) {
				// Lines shorter than four characters or starting with "--" are skipped. A TIME
				// line supplies the header text after its '#'. Every other line is read as
				// name#type#relative path.
				if (line.length() < 4 || line.startsWith("--")) {
					continue;
				}
				if (line.startsWith("TIME")) {
					tagTextView.setText(line.split("#")[1]);
					continue;
				}
				String[] data = line.split("#");
				// Drops rows whose path resolves outside targetPath, such as "../x".
				if (!isInsideTarget(data[2])) {
					continue;
				}
				Model model = new Model(no + 1 + "", data[0], data[1], data[2]);
				coll.add(model);
				no++;
			}
			fis.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file only prints a stack trace; rows added before the error
			// stay in coll.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves both paths canonically, so ".." segments are applied before comparing. With base
	 * /a/Melody, "x.txt" passes, while "../x.txt" becomes /a/x.txt and fails. An empty path equals
	 * the base and also fails, because a separator must follow the base. Any IOException counts as
	 * outside.
	 */
	private boolean isInsideTarget(String relative) {
		try {
			File base = new File(targetPath == null ? "" : targetPath).getCanonicalFile();
			File f = new File(base, relative).getCanonicalFile();
			return f.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rows read coll directly, so changes appear only after notifyDataSetChanged, which the
	 * callbacks request through mHandler.
	 */
	class PushAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return coll.size();
		}

		@Override
		public Model getItem(int position) {
			return coll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new views are inflated and given a text size; recycled views reuse the holder
			// stored as their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.see_singing_pushstave_list_cell, null);
				TextView tv = (TextView) convertView
						.findViewById(R.id.textView1);
				tv.getPaint().setTextSize(fs16);

				holder = new ViewHolder();
				holder.title = tv;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Model model = coll.get(position);
			holder.title.setText(model.name + "\t\t" + model.type);
			// A new listener on each bind ties a recycled view to the row it now shows.
			convertView.setOnClickListener(new PushStaveClick(model));
			return convertView;
		}
	}

	class ViewHolder {
		public TextView title;
	}

	class Model {
		public HttpHandler<File> httpHandler;
		public String no, name, type, path;

		/**
		 * no is the 1-based row number as text, and path is relative to targetPath.
		 */
		public Model(String no, String name, String type, String path) {
			this.no = no;
			this.type = type;
			this.path = path;
			this.name = name;
		}
	}

	/**
	 * 曲谱 点击
	 */
	class PushStaveClick implements View.OnClickListener {
		Model model;

		public PushStaveClick(Model model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// Turns the 1-based row number back into an index into the full path list; for
			// example, row "3" gives 2.
			int no = Integer.parseInt(model.no) - 1;
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < coll.size(); i++) {
				list.add(coll.get(i).path);
			}
			// The subclass handles the relative paths before the dialog closes.
			handlerStave(list,no);
			PushStaveDialog.this.dismiss();
		}
	}

	/**
	 * Each mode implements this to open the chosen entry. list holds every row's relative path in
	 * row order, and no is the tapped row's index.
	 */
	public abstract void handlerStave(ArrayList<String> list,int no);

	/**
	 * Chooses the folder, list file and preference key in config.
	 */
	public enum PushType {
		seesing, rhythm, melody
	}
}

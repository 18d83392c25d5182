/*
 * Settings screen whose buttons start an APK update check, open the stave-package update dialog,
 * show an about dialog, and swap a payment fragment into payment_frame. The downloadAPK field is
 * set only by the update handler, and both exit paths use it to decide whether to clear the static
 * DownloadAPK.back_Toast flag before leaving.
 */
package com.ixranor.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorel.Global.Constant;
import com.zenrorel.Global.PublicParameters;
import com.zenrorel.Util.DownloadAPK;
import com.zenrorel.dialog.UpdateStaveDialog;

import xx.fjnuit.wsl.payment;

public class AppSetting extends BaseActivity {
	private DownloadAPK downloadAPK = null;
	private TextView tv_item_update_apk;
	private TextView tv_item_update_stave;
	private TextView tv_item_versioncode;
	private TextView about;
	/**
	 * Computed once per instance from Constant.ratio_y when the activity object is constructed.
	 */
	private final float fs18=18*Constant.ratio_y;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsetting);
		tv_item_update_apk=(TextView)findViewById(R.id.tv_item_111);
		tv_item_versioncode=(TextView)findViewById(R.id.tv_item_version);
		tv_item_update_stave=(TextView)findViewById(R.id.tv_item_2);
		about=(TextView)findViewById(R.id.about);
		tv_item_versioncode.setText("当前版本号:"+PublicParameters.version);
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 100);
	}
	public void appversion_update(View v) {
		// Float.valueOf parses the version string, so a non-numeric PublicParameters.version
		// throws NumberFormatException here; the launcher's call differs only in passing false as
		// its first boolean.
		downloadAPK = new DownloadAPK(this,PublicParameters.serviceApkVersionPath,
				Float.valueOf(PublicParameters.version), true,false);
	}

	public void stave_update(View v) {
		// 根据弹出框返回的值， 执行相关的更新曲谱包操作

		new UpdateStaveDialog(this).show();

	}
	public void about(View v){
		showDialog(this);
	}
	public void payment(View v) {
		// Uses the platform fragment manager rather than the support one, and each press replaces
		// whatever the frame holds with a fresh payment instance.
		getFragmentManager().beginTransaction().replace(R.id.payment_frame, new payment()).commit();
	}
	public void setting_back(View v) {
		// 当前下载更新的文件，使其不在控制加载
		if(downloadAPK!=null) DownloadAPK.back_Toast=false;
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(downloadAPK!=null) DownloadAPK.back_Toast=false;
	}
	public void showDialog(Context context) {
		final Dialog tipDialog = new Dialog(context, R.style.showdialog);
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.about);
		TextView TextView_version =(TextView) tipDialog.findViewById(R.id.TextView_version);
		Button Button_cancel = (Button) tipDialog.findViewById(R.id.Button_cancel);
		TextView_version.setText("  "+"琴精灵"+"\n"+"视唱练耳 "+PublicParameters.version);
		Button_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
		tipDialog.show();
	}

}

/*
 * Offers an app update and downloads it: showCheckDialog asks the user, and its download button
 * (or downloadNewTask directly) runs DownloadApplicationTask. The task shows a progress dialog
 * before starting and passes updateHandler to FileDownLoader.downloadFile on a background thread.
 * The handler turns numbered messages into progress updates or closes the dialog. When the task's
 * result is 26 it opens a fixed APK path under the external download folder with the package
 * installer. progressDialog is shared state, created lazily by showDownLoadProgress and cleared by
 * closeDownLoadProgress.
 */
package com.zalnolix.im.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.zalnolix.im.R;
import com.zalnolix.im.config.preference.Preferences;

import java.io.File;

public class DownloadNewVersion {

	private Context context;
	private String[] downloadUrls;
	private ProgressDialog progressDialog;
	
	public DownloadNewVersion(Context context){
		this.context = context;
	}
	
	public void showCheckDialog(String content,boolean iscancel,String newVersion,final String url,final UpdateCallBack updateCallBack){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.dialogTheme);
			// A true iscancel makes the dialog impossible to dismiss by back or outside touch, and
			// the next branch then adds no button that calls stopUpdate, leaving only the download
			// choice.
			builder.setCancelable(!iscancel).setTitle("发现新版本"+newVersion+",请更新!").setMessage(Html.fromHtml(content));
			
			if(!iscancel){
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(updateCallBack != null){
							updateCallBack.stopUpdate("");
						}
						dialog.dismiss();
					}
				});
			}
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Returning here skips dismiss, so a repeated tap or a missing connection
					// leaves the dialog open for another try.
					if(CheckDoubleUtils.isFastDoubleClick() || !NetHelper.IsHaveInternet(context)){
						return;
					}
					downloadUrls = new String[]{url};
					new DownloadApplicationTask().execute(downloadUrls);    
					if(updateCallBack != null){
						updateCallBack.update("");
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	public void downloadNewTask(String url){
		downloadUrls = new String[]{url};
		new DownloadApplicationTask().execute(downloadUrls);   
	}

	/**
	 * 显示下载进度
	 */
	@SuppressWarnings("deprecation")
	public void showDownLoadProgress() {
		if (progressDialog == null) {
			try {
				progressDialog = new ProgressDialog(context,R.style.dialogTheme);
			} catch (Exception e) {
			}
		}
		if (progressDialog != null) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载中....");
			progressDialog.setIcon(R.drawable.logo);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * 关闭进度框
	 */
	public void closeDownLoadProgress() {
		try {
			if (context != null && progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Clearing the field makes the next showDownLoadProgress build a fresh dialog.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the no-argument Handler, so it handles messages on the thread that built this
	 * object. For code 28, arg1 and arg2 are byte counts: 512000 of 1024000 sets progress 50 and
	 * shows 500Kb / 1000Kb. The long cast keeps arg1*100 from overflowing int, and an arg2 of 0
	 * skips the division.
	 */
	public final Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 25:
			case 27:
				closeDownLoadProgress();
				break;
			case 28:
				if (progressDialog != null) {
					if(msg.arg2!=0)
						progressDialog.setProgress((int) ((((long) msg.arg1) * 100) / msg.arg2));
					progressDialog.setMessage("下载中\t" + msg.arg1/1024
							+ "Kb / " + msg.arg2/1024 + "Kb");
				}
				break;
			case 29:
				if (progressDialog != null) {
					progressDialog.setProgress(0);
					progressDialog.setMessage("下载中\t" + msg.arg1/1024
							+ "Kb / " + msg.arg2/1024 + "Kb");
				}
				break;
			default:
				break;
			}
		}
	};

	public class DownloadApplicationTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			showDownLoadProgress();
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			return FileDownLoader.downloadFile(updateHandler,params[0]);
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeDownLoadProgress();
			// Only result 26 acts; any other result just closes the progress dialog.
			if(result == 25){
			}else if(result == 26){
				openFile(new File(Environment
						.getExternalStorageDirectory()
						+ "/download", "Uchat_1.9.9.1914.apk"));
			}
		}
	}
	
	/* 
     * 打开文件 
     * */  
	public void openFile(File file){
			if(context != null){
			Intent intent = new Intent();
			//执行动作  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);  
			Preferences.saveBoolean("is_first",false);
			//执行的数据类型  
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			context.startActivity(intent);  
			}
		}
}

/*
 * Downloads an APK with a progress dialog and hands it to the system package installer.
 * downLoadApk shows the dialog on the calling thread. A worker thread then fetches the file
 * through DownLoadManager.getFileFromServer, which receives the dialog, pauses one second and
 * calls installApk. Any exception dismisses the dialog and sends a DOWN_ERROR message to the
 * Handler given to the constructor.
 */
package com.zendabex.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class CheckVersionTask {
    private final int UPDATA_NONEED = 0;         //最新
    private final int UPDATA_CLIENT = 1;        //更新
    private final int DOWN_ERROR=2;      //下载错误    
    private final String TAG = getClass().getName();
    private Context context;
    private Handler mHandler; 
    
	/**
	 * 构造函数
	 */
	public CheckVersionTask(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler; 
	}

	/**
	 * 
	 * @param path
	 *            apk下载路径
	 */
	public void downLoadApk(final String path) {
		final ProgressDialog pd;    // 进度条对话框 
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
		// The first placeholder shows the dialog's current progress and the second its maximum.
		pd.setProgressNumberFormat("%1d kb/%2d kb");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新");
		pd.setCancelable(true);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(path,pd);
					sleep(1000);
					installApk(file);
					if (pd!=null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}}.start();	
	}

	
	

	/**
	 * 安装下载到本地的apk
	 */
	protected void installApk(File file) {
		// A null file skips the install silently, and no error message is sent.
		if (file != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Needed to start an activity from a Context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
			context.startActivity(intent);
		}
	}
}

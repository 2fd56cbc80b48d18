/*
 * Downloads an update APK from a given URL into a folder on external storage while a dialog shows
 * progress, then installs it. The constructor picks the save folder and file name from the package
 * name and version pair. onPreExecute shows the dialog, doInBackground streams the file and
 * publishes percentages, and onPostExecute dismisses the dialog and then either records the update
 * date and opens the installer or shows a toast. The dialog's cancel button sets interceptFlag,
 * which both the download loop and onPostExecute read.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下载新版本安装包并安装
 */
public class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context mContext;
	private String apkDownloadUrl;
	private String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";
	private static final String qrccodeSaveDir = "qrccode/download/";
	private static final String DtbaSaveDir = "Dtba/download/";
	private String fileName;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ProgressBar progressView;
	private TextView textView;
	private static final String SETTING_UPDATE_APK_INFO = "setting_updateapkinfo";
	private static final String UPDATE_DATE = "updatedate";
	/**
	 * Set on the UI thread by the cancel button and polled by the background loop between reads.
	 */
	private boolean interceptFlag = false;
	private AlertDialog downloadDialog;

	public UpdateAsyncTask(Context mContext, String ip, String apkName,
			String version, String apkDownloadUrl) {
		this.mContext = mContext;
		this.apkDownloadUrl = apkDownloadUrl;

		// Only the two listed package and version pairs set a subfolder and fileName; any other
		// pair keeps the storage root and leaves fileName unset.
		if (apkName != null) {
			if ("com.dtba.app".equals(apkName) && "main3".equals(version)) {
				savePath += DtbaSaveDir;
				fileName = savePath + "Dtbayw.apk";
			} else if ("com.sybenia".equals(apkName)
					&& "main0".equals(version)) {
				savePath += qrccodeSaveDir;
				fileName = savePath + "DtbaUser.apk";
			}
		}

	}

	@Override
	protected String doInBackground(Void... params) {
		String responseMsg = null;
		// 判断SD卡是否挂载
		if (!checkSoftInstall()) {
			return "no_sdcard";
		}
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			URL url = new URL(apkDownloadUrl);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length, which is why progress is
			// only published when fileSize is positive.
			int fileSize = conn.getContentLength();// 根据响应获取文件大小
			int count = 0;
			byte buf[] = new byte[1024];
			fos = new FileOutputStream(fileName);
			do {
				// Cancelling breaks out here and still ends with the success result; onPostExecute
				// checks interceptFlag, so a partial file is not installed.
				if (interceptFlag) {
					break;
				}
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				count += numread;
				// Percentage of bytes received so far; for example, 512 of 2048 bytes gives 25.
				int progressCount = (int) ((((float) count) / fileSize) * 100);
				// 更新进度
				if (fileSize > 0)
					publishProgress(progressCount);
				fos.write(buf, 0, numread);
			} while (true);// 点击取消就停止下载.
			fos.flush();
			responseMsg = "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			responseMsg = "netfail";
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();

			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing replaces the earlier result with fail, and onPostExecute
				// shows no message for that value.
				responseMsg = "fail";
			}
		}
		return responseMsg;
	}

	@Override
	protected void onPreExecute() {
		// The dialog, and with it progressView and textView, exists only when a URL was given and
		// storage is mounted; onProgressUpdate relies on both views.
		if (null != apkDownloadUrl && checkSoftInstall()) {
			showDownloadDialog();
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progressCount = values[0];
		progressView.setProgress(progressCount);
		textView.setText("进度：" + progressCount + "%");
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		if (null != downloadDialog) {
			downloadDialog.dismiss();
		}
		// A successful download is installed only if the user did not cancel, and the update date
		// is stored before the installer opens.
		if (!interceptFlag && "success".equals(result)) {
			alearyUpdateSuccess();
			installApk();
		} else if ("netfail".equals(result)) {
			Toast.makeText(mContext, "连接服务器失败，请稍后重试。", Toast.LENGTH_LONG)
					.show();
		} else if ("no_sdcard".equals(result)) {
			Toast.makeText(mContext, "检测到手机没有存储卡,请安装了内存卡后再升级。",
					Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	/**
	 * 安装应用
	 */
	private void installApk() {
		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 检测存储卡是否挂载，挂载时创建下载目录
	 */
	private boolean checkSoftInstall() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Also creates the save folder, so the directory is ready whenever true is returned.
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return true;
		} else
			return false;
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新版本");
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.updateprogressbar, null);
		textView = (TextView) v.findViewById(R.id.progressCount_text);
		textView.setText("进度：0");
		progressView = (ProgressBar) v.findViewById(R.id.progressbar);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sets the flag; the background loop stops at its next check and the task
				// still runs onPostExecute.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
	}

	/**
	 * 标识升级成功
	 */
	private void alearyUpdateSuccess() {
		SharedPreferences sp = mContext.getSharedPreferences(
				SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		// Records today as yyyy-MM-dd under updatedate in the setting_updateapkinfo preferences.
		sp.edit().putString(UPDATE_DATE, sdf.format(new Date())).commit();
	}

}

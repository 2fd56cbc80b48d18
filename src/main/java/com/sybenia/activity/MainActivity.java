/*
 * Home screen for scanning. A button starts the camera, which writes a photo to a named file.
 * onActivityResult then reads that file back, finds a QR code in it with ZXing and hands the text
 * to showResult. showResult saves the scan through DBManager and opens either the lift operation
 * screen or a plain result screen, depending on CheckFormat. picName is the state shared between
 * the scan click and the camera result, so it must be set before the camera starts. A menu dialog
 * opens code entry, server settings or an update check, and an update check also runs once on
 * creation.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.record.queryHistoryActivity;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 主界面：扫描二维码、扫描记录、菜单
 */
public class MainActivity extends Activity {

	public static final int CAMERA_REQUEST = 1;  //拍照请求常量

	private DBManager dbManager;
	/**
	 * Name of the photo file the camera was last asked to write; set on each scan click and read
	 * back in onActivityResult to locate the picture.
	 */
	private String picName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		dbManager = new DBManager(this);
		//启动时检查更新
		new CheckUpdateAsyncTask(this, getIp(), "main0").execute();

		findViewById(R.id.scan_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				picName = FileUtil.gePicName();
				// The camera writes the full-size image to this file instead of returning it in
				// the result intent, which is why decoding works from the file and ignores the
				// data intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getPicBaseFile(), picName)));
				startActivityForResult(takePictureIntent, CAMERA_REQUEST);
			}
		});
		findViewById(R.id.history_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, queryHistoryActivity.class));
			}
		});
		findViewById(R.id.menu_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.this).setItems(new String[] { "输入编号", "服务器设置", "检查更新" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item indices follow the array order above; any index other than
								// 0 or 1 runs the manual update check, which passes an extra true
								// that the startup check leaves out.
								if (which == 0)
									startActivity(new Intent(MainActivity.this, InputCodeActivity.class));
								else if (which == 1)
									startActivity(new Intent(MainActivity.this, HostSettingActivity.class));
								else
									new CheckUpdateAsyncTask(MainActivity.this, getIp(), "main0", true).execute();
							}
						}).show();
			}
		});
	}

	private String getIp() {
		// Server host is kept in the SYBENIA preferences under "ip", with a fixed default host
		// when nothing is stored.
		return getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "lift.example");
	}

	/**
	 * 识别照片中的二维码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results do nothing; the photo file is decoded only after RESULT_OK
		// for the camera request.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			String text = decode(new File(FileUtil.getPicBaseFile(), picName).getAbsolutePath());
			if (text == null) {
				Toast.makeText(this, "未识别到二维码，请重新扫描", Toast.LENGTH_SHORT).show();
			} else {
				showResult(text);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String decode(String path) {
		try {
			// BitmapFactory returns null for a missing or unreadable file, so the next line throws
			// and the catch turns it into null, the same result as when ZXing finds no code.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Pixels are turned into luminance and binarised before the QR reader sees them;
			// TRY_HARDER trades speed for a more thorough search.
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存扫描记录：电梯二维码进入操作界面，其他内容进入扫描结果
	 */
	private void showResult(String text) {
		ScanRecord scanRecord = new ScanRecord();
		scanRecord.time = getTime();
		scanRecord.urlString = text;
		Intent intent = new Intent();
		// Only full-format lift codes go to the operation screen: for
		// "ZYT0000123456000000000000000000" isFormat holds and getCode gives "123456", while the
		// short "ZYT0000123456" fails isFormat and takes the else branch.
		if (text.indexOf("ZYT") != -1 && CheckFormat.isFormat(text)) {
			scanRecord.title = CheckFormat.getCode(text);
			// Rescanning a lift already saved refreshes only that row's time, so its title,
			// possibly renamed, is kept and no duplicate appears; the lookup matches by the
			// 6-digit code, not by the whole text.
			int id = dbManager.queryScanRecordsByUrl(scanRecord.title);
			if (id != -1) {
				scanRecord.id = id;
				dbManager.modifyScanRecordTime(scanRecord);
			} else {
				dbManager.insertScanRecord(scanRecord);
			}
			intent.setClass(this, OperationActivity.class);
			intent.putExtra("urlString", text.trim());
			intent.putExtra("title", scanRecord.title);
			intent.putExtra("containsAlarm", true);
		} else {
			// Other text is stored with itself as title and inserted every time, so repeated scans
			// give repeated rows.
			scanRecord.title = text;
			dbManager.insertScanRecord(scanRecord);
			intent.setClass(this, ScanCrcActivity.class);
			intent.putExtra("result", text);
			intent.putExtra("scanResultEnable", true);
		}
		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Minute precision in a fixed-width, zero-padded form, so the text sorts in time order;
		// DBManager's "time DESC" ordering relies on that.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
	}
}

/*
 * Lets the user type a 6-character code by hand and look it up through CodeQueryTask, using the
 * stored host and port. When the task calls back through query, the code is saved in the local
 * scan history through DBManager. A known entry only gets a new time, and a new code gets a new
 * row. The screen then opens OperationActivity for that code and closes itself.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.record.CodeQueryTask;
import com.sybenia.record.QueryCallBack;
import com.sybenia.util.CheckFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InputCodeActivity extends Activity implements QueryCallBack {

	private Button back_bt;
	private Button confirm_bt;
	private EditText edit_code;
	private DBManager dbManager;
	private String ip, port;
	private String edit_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.input_code);
		ip = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "lift.example");
		port = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("port", "8090");

		dbManager = new DBManager(this);
		back_bt = (Button) findViewById(R.id.input__back);
		confirm_bt = (Button) findViewById(R.id.confirm);
		edit_code = (EditText) findViewById(R.id.edit_code);

		confirm_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code must be exactly 6 characters long; "12345" and an empty field are both
				// rejected.
				if ((edit_code.getText().toString()).equals("")
						|| edit_code.getText().toString().length() != 6) {
					Toast.makeText(InputCodeActivity.this, "请输入正确编号",
							Toast.LENGTH_SHORT).show();
				} else {
					edit_str = edit_code.getText().toString();
					CodeQueryTask task = new CodeQueryTask(
							InputCodeActivity.this, ip, port, edit_str);
					// The callback is set before execute so that the task's result reaches
					// query().
					task.setQueryCallBack(InputCodeActivity.this);
					task.execute();
				}

			}
		});

		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputCodeActivity.this.finish();
			}
		});
	}

	/**
	 * 获取当前系统时间，精确到分
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// HH is the 24-hour clock, so 1:05 pm formats as 13:05.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	public void query(String result) {
		ScanRecord scanRecord = new ScanRecord();
		scanRecord.time = getTime();
		// The stored address is the code with a fixed prefix; for example, "123456" becomes
		// "ZYT0000123456". The title is the bare code.
		scanRecord.urlString = "ZYT0000" + edit_str;
		scanRecord.title = edit_str;
		// -1 means no matching record exists; a match keeps its id and only has its time
		// refreshed, so no duplicate row is added.
		int id = dbManager.queryScanRecordsByUrl(CheckFormat
				.getCode(edit_str));
		if (id != -1) {
			scanRecord.id = id;
			dbManager.modifyScanRecordTime(scanRecord);
		} else {
			dbManager.insertScanRecord(scanRecord);
		}
		Intent intent = new Intent();
		intent.setClass(this, OperationActivity.class);
		intent.putExtra("urlString", scanRecord.urlString.trim());
		intent.putExtra("title", scanRecord.title);
		// Calling finish() afterwards means Back from OperationActivity skips this entry screen.
		intent.putExtra("containsAlarm", true);
		startActivity(intent);
		finish();
	}
}

/*
 * Lists scan records newest first and reopens a tapped record: lift codes go to OperationActivity,
 * anything else to ScanResultActivity. The delete button removes the records marked in the adapter
 * and then asks the adapter to refresh itself.
 */
package com.sybenia.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sybenia.R;
import com.sybenia.activity.OperationActivity;
import com.sybenia.activity.ScanResultActivity;
import com.sybenia.adapter.HistoryRecordAdapter;
import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.util.CheckFormat;

/**
 * 扫描记录
 */
public class queryHistoryActivity extends Activity {
	private DBManager dbManager;
	private HistoryRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_his_activity);
		dbManager = new DBManager(this);
		adapter = new HistoryRecordAdapter(this, dbManager.queryScanRecords());
		ListView listView = (ListView) findViewById(R.id.history_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScanRecord record = (ScanRecord) adapter.getItem(position);
				Intent intent = new Intent();
				// A lift is any text containing ZYT that is either full format or exactly 13
				// characters, the short form ZYT plus 4 plus a 6-digit code. "ZYT0000123456"
				// qualifies here although MainActivity sends it to the result screen, and plain
				// text goes to ScanResultActivity rather than the ScanCrcActivity that
				// MainActivity uses.
				if (record.urlString.indexOf("ZYT") != -1
						&& (CheckFormat.isFormat(record.urlString) || record.urlString.length() == 13)) {
					intent.setClass(queryHistoryActivity.this, OperationActivity.class);
					intent.putExtra("urlString", record.urlString);
					intent.putExtra("title", record.title);
					intent.putExtra("containsAlarm", true);
				} else {
					intent.setClass(queryHistoryActivity.this, ScanResultActivity.class);
					intent.putExtra("result", record.urlString);
				}
				startActivity(intent);
			}
		});
		findViewById(R.id.history_delete_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ScanRecord record : adapter.getDeleteList())
					dbManager.deleteScanRecord(record);
				adapter.clearDeleteList();
				// Marks are cleared before refreshing; unlike RecordsActivity, the reload is left
				// to the adapter's own update.
				adapter.update();
			}
		});
		findViewById(R.id.history_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

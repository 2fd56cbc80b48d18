/*
 * Lists alarm records loaded from DBManager once in onCreate. Tapping an item opens
 * AlarmInfoActivity with that record's fields, and the delete button removes the records the
 * adapter has marked. The list is not reloaded when the user returns, so alarms saved elsewhere
 * appear only when the activity is created again.
 */
package com.sybenia.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sybenia.R;
import com.sybenia.activity.AlarmInfoActivity;
import com.sybenia.adapter.AlarmRecordAdapter;
import com.sybenia.db.DBManager;
import com.sybenia.entity.AlarmRecord;

/**
 * 报警记录
 */
public class RecordsActivity extends Activity {
	private DBManager dbManager;
	private AlarmRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_his_activity);
		dbManager = new DBManager(this);
		adapter = new AlarmRecordAdapter(this, dbManager.queryAlarmRecords());
		ListView listView = (ListView) findViewById(R.id.alarm_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlarmRecord record = (AlarmRecord) adapter.getItem(position);
				// Fields travel as separate extras rather than as the record id, so the detail
				// screen needs no database lookup of its own.
				Intent intent = new Intent(RecordsActivity.this, AlarmInfoActivity.class);
				intent.putExtra("urlString", record.urlString);
				intent.putExtra("time", record.time);
				intent.putExtra("address", record.address);
				intent.putExtra("picPath", record.picPath);
				startActivity(intent);
			}
		});
		findViewById(R.id.history_delete_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every marked record and clears the marks before reloading, so no stale
				// selection refers to a removed row; then it swaps in a fresh query and redraws.
				for (AlarmRecord record : adapter.getDeleteList())
					dbManager.deleteAlarmRecord(record);
				adapter.clearDeleteList();
				adapter.setList(dbManager.queryAlarmRecords());
				adapter.notifyDataSetChanged();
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

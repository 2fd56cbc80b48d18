/*
 * Acts as the menu for one scanned item. onCreate reads containsAlarm, urlString and title from
 * the intent and derives a 24-character codeID from the text after "ZYT". It wires buttons that
 * open the lift, maintenance, alarm, history and evaluate screens, passing urlString, title or
 * codeId as extras. When containsAlarm is false the alarm and history buttons are hidden. It ends
 * by asking the application object to start location.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybenia.R;
import com.sybenia.application.AppContext;
import com.sybenia.record.RecordsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  操作界面
 */
public class OperationActivity extends Activity {

	private boolean containsAlarm = true;
	private String urlString = null;
	private TextView title;
	private String title_tv;
	private Button operation_back_bt;
	private Button operation_liftinfo_bt;
	private Button operation_maintaininfo_bt;
	private Button operation_alarm_bt;
	private Button operation_history_bt;
	private int index; 
	private String codeID; 
	private Button evaluateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_activity);
		
		containsAlarm = getIntent().getBooleanExtra("containsAlarm", true);
		urlString = getIntent().getStringExtra("urlString");
		title_tv = getIntent().getStringExtra("title");
		// urlString must be non-null; without "ZYT", codeID stays null and urlString is passed on
		// unchanged.
		index=urlString.indexOf("ZYT");
		
		if(index != -1){
		 // Short codes are padded so later screens can still read 24 characters. For a
		 // 13-character string with "ZYT" at 0, characters 7 to 12 plus 18 zeros give a
		 // 24-character codeID. urlString grows to 31 characters, exactly index+31, which is what
		 // MaintainInfoActivity's substring needs.
		 if(urlString.length()>13)
			codeID = urlString.subSequence(index + 7, index + 31).toString();
		 else{
			codeID = urlString.subSequence(index + 7, index+13).toString()+"000000000000000000";
			urlString=urlString+"000000000000000000";
		 }
	    }
		
		operation_liftinfo_bt = (Button) findViewById(R.id.operation_liftinfo_bt);
		operation_maintaininfo_bt = (Button) findViewById(R.id.operation_maintaininfo_bt);
		operation_alarm_bt = (Button) findViewById(R.id.operation_alarm_bt);
		operation_back_bt = (Button) findViewById(R.id.operation_back_bt);
		operation_history_bt = (Button) findViewById(R.id.operation_history_bt);

		title = (TextView) findViewById(R.id.item_title_tv);
		title.setText(title_tv);
		evaluateButton = (Button)findViewById(R.id.evaluate);
				
		// Alarm and history show by default, since containsAlarm defaults to true when the extra
		// is absent.
		if (!containsAlarm) {
			operation_alarm_bt.setVisibility(View.GONE); 
			operation_history_bt.setVisibility(View.GONE);
		}
	
		evaluateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(OperationActivity.this, EvaluateActivity.class);
				intent.putExtra("codeId", codeID);
				startActivity(intent);
			}
		});
		
		operation_liftinfo_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(OperationActivity.this, LiftInfoActivity.class);
				intent.putExtra("urlString", urlString);
				intent.putExtra("title", title_tv);
				startActivity(intent);
			}
		});
		operation_maintaininfo_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(OperationActivity.this, MaintainInfoActivity.class);
				// The possibly padded urlString is forwarded, so the receiving screen extracts the
				// same code.
				intent.putExtra("urlString", urlString);
				intent.putExtra("title", title_tv);
				startActivity(intent);
			}
		});

		operation_alarm_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(OperationActivity.this, AlarmActivity.class);
				intent.putExtra("urlString", urlString);
				startActivity(intent);
			}
		});
		
		
               
        operation_back_bt.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				finish();
			}
		});
        
		operation_history_bt.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(OperationActivity.this, RecordsActivity.class);
				startActivity(intent);
			}
		});
		 //启动定位
    	 AppContext app = (AppContext)getApplicationContext();
    	 app.startLocation();
	}
	
	/**
	 * 录音请求码
	 */
	public final static int sound_request = 0;
	private String filepath;
	
	/**
	 * 录像请求码
	 */
	public final static int video_request = 1; 
	
	/**
	 * 得到当前系统时间
	 * 
	 */
	
	private String getTime(){
		// Formats the current time to minute precision as yyyy-MM-dd HH:mm, in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
}

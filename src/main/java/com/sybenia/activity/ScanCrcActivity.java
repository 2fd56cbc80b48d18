/*
 * Displays a scanned string and picks an icon for it. It uses the item icon when the text contains
 * "ZYT" and passes CheckFormat.isFormat, the link icon when isLegalUrl matches, and otherwise the
 * text icon. The rescan button shows only when the scanResultEnable extra is true. Rescan and back
 * both just finish the screen, and history opens queryHistoryActivity.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.R;
import com.sybenia.record.queryHistoryActivity;
import com.sybenia.util.CheckFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  扫描结果
 */
public class ScanCrcActivity extends Activity {
	 //控件定义
	 private TextView scanresult_tv;
	 private Button rescan_bt;
	 private Button back_bt;
	 private Button history_bt;
	 private ImageView imageView;
	 private String urlString="";
	 private boolean scanResultEnable=false;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.scancrc_activity);
		    
		    scanresult_tv = (TextView) findViewById(R.id.scanresult_tv);
			
			rescan_bt      = (Button) findViewById(R.id.scanresult_rescan_bt);
			back_bt        = (Button) findViewById(R.id.scanresult_back_bt);
			history_bt     = (Button) findViewById(R.id.scanresult_history_bt);
			imageView      = (ImageView) findViewById(R.id.scanresult_icon);
	     
	    	  
	    	 // The result extra must be present, because indexOf is called on it directly.
	    	 urlString=getIntent().getStringExtra("result");
	    	 scanresult_tv.setText(urlString);
	    	 if(urlString.indexOf("ZYT")!=-1 && CheckFormat.isFormat(urlString)){
	    		 imageView.setBackgroundResource(R.drawable.item_icon);
	       
	    	 } else if(isLegalUrl(urlString)){
	    		 imageView.setBackgroundResource(R.drawable.url_icon);
	    	
	    	 } else {
	    		 imageView.setBackgroundResource(R.drawable.text_icon);
	    		
	    	 }	
	    	 
	    	 scanResultEnable = getIntent().getBooleanExtra("scanResultEnable", false);
	    	 //判断是否允许重新扫描
	 		if(!scanResultEnable)
	 			rescan_bt.setVisibility(View.GONE);
	 		
	 		rescan_bt.setOnClickListener(new View.OnClickListener(){
	 			public void onClick(View v) {
	 				finish();
	 			}
	 			
	 		});

	 		back_bt.setOnClickListener(new View.OnClickListener(){

	 			public void onClick(View v) {
	 				finish();
	 			}
	 			
	 		});

	 		history_bt.setOnClickListener(new View.OnClickListener(){

	 			public void onClick(View v) {
	 				Intent intent = new Intent();
					intent.setClass(ScanCrcActivity.this, queryHistoryActivity.class);
					startActivity(intent);
	 			}
	 			
	 		});
		   
		    
	    }
	 //check whether the URL is legal or not.
		public boolean isLegalUrl(String urlString) {

			String regEx = "((http|https|ftp)\\://){1}[a-zA-Z0-9//.//,//?//'//+//&//%//://$//=//~//_//\\-//@]+";
			Pattern patt = Pattern.compile(regEx);
			Matcher matcher = patt.matcher(urlString);
			return matcher.matches();
		}
		
}

/*
 * Shows a scanned string with an icon chosen as in ScanCrcActivity, but with a looser URL test.
 * When isLegalUrl accepts the text, the open button launches an ACTION_VIEW intent for it;
 * otherwise that button is hidden. Copy puts the trimmed text on the clipboard through
 * android.text.ClipboardManager. Back finishes the screen, and history opens queryHistoryActivity.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.record.queryHistoryActivity;
import com.sybenia.util.CheckFormat;

public class ScanResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_activity);
		 scanresult_tv = (TextView) findViewById(R.id.scanresult_tv);
		 accessUrlButton = (Button) findViewById(R.id.scanresult_viewurl_bt);
		 copyButton = (Button) findViewById(R.id.scanresult_copy_bt);
		 back_bt        = (Button) findViewById(R.id.scanresult_back_bt);
		 history_bt     = (Button) findViewById(R.id.scanresult_history_bt);
		 imageView      = (ImageView) findViewById(R.id.scanresult_icon);
         dbManager = new DBManager(getApplicationContext());
       
    	 // The result extra must be non-null, since indexOf and isLegalUrl are called on it
    	 // directly.
    	 urlString=getIntent().getStringExtra("result");
    	 scanresult_tv.setText(urlString);
    	 if(urlString.indexOf("ZYT")!=-1 && CheckFormat.isFormat(urlString)){
    		 imageView.setBackgroundResource(R.drawable.item_icon);
    	 } else if(isLegalUrl(urlString)){
    		 imageView.setBackgroundResource(R.drawable.url_icon);
    	 } else {
    		 imageView.setBackgroundResource(R.drawable.text_icon);
    	 }
   	
    	 if(!isLegalUrl(urlString))
    		accessUrlButton.setVisibility(View.GONE);
    	 
    	 accessUrlButton.setOnClickListener(new View.OnClickListener(){

 			public void onClick(View v) {
 				// Rechecked at click time; because the button is hidden for non-URLs, the toast
 				// branch is reached only if the button is visible for text that fails the test.
 				if(isLegalUrl(urlString)){
		    		Intent intent =new Intent(); 
					intent.setAction(Intent.ACTION_VIEW); 
					Uri content_url = Uri.parse(urlString);   
					intent.setData(content_url);
					startActivity(intent);
		    	 }else
		    		Toast.makeText(ScanResultActivity.this, "不是合法的地址", Toast.LENGTH_SHORT).show();
 			}
 			
 		});
    	
    	 copyButton.setOnClickListener(new View.OnClickListener(){

 			@SuppressWarnings("deprecation")
			public void onClick(View v) {
 				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
 				// Only the copied text is trimmed; the displayed and opened text keep any
 				// surrounding whitespace.
 				cmb.setText(urlString.trim()); 
 			    Toast.makeText(ScanResultActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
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
    				intent.setClass(ScanResultActivity.this, queryHistoryActivity.class);
    				startActivity(intent);
    			}
    			
    		});
	}

	//control name
	private TextView scanresult_tv;
	private Button back_bt;
	private Button history_bt;
	private Button accessUrlButton;
	private Button copyButton;	
	private ImageView imageView;
	private String urlString="";
	private DBManager dbManager;	
	private boolean scanResultEnable=false;
	
	//check whether the URL is legal or not.
	public boolean isLegalUrl(String urlString) {

		boolean flag = false;
		if (urlString.startsWith("http:") || urlString.startsWith("https:") || urlString.startsWith("ftp:") ) {
			flag = true;
					
		}

		return flag ;
	}

}

/*
 * Shows one saved alarm from its intent extras: the code taken from its URL, the time, the address
 * and the photo. When a photo path is given, the file is decoded on a worker thread and then
 * scaled on the UI thread to fit within three quarters of the screen.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.R;
import com.sybenia.util.CheckFormat;

/**
 * 报警详细信息activity
 *
 */
public class AlarmInfoActivity extends Activity{
	private Button back_bt;
	private TextView title;
	private TextView alarmTime;
	private TextView alarmAddress;
	private ImageView pic;
	
	private String urlString = "";
	private String time = "";
	private String address = "";
	private String picPath = "";
	private String title_tv = "";
	
	private int screenWidth = 0;
	private int screenHegiht = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urlString = getIntent().getStringExtra("urlString");
		time = getIntent().getStringExtra("time");
		address = getIntent().getStringExtra("address");
		picPath = getIntent().getStringExtra("picPath");
		// The title shows CheckFormat.getCode applied to the scanned URL.
		title_tv = CheckFormat.getCode(urlString);
		
		setContentView(R.layout.alarm_info);
		DisplayMetrics displayMetrics=new DisplayMetrics();
		WindowManager windowManager=getWindowManager();
		Display dispaly=windowManager.getDefaultDisplay();
		dispaly.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels;
		title = (TextView)findViewById(R.id.alarm_code);
		title.setText("编号:"+title_tv);
		alarmTime=(TextView)findViewById(R.id.alarmTime);
		alarmTime.setText(time);
		alarmAddress=(TextView)findViewById(R.id.alarmAddress);
		alarmAddress.setText(address);
		pic = (ImageView)findViewById(R.id.pic_imageview);
		back_bt = (Button)findViewById(R.id.alarm_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no path, the image view stays empty.
		if(picPath!=null&&!"".equals(picPath)){
    		new Thread(new Runnable() {
				Bitmap bitmap = null;
				@Override
				public void run() {
					try {
						// decodeFile returns null for a missing or unreadable file, and then
						// nothing is shown.
						bitmap = BitmapFactory.decodeFile(picPath);
    					if(bitmap!=null){
    						runOnUiThread(new Runnable() {
								@Override
								public void run() {
						    		//bitmap缩放
									Matrix matrix = new Matrix(); 
									float scaleWidth, scaleHeight;
									// Both ratios are computed and the smaller is used for both
									// axes, so the aspect ratio is kept. For a 1080x1920 screen
									// and a 1000x2000 photo, 810/1000=0.81 and 1440/2000=0.72, so
									// 0.72 gives 720x1440.
									scaleWidth = screenWidth*3.0f/4.0f/bitmap.getWidth();
									scaleHeight = screenHegiht*3.0f/4.0f/bitmap.getHeight();
									if(scaleWidth < scaleHeight)
										scaleHeight = scaleWidth;
									else scaleWidth = scaleHeight;
									matrix.postScale(scaleWidth, scaleHeight); 
									bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									pic.setImageBitmap(bitmap);
								}
    						});
    					}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}).start();
		}
	}
}

/*
 * Lets the user send an emergency alarm for the unit named in the scanned code URL from the
 * intent, with an optional photo and phone number. Taking a photo sends the camera output to a
 * file named by FileUtil. onActivityResult decodes that file on a worker thread, shows it, and
 * saves a compressed copy whose path is kept in picPath. After the user confirms, alarm() uploads
 * that copy over FTP if there is one, posts the report over HTTP, stores an AlarmRecord on
 * success, and reports the result to the UI through handler.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.entity.AlarmRecord;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.DESPlus;
import com.sybenia.util.FileUtil;
import com.sybenia.util.FtpUtil;
import com.sybenia.util.HttpUtil;
import com.sybenia.util.IsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 故障报警activity
 *
 */
public class AlarmActivity extends Activity {

	private Button back_bt;          //返回按钮
	private Button takepic_bt;       //拍照按钮
	private Button alarm_bt;         //报警按钮
	private EditText phoneEditText;  //手机号EditText
	private ImageView picImage;      //图片ImageView

	/**
	 * Read from the "urlString" intent extra in initView; alarm() takes the unit code from the
	 * text after the "ZYT" marker in it.
	 */
	private String urlString;        //二维码URL
	
	/**
	 * Alarm and FTP-info endpoints, rebuilt from the saved ip and port on every alarm() call.
	 */
	private String basciURL = "";
	private String ftpURL = "";
	
	/**
	 * picName is the camera output file name chosen in takepic(). picPath is the absolute path of
	 * the compressed copy, left empty when no photo was saved, which makes alarm() skip the
	 * upload.
	 */
	private String picName = "";
	private String picPath = "";

	/**
	 * Display size in pixels, filled in initView and passed to FileUtil.createPic when the photo
	 * is decoded.
	 */
	private int screenWidth = 0;
	private int screenHegiht = 0;
	
	private DBManager dbManager;     //DBManager，用于报警记录保存
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	public static final int CAMERA_REQUEST = 1;  //拍照请求常量
	
	/**
	 * Created in alarm() before the background thread starts, and dismissed by handler whichever
	 * result arrives.
	 */
	private ProgressDialog progressDialog;  //进度条
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		initView();
		setOnClickListener();
	}
    
    /**
     * 控件初始化
     */
    private void initView(){
    	back_bt = (Button)findViewById(R.id.back_bt);
    	takepic_bt = (Button)findViewById(R.id.take_pic_bt);
    	alarm_bt = (Button)findViewById(R.id.alarm_bt);
    	phoneEditText=(EditText)findViewById(R.id.phone_number_edit);
    	picImage = (ImageView)findViewById(R.id.pic_imageview);
    	dbManager = new DBManager(this);
    	urlString = getIntent().getStringExtra("urlString");
    	
    	DisplayMetrics displayMetrics=new DisplayMetrics();
		WindowManager windowManager=getWindowManager();
		Display dispaly=windowManager.getDefaultDisplay();
		dispaly.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels;
    }
    
    /**
     * 控件添加监听器
     */
    private void setOnClickListener(){
    	//返回按钮
    	back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	//摄像按钮
    	takepic_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takepic();
			}
		});
    	
    	//报警按钮
    	alarm_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The alarm runs only after the user confirms; cancelling just closes the dialog.
				AlertDialog.Builder alarmDialog = new AlertDialog.Builder(AlarmActivity.this);
				alarmDialog.setTitle("提示");
				alarmDialog.setMessage("您确定要进行紧急报警?");
				//确定
				alarmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alarm();
					}
				});
				//取消
				alarmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		
					}
				});
				alarmDialog.create().show();
			}
		});
    }
    
    /**
     * 拍照
     */
    private void takepic(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its output straight to this file, so picName must still hold the same
		// name when onActivityResult reads it back.
		File baseFile = FileUtil.getPicBaseFile();
		picName = FileUtil.gePicName();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(baseFile,picName)));
		startActivityForResult(takePictureIntent, CAMERA_REQUEST);
    }
    
    /**
     * 拍照结束后的处理结果
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or another request code leaves the previous photo and picPath
		// untouched.
		if(requestCode==CAMERA_REQUEST&&resultCode==RESULT_OK){
				new Thread(new Runnable() {
					Bitmap bitmap = null;
					@Override
					public void run() {
						try {
							// Decoding and compressing run on a worker thread; only view updates
							// are posted to the UI thread.
							bitmap = FileUtil.createPic(FileUtil.getPicBaseFile().getAbsolutePath()+"/"+picName, screenWidth, screenHegiht);
	    					if(bitmap!=null){
	    						//bitmap旋转
	    						runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Matrix matrix = new Matrix();
										// A landscape bitmap is turned 90 degrees for display
										// only; the compressed file is written from the unrotated
										// bitmap.
										if(bitmap.getWidth() > bitmap.getHeight()){
											matrix.postRotate(90);  
										}
										picImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
									}
	    						});
	    						//保存图片
								File compressFile = new File(FileUtil.getCompressPicBaseFile(), picName);
								// If the save below throws, the catch clears picPath again so the
								// path of a failed save is not uploaded.
								picPath = compressFile.getAbsolutePath();
								FileUtil.saveCompressPic(bitmap, compressFile);
	    						}
						} catch (Exception e) {
							e.printStackTrace();
							// With an empty path, alarm() sends the report without a picture.
							picPath = "";
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AlarmActivity.this, "照片保存失败，请重新拍照", Toast.LENGTH_SHORT).show();
								}
							});
						} 
					}
				}).start();
 		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    
    /**
     * 进行报警
     */
    private void alarm(){
    	//手机号处理
    	final String phoneStr = phoneEditText.getText().toString();
    	// An empty phone number is allowed; only a non-empty one must pass IsUtils.isPhoneNumber.
    	if(phoneStr!=null&&!"".equals(phoneStr)&&(!IsUtils.isPhoneNumber(phoneStr))){
    		runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					Toast.makeText(AlarmActivity.this, "手机号码输入不正确！", Toast.LENGTH_SHORT).show();	
				}
			});
    	}else{
	    	//获取报警URL
	    	String ip = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "server.example");
			String port = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("port", "8090");
	    	basciURL = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/nemAlarmMobile6.do?";
	    	ftpURL = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/eefilePathMobile.do?";
	    	
			//报警操作，后台传输
			final int index = urlString.indexOf("ZYT");
			if(index != -1){
			progressDialog = new ProgressDialog(AlarmActivity.this);
			progressDialog.setMessage("正在报警...");
			progressDialog.show();
			new Thread(){
			public void run(){
				try {	
					// Takes the 24 characters that start 7 after the marker. With "ZYT" at index
					// 10, these are characters 17 through 40. A shorter URL throws here, and the
					// outer catch reports a failure.
					String codeID = urlString.subSequence(index+7, index+31).toString();
					//图片处理
					String secfileName = "";
					// picNum tells the server how many pictures were uploaded. It stays "0" unless
					// the FTP upload returns "1".
					String picNum = "0";
					if(AlarmActivity.this.picPath!=null&&!"".equals(AlarmActivity.this.picPath)){
						try{
						//提取上传的FTP地址及端口
						String ftpInfo = HttpUtil.queryFilePathMobile(ftpURL, CheckFormat.getCode(codeID));
						JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
						String fIp = jsonObject_ftp.getString("imageFtpIp");
						String fPort = jsonObject_ftp.getString("imageFtpIpPort");
						String fileName = jsonObject_ftp.getString("fileName");
						secfileName = jsonObject_ftp.getString("secfileName");
						String filePath = jsonObject_ftp.getString("filePath");
						// Backslash separators become forward slashes for the FTP path.
						filePath = filePath.replace("\\", "/");
						String uName = jsonObject_ftp.getString("uName");
						String pw = jsonObject_ftp.getString("pw");
						DESPlus des=new DESPlus("DES_KEY_PLACEHOLDER");
						uName = des.decrypt(uName);
						pw = des.decrypt(pw);
						List<String> localPathList = new ArrayList<String>();
						localPathList.add(picPath);
						String ftpRet = FtpUtil.ftpUploadList(fIp,fPort,uName,pw,filePath,localPathList,fileName);
						if("1".equals(ftpRet)) 
							picNum = "1";
						}catch(Exception e){
							e.printStackTrace();
						}
					}
														
					// secfileName is still empty when no FTP info was fetched.
					String result = HttpUtil.AlarmByCode(basciURL,codeID,secfileName,picNum,phoneStr);
					//解析返回信息
					if(result != null){
						// A missing "address" key throws, and the outer catch turns that into a
						// failure message.
						JSONObject jsonObject = new JSONObject(result);
						String address = jsonObject.getString("address");
						if(address != null){
							// The local record keeps the time, scanned URL, returned address and
							// photo path.
							AlarmRecord alarmRecord = new AlarmRecord();
							alarmRecord.time = getTime();
							alarmRecord.urlString = urlString;
							alarmRecord.address = address;
							alarmRecord.picPath = picPath;
							dbManager.insertAlarmRecord(alarmRecord);
							// Results reach the UI through handler: 1 for success, 0 for any
							// failure.
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						}else{
							Message message = handler.obtainMessage();
							message.what = 0;
							handler.sendMessage(message);
						}
					}else{
						Message message = handler.obtainMessage();
						message.what = 0;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
			}.start();
			}else{
				Toast.makeText(this, "电梯信息错误", Toast.LENGTH_SHORT).show();	
			}
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(AlarmActivity.this, "报警失败，请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(AlarmActivity.this, "报警成功", Toast.LENGTH_SHORT).show();
				// On success the screen closes; on failure it stays open so the user can try
				// again.
				finish();
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
    @SuppressLint("SimpleDateFormat")
	private String getTime(){
		// Timestamp to the minute in local time, stored with each record.
		SimpleDateFormat formatter  =   new SimpleDateFormat("yyyy-MM-dd HH:mm");      
        Date curDate =  new Date(System.currentTimeMillis());
        return formatter.format(curDate);
	}
}

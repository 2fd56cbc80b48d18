/*
 * Shows the maintenance record for a scanned code. onCreate wires the back and call buttons and
 * builds the query address from the saved ip and port. It then calls getListInfomation, which cuts
 * a 24-character code out of the intent's urlString and fetches JSON on a worker thread. The
 * worker stores the parsed values in fields and posts what=1 on success, or what=0 on a null reply
 * or any exception. The handler then dismisses the progress dialog and either fills the text views
 * or shows a failure toast.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.util.HttpUtil;
import com.sybenia.util.WifiUtil;

import org.json.JSONObject;

/**
 * 维保信息
 */
public class MaintainInfoActivity extends Activity {

	private TextView title;
	
	private Button back_bt;
	
	private Button evaluateButton;
	private Button telephone_1;
	private Button telephone_2;
	private TextView subTimeTextView;
	private TextView ywKindTextView;
	private TextView maintainUnitTextView;
	private TextView userNameTextView;
	private TextView telephonemobileTextView;
	private TextView maintainTelTextView;

	private String subTime = null;
	private String ywKind = null;
	private String maintainUnit = null;
	private String userName = null;
	private String telephonemobile = null;
	private String maintainTel = null;
	private String urlString = "";
	private String basciURL = "";
	/**
	 * Static, so the last code extracted by any instance stays readable from other classes; it is
	 * written on the worker thread.
	 */
	public static String codeID;
    
	private String title_tv = "";
   
	/**
	 * Indexed by the numeric ywKind string from the server, so "2" selects the third entry and "4"
	 * the last.
	 */
	private String[] ywkindArray = {"半月保", "季度保", "半年保", "年保","其它"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be non-null, because getListInfomation calls indexOf on it.
		urlString = getIntent().getStringExtra("urlString");
		title_tv = getIntent().getStringExtra("title");
		setContentView(R.layout.maintaininfo_activity);
		// 设置标题
		title = (TextView) findViewById(R.id.item_title_tv);
		title.setText(title_tv);
		
		back_bt = (Button) findViewById(R.id.maintain_back_bt);
		back_bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		evaluateButton = (Button)findViewById(R.id.evaluate);
		// The button is hidden here, so the VISIBLE check below is false and no evaluate listener
		// is attached.
		evaluateButton.setVisibility(View.GONE);
		telephone_1=(Button)findViewById(R.id.telephone_1);
		telephone_2=(Button)findViewById(R.id.telephone_2);
		telephone_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Read at click time, so the number is whatever the handler last set; before the
				// fetch finishes it is the view's initial text.
				String number = maintainTelTextView.getText().toString(); 
				if("".equals(number)){
					 Toast.makeText(MaintainInfoActivity.this, "电话为空，无法拨打", Toast.LENGTH_SHORT).show();						 
				}else{
					 // ACTION_CALL places the call without opening the dialer and needs the
					 // CALL_PHONE permission.
					 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					 startActivity(intent);			
				}

			}

		});
		
		telephone_2.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
		
				// Same as the first call button, but dials the mobile number view.
				String number = telephonemobileTextView.getText().toString(); 
				 if("".equals(number)){
					 Toast.makeText(MaintainInfoActivity.this, "电话为空，无法拨打", Toast.LENGTH_SHORT).show();						 
				 }else{
					 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					 startActivity(intent);			
				 }

			}

			});
		if (evaluateButton.getVisibility() == View.VISIBLE){
		
		    evaluateButton.setOnClickListener(new View.OnClickListener() {
		
				public void onClick(View view) {
					Intent intent= new Intent();
					intent.putExtra("codeId", codeID);
					intent.setClass(MaintainInfoActivity.this, EvaluateActivity.class);
					startActivity(intent);
				}
		       });
		}
		
		subTimeTextView=(TextView)findViewById(R.id.subTimeTextView);
		ywKindTextView=(TextView)findViewById(R.id.ywKindTextView);
		maintainUnitTextView=(TextView)findViewById(R.id.maintainUnitTextView);
		maintainTelTextView=(TextView)findViewById(R.id.maintainTelTextView);
		userNameTextView=(TextView)findViewById(R.id.userNameTextView);
		telephonemobileTextView=(TextView)findViewById(R.id.telephonemobileTextView);
		
		//初始化网络访问地址
		String ip = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "service.example");
		String port = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("port", "8090");
		// Built before getListInfomation runs, because the worker thread reads basciURL; the code
		// and MAC are passed to HttpUtil.getInfoByCode separately.
		basciURL = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/queryywmacEleInfoMobile.do?";
		
		
		getListInfomation();
	}

/**
 * 获取维保信息
 */
public void getListInfomation() {
	// Without "ZYT" in the address no request is made, and only an error toast is shown.
	final int index=urlString.indexOf("ZYT");
	
	if(index != -1){
		 
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取维保信息...");
		progressDialog.show();
			
		new Thread() {
			public void run() {
			    String result;
				try {			
					// Takes the 24 characters starting 7 past "ZYT": with "ZYT" at index 10,
					// characters 17 to 40. A shorter string throws here, and the catch turns that
					// into the failure message.
					codeID = urlString.subSequence(index + 7, index+31).toString();
					
					//若存在CDDT网络则获取该设备MAC，否则为""
					String mac="";//获取Mac地址
					WifiUtil wifi = new WifiUtil(MaintainInfoActivity.this);
					// The MAC is sent only when a network named CDDT is found; otherwise an empty
					// string is passed.
					if(wifi.IsExsitSSID("CDDT"))
					   mac= wifi.getMac();
					
					result = HttpUtil.getInfoByCode(basciURL,codeID,mac);
					if (result != null) {
						Log.e("result", result);
						JSONObject jsonObject = new JSONObject(result);
						// JSONObject.getString throws if a key is missing, so one absent field
						// sends the failure message instead of a partial display.
						subTime = jsonObject.getString("subTime");
						ywKind = jsonObject.getString("ywKind");
						maintainUnit = jsonObject.getString("maintenUnit");
						maintainTel = jsonObject.getString("mainteTelephone");
						userName = jsonObject.getString("userName");
						telephonemobile = jsonObject.getString("telephonemobile");
						
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 0;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}.start();
	} else {
		Toast.makeText(MaintainInfoActivity.this, "维保信息错误",
				Toast.LENGTH_SHORT).show();
	}
}
	
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage can update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(MaintainInfoActivity.this, "维保信息获取失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 1: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(ywKind!=null&&!"".equals(ywKind)){
				try {
					// new Integer parses the string as a decimal number. A non-number or a value
					// outside 0 to 4 throws, the exception is swallowed, and the kind view keeps
					// its old text while the other fields still fill.
					ywKindTextView.setText(ywkindArray[new Integer(ywKind)]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				subTimeTextView.setText(subTime);
			
				maintainUnitTextView.setText(maintainUnit);
				userNameTextView.setText(userName);
				telephonemobileTextView.setText(telephonemobile);
				maintainTelTextView.setText(maintainTel);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}

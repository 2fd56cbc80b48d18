/*
 * Shows the details of one lift, identified by an id taken from the "urlString" extra.
 * getListInfomation finds the "ZYT" marker, shows a progress dialog and starts a worker thread.
 * That thread may read a MAC through WifiUtil, requests JSON through HttpUtil, stores the parsed
 * values in fields and posts a `what` code. The handler, on the main thread, dismisses the dialog
 * and either copies those fields into the text views or shows a failure toast.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.util.HttpUtil;
import com.sybenia.util.WifiUtil;

import org.json.JSONObject;

public class LiftInfoActivity extends Activity {
	private Button back_bt;
	private TextView title;
	private TextView buildingNameTextView ;
	private TextView buildingTextView ;
	private TextView uniteTextView ;
	private TextView wgCompanyNameTextView ;
	private TextView fixAddrTextView ;
	private TextView inspectUnitTextView ;
	private TextView useNumberTextView ;
	private TextView inspectorTextView ;
	private TextView nextInspectDateTextView ;
	private Button evaluateButton;
	/**
	 * These are written by the worker thread before it posts code 1, and read by the handler in
	 * that case.
	 */
	private String buildingName = null;
	private String fixAddr = null;
	private String building = null;
	private String unite = null;			
	private String inspectUnit = null;
	private String useNumber = null;
	private String inspector = null;
	private String wgCompanyName = null;
	private String nextInspectDate = null;

	private String urlString = "";
	private String title_tv = "";
	private String basciURL = "";
	/**
	 * Static, so it holds the most recently extracted id across instances; the evaluate click
	 * passes it on as "codeId".
	 */
	public static String codeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intent must supply "urlString"; getListInfomation calls indexOf on it.
		urlString = intent.getStringExtra("urlString");
		title_tv = intent.getStringExtra("title");
		setContentView(R.layout.liftinfo_activity);

		title = (TextView) findViewById(R.id.item_title_tv);
		title.setText(title_tv);
		
		back_bt = (Button) findViewById(R.id.liftinfo_back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LiftInfoActivity.this.finish();
			}
		});


		evaluateButton = (Button) findViewById(R.id.evaluate);
		evaluateButton.setVisibility(View.GONE);
		if (evaluateButton.getVisibility() == View.VISIBLE) {
			evaluateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("codeId", codeID);
					intent.setClass(LiftInfoActivity.this,
							EvaluateActivity.class);
					startActivity(intent);
				}
			});
		}
		

		buildingNameTextView = (TextView) findViewById(R.id.buildingNameTextView);
		uniteTextView = (TextView) findViewById(R.id.uniteTextView);
		wgCompanyNameTextView = (TextView) findViewById(R.id.wgCompanyNameTextView);
		fixAddrTextView = (TextView) findViewById(R.id.fixAddrTextView);
		buildingTextView = (TextView) findViewById(R.id.buildingTextView);
		inspectUnitTextView = (TextView) findViewById(R.id.inspectUnitTextView);
		useNumberTextView = (TextView) findViewById(R.id.useNumberTextView);
		inspectorTextView = (TextView) findViewById(R.id.inspectorTextView);
		nextInspectDateTextView = (TextView) findViewById(R.id.nextInspectDateTextView);

		String ip = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "lift.example");
		String port = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("port", "8090");
		basciURL = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/querymacEleInfoMobile2.do?";
		// The request starts only after every view and basciURL have been set, because the handler
		// writes into those views.
		getListInfomation();
	}

	/**
	 * Codes: 0 means an empty or null reply, 1 means the fields are filled, 2 means the worker
	 * thread threw. Every case dismisses the dialog first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LiftInfoActivity.this, "电梯信息获取失败，维护中",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				buildingNameTextView.setText(buildingName);
				buildingTextView.setText(building);
				uniteTextView.setText(unite);		
				wgCompanyNameTextView.setText(wgCompanyName);
				fixAddrTextView.setText(fixAddr);
				inspectUnitTextView.setText(inspectUnit);
				useNumberTextView.setText(useNumber);
				inspectorTextView.setText(inspector);
				nextInspectDateTextView.setText(nextInspectDate);
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LiftInfoActivity.this, "电梯信息获取失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set only when the marker is found, which is why the handler checks it for null.
	 */
	private ProgressDialog progressDialog;
	
	public void getListInfomation() {
		// Without the "ZYT" marker, no dialog or request is made and only an error toast is shown.
		final int index = urlString.indexOf("ZYT");
		if (index != -1) {
			progressDialog = new ProgressDialog(LiftInfoActivity.this);
			progressDialog.setMessage("正在获取电梯信息...");
			progressDialog.show();
			new Thread() {
				public void run() {
					try {
						// The id is the 24 characters starting 7 past the marker. For example, if
						// the marker is at index 2, this takes characters 9 to 32. A shorter
						// string makes subSequence throw, which is reported as code 2.
						codeID = urlString.subSequence(index + 7, index + 31)
								.toString();
						String mac = "";
						WifiUtil wifi = new WifiUtil(LiftInfoActivity.this);
						// The MAC is sent only when WifiUtil reports a network with this SSID;
						// otherwise an empty string is sent.
						if (wifi.IsExsitSSID("CDDT")) {
							mac = wifi.getMac();
						}
						String str = HttpUtil.getInfoByCode(basciURL,
								codeID, mac);
						// A null or empty reply posts code 0 and no fields change.
						if (str == null || "".equals(str)) {
							Message message = handler.obtainMessage();
							message.what = 0;
							handler.sendMessage(message);
						} else {
							// All nine keys must be present; some differ from the field names
							// ("fix_Addr", "unit", "inspectionUnit"). A missing key throws, is
							// reported as code 2, and nothing is displayed.
							JSONObject jsonObject = new JSONObject(str);
							buildingName = jsonObject.getString("buildingName");
							fixAddr = jsonObject.getString("fix_Addr");
							building = jsonObject.getString("building");							
							unite = jsonObject.getString("unit");						
							wgCompanyName  = jsonObject.getString("wgCompanyName");
							inspectUnit = jsonObject.getString("inspectionUnit");
							useNumber = jsonObject.getString("useNumber");
							inspector = jsonObject.getString("inspector");
							nextInspectDate = jsonObject.getString("nextInspectDate");
							// The message is sent only after every field has been assigned, so the
							// handler reads a complete set of values.
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
				};
			}.start();
		} else {
			Toast.makeText(LiftInfoActivity.this, "电梯信息错误", Toast.LENGTH_SHORT)
					.show();
		}
	}
}

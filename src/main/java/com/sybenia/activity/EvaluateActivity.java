/*
 * Shows a rating form for the item whose id arrives as the "codeId" extra, and lists earlier
 * ratings for it. Both the submit and the history request run on a new worker thread that calls
 * HttpUtil. Each thread posts a `what` code to `handler`, which runs on the main thread, shows a
 * toast and fills the history view. After a successful submit, the handler disables the submit
 * button and starts a history download itself. The `show_msg` flag stops that automatic reload
 * from showing its own success toast.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.util.HttpUtil;
import com.sybenia.util.IsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateActivity extends Activity {
	private RadioGroup rankGroup;
	private RadioButton goodRadioButton;
	private RadioButton normalRadioButton;
	private RadioButton badRadioButton;
	private EditText phoneEditText;
	private EditText messageEditText;
	private Button sumbitButton;
	private Button backButton;
	private Button historyButton;
	private TextView histotyMessages;
	/**
	 * Both URLs are built in onCreate from the stored host and port and stay empty until then.
	 */
	private String uploadUrl = "";
	private String downloadUrl = "";

	/**
	 * Holds "0", "1" or "2" for the good, normal and bad buttons; it is sent to the server
	 * unchanged.
	 */
	private String rankLevel;
	private String messages;
	private String codeId;
	/**
	 * When false, the next successful history load (what 2) shows no toast and sets this back to
	 * true, so only the reload right after a submit is silent.
	 */
	private boolean show_msg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_activity);

		// Reads the same "SYBENIA" preference keys that HostSettingActivity writes; the defaults
		// apply only when nothing has been saved.
		String ip = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("ip", "lift.example");
		String port = getSharedPreferences("SYBENIA", MODE_PRIVATE).getString("port", "8090");
		uploadUrl =  "http://" + ip + ":" + port + "/twoCodemobileweb/sjba/remarkAddMobile2.do?";
		downloadUrl = "http://" + ip + ":" + port + "/twoCodemobileweb/sjba/remarkListMobile.do?";
		historyButton = (Button) this.findViewById(R.id.history);
		sumbitButton = (Button) this.findViewById(R.id.submit);
		backButton = (Button) this.findViewById(R.id.back);
		rankGroup = (RadioGroup) this.findViewById(R.id.rank_radiogroup);
		goodRadioButton = (RadioButton) this.findViewById(R.id.rank_good);
		normalRadioButton = (RadioButton) this.findViewById(R.id.rank_normal);
		badRadioButton = (RadioButton) this.findViewById(R.id.rank_bad);
		phoneEditText = (EditText) this
				.findViewById(R.id.phone_number_edit);
		messageEditText = (EditText) this.findViewById(R.id.message);
		histotyMessages = (TextView) findViewById(R.id.historymessages);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a "codeId" string; that value is sent with
		// every upload and history request.
		codeId = bundle.getString("codeId");
		backButton.setOnClickListener(this.listener);
		sumbitButton.setOnClickListener(this.listener);
		historyButton.setOnClickListener(this.listener);
		// The change listener is only attached in onResume, so this first check does not update
		// rankLevel; the next line sets the matching "0" by hand.
		rankGroup.check(R.id.rank_good);
		rankLevel = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume; the new listener replaces the previous one, and ids outside the
		// three buttons leave rankLevel unchanged.
		rankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rank_good) {
					rankLevel = "0";
				} else if (checkedId == R.id.rank_normal) {
					rankLevel = "1";
				} else if (checkedId == R.id.rank_bad) {
					rankLevel = "2";
				}
			}
		});
	}

	/**
	 * One listener serves all three buttons and picks the action by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				EvaluateActivity.this.finish();
				break;
			case R.id.submit:
				uploadMessages();
				break;
			case R.id.history:
				downloadMessages();
				break;
			}
		}
	};

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there. Codes: 0 means the submit was refused, 1 means it was accepted, 2 means the history
	 * text is in obj, 3 means there is no history, 4 means a request threw.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(EvaluateActivity.this, "评价失败,请稍后再评价",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(EvaluateActivity.this, "评价成功",
						Toast.LENGTH_SHORT).show();
				// Disabling submit allows only one accepted rating per screen instance.
				sumbitButton.setEnabled(false);
				show_msg = false;
				// Reloads the list so the new rating appears; show_msg was cleared just before so
				// this load stays quiet.
				downloadMessages();
				break;
			case 2:
				histotyMessages.setText((String) msg.obj);
				// A toast appears only for loads started with the history button.
				if (show_msg)
					Toast.makeText(EvaluateActivity.this,
							"获取成功",
							Toast.LENGTH_SHORT).show();
				else{
					show_msg = true;
				}
				break;
			case 3:
				Toast.makeText(EvaluateActivity.this, "获取失败，该设备可能还没有评价信息，快来第一个评价吧",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(EvaluateActivity.this, "网络访问异常，请检查网络连接设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void uploadMessages() {
		new Thread() {
			public void run() {
				String result;
				try {
					String phoneStr = phoneEditText
							.getText().toString();
					// The phone number is optional: an empty field passes, but non-empty text must
					// satisfy IsUtils.isPhoneNumber. Otherwise a toast is shown through
					// runOnUiThread, because this code runs on the worker thread, and nothing is
					// sent.
					if(phoneStr !=null && !"".equals(phoneStr) && !IsUtils.isPhoneNumber(phoneStr)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(EvaluateActivity.this, "手机号码输入不正确！", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						messages = messageEditText.getText()
								.toString();
						result = HttpUtil.setInfoByMessages(uploadUrl,
								codeId, rankLevel, messages, phoneStr);
						// Only the exact reply "1" counts as success; any other reply, null
						// included, posts code 0.
						if ("1".equals(result)) {
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 0;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage();
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	public void downloadMessages() {
		new Thread() {
			public void run() {
				String str;
				String allMessages = "";
				try {
					Log.e("remarkInfo","111");
					str = HttpUtil.getReMarkByCode(
							downloadUrl, codeId);
					// An empty reply body is treated like a list with no entries and posts code 3.
					if (!"".equals(str)) {
						Log.e("remarkInfo","222" + str);
						JSONArray jsonArray = new JSONArray(str);
						Log.e("remarkInfo","长度："+jsonArray.length());
						Log.e("remarkInfo","数组："+jsonArray.toString());
						// Every element must have remarkLevel, remarkInfo and remarkDate strings.
						// If one is missing, getString throws and the whole load ends as code 4.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String remarkLevel = jsonObject.getString("remarkLevel");
							String remarkInfo = jsonObject.getString("remarkInfo");
							String remarkDate = jsonObject.getString("remarkDate");
							// "0" and "1" get their own labels, and every other value gets the
							// third label. For example, both "2" and "7" show as the third label.
							if (remarkLevel.equals("0"))
								remarkLevel = "满　意";
							else if (remarkLevel.equals("1"))
								remarkLevel = "一　般";
							else
								remarkLevel = "不满意";
							// Each entry becomes one line: level, date and text, separated by
							// full-width spaces and ending in a newline.
							allMessages += remarkLevel + "　" + remarkDate + "　" + remarkInfo + "\n";
						}
						
						// An empty JSON array leaves allMessages empty, so it is reported as code
						// 3, the same as an empty reply.
						if (allMessages == null || "".equals(allMessages)) {
							Message message = handler.obtainMessage();
							message.what = 3;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 2;
							message.obj = allMessages;
							handler.sendMessage(message);
						}
					} else {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage();
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}

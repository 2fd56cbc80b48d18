/*
 * Lets the user view and change the server host and port kept in the "SYBENIA" preferences, which
 * the other screens use to build their request URLs. On first open it writes default values, so
 * the stored pair and the other screens' fallbacks agree. Save accepts any non-empty trimmed text.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybenia.R;

public class HostSettingActivity extends Activity {
	private EditText ip_editText,port_editText;
	private Button back_bt,submit_bt;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.host_setting_activity);
		
		ip_editText = (EditText)findViewById(R.id.ip_edittext);
		port_editText = (EditText)findViewById(R.id.port_edittext);
		back_bt = (Button)findViewById(R.id.hostsetting_back_bt);
		submit_bt = (Button)findViewById(R.id.hostsetting_submit_bt);
		
		sp = getSharedPreferences("SYBENIA", MODE_PRIVATE); 
		// A null default is used here to detect that a value was never stored.
		String ip = sp.getString("ip", null);
		String port = sp.getString("port", null);
		
		// If either key is missing, both are reset to the defaults and committed together.
		if(ip == null || port == null){
			ip = "lift.example";
			port = "8090";
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ip", ip);
			editor.putString("port", port);				
			editor.commit();
		}
		
		ip_editText.setText(ip);
		port_editText.setText(port);
		
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HostSettingActivity.this.finish();
			}
		});
		submit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ip,port;
				ip = ip_editText.getText().toString().trim();
				port = port_editText.getText().toString().trim();
				// The only check is that both fields are non-empty; the port is stored as text
				// without any numeric check.
				if(ip.equals("") || port.equals("")){					
					Toast.makeText(HostSettingActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();					
				}else{
					  SharedPreferences.Editor editor = sp.edit();							  
					  editor.putString("ip", ip);
					  editor.putString("port", port);				
					  // commit writes the values before the toast; the screen stays open after
					  // saving.
					  editor.commit();
				      Toast.makeText(HostSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		
	}
}

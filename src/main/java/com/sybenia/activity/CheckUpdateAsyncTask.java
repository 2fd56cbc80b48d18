/*
 * Asks a server whether a newer build of the running app exists and offers to download it.
 * onPreExecute builds the query URL from the host. doInBackground decides whether to query: always
 * for a manual check, otherwise by date rules kept in shared preferences. getApkInfo loads the
 * server's version code, text and download URL into fields. onPostExecute turns the result string
 * into a dialog, or into a toast for manual checks only; accepting the dialog starts
 * UpdateAsyncTask with the download URL.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.sybenia.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CheckUpdateAsyncTask extends AsyncTask<Integer ,Integer ,String>{
    private Context mContext;
    /**
     * Set by getUpateApkInfo. updateurl stays null when that request or its parsing fails.
     */
    private int updatecode;
    private String apkname;
    private String checkUrl;
    private String updateurl;
    private String version;
    private String updatetext;
    private String ip;
    private String port;
    
    /**
     * Days an automatic check waits after the stored update date when the device is not on Wi-Fi.
     */
    private static final int MinUpdateDay= 10;
    private static final String SETTING_UPDATE_APK_INFO = "setting_updateapkinfo";
	private static final String CHECK_DATE = "checkdate";
	private static final String UPDATE_DATE = "updatedate";
    
    private @SuppressLint("SimpleDateFormat") SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * True for a check the user started. It skips the date rules and shows a toast for every
     * outcome.
     */
    private boolean manu_update;
    
    private AlertDialog noticeDialog;
    
    public CheckUpdateAsyncTask(Context context,String ip,String version){
    	this.mContext = context;
    	this.apkname = context.getPackageName();
    	this.updatecode = 0;
    	this.ip = ip;
    	this.manu_update = false;
    	this.version = version;
    	this.updatetext = "";
    }
    
    /**
     * Same as the other constructor, but lets the caller mark the check as manual.
     */
    public CheckUpdateAsyncTask(Context context,String ip,String version,boolean isManuUpdate){
    	this.mContext = context;
    	this.apkname = context.getPackageName();
    	this.updatecode = 0;
    	this.ip = ip;
    	this.manu_update = isManuUpdate;
    	this.version = version;
    	this.updatetext = "";
    }
    
    @Override
    protected String doInBackground(Integer... params) {
    	// Possible results are "success", "no_update", "error", "fail" for no network, and an
    	// empty string when the date rules skip the check. An empty string reaches the last branch
    	// of onPostExecute, which is silent for automatic checks.
    	String result = "";
    	if(isNetworkAvailable()){
    		if(manu_update){
    			result = getApkInfo();
    		}
    		else{
    			if(checkTodayUpdate()){
    				result = getApkInfo();
    			}
    			else{
    				Log.i("---------检查应用更新-------------"," 根据日期判断不需要更新软件");
    			}
    		}
    	}
    	else{
    		Log.i("---------检查应用更新-------------","无法连接网络");
    		result = "fail";
    	}
    	return result;
    }

    @Override
    protected void onCancelled() {
    	
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
    	if("success".equals(result)){
    		showNoticeDialog();
    	}
    	else if("no_update".equals(result)){
    		if(manu_update)
    			Toast.makeText(mContext, "已经是最新版本!", Toast.LENGTH_SHORT).show();
    	}
    	else if("fail".equals(result)){
    		if(manu_update)
    			Toast.makeText(mContext, "无法连接网络!", Toast.LENGTH_SHORT).show();
    	}
    	else{
    		if(manu_update)
    			Toast.makeText(mContext, "检查更新失败!", Toast.LENGTH_SHORT).show();
    	}

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
		// The two listed hosts are served on port 8090, and every other host on 8081.
		if("server.example".equals(ip)||"203.0.113.10".equals(ip)){
			port = "8090";
		}else{
			port = "8081";
		}
    	checkUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/cvsInfoMobile.do?";
    }
    
    //获取软件版本更信息
    private String getApkInfo(){
    	//获取下载地址及版本编号
    	getUpateApkInfo();
    	// The check date is stored only when the server returned a positive version code, so after
    	// a failed query the next automatic check still runs today.
    	if(updatecode>0)
    	alreayCheckTodayUpdate();//读取了一次今天的更新就保存这个标志
    	//检查本地软件的版本
    	String result;
    	// A null updateurl means the server query failed, which is reported as "error".
    	if(updateurl == null){
    		result = "error";
    	}
    	else if(checkApkVersion(updatecode)){
    		result = "success";
    	}
    	else{
    		Log.i("---------检查应用更新-------------","从服务器获取下载数据失败或者该版本code不需要升级");
    		result = "no_update";
    	}
    	return result;
    }
    
    private void showNoticeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新").setMessage(updatetext);
        //更新
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //下载最新的版本程序
                UpdateAsyncTask checknewapk = new UpdateAsyncTask(mContext,ip,apkname,version,updateurl);
                checknewapk.execute();
            }
        });
        //稍后更新
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
             }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    private void getUpateApkInfo(){
    	try{
	    	// The version is sent without its first four characters. A shorter version string
	    	// throws here and is caught, which leaves the fields unset.
	    	String result = HttpUtil.queryApkCode(checkUrl, apkname, version.substring(4));
	    	JSONObject jsonObject = new JSONObject(result);
	    	updatecode = Integer.parseInt(jsonObject.getString("versionCode"));
	    	updatetext = jsonObject.getString("versionContext");
	    	updateurl = jsonObject.getString("versionURL");	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    //1：根据日期判断是否要检查更新版本
    private boolean checkTodayUpdate(){
    	// The default is to check. On Wi-Fi, or before any check date is stored, the check always
    	// runs.
    	boolean isupdate = true;
    	SharedPreferences sharedPreference = mContext.getSharedPreferences(SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
    	String checkdate = sharedPreference.getString(CHECK_DATE, "");
    	String updatedate = sharedPreference.getString(UPDATE_DATE, "");
    	
    	WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	// Off Wi-Fi, the check is skipped if the stored update date is less than 10 days old; for
    	// example, 5 days ago gives 5 < 10. Otherwise it is skipped if a check was already
    	// recorded today. A date that cannot be parsed also skips the check.
    	if(wifimanager.getWifiState()!=WifiManager.WIFI_STATE_ENABLED && !"".equals(checkdate)){//非wifi状态下，10天检查一次
    		try{
	    		//时间间隔以毫秒计，换算为天数
	    		if(!"".equals(updatedate)
	    				&& (new Date().getTime()-sdf.parse(updatedate).getTime())/1000/3600/24 < MinUpdateDay){
	    			isupdate = false;
	    		}
	    		else if(!"".equals(checkdate) && checkdate.equalsIgnoreCase(sdf.format(new Date()))){//检查更新的记录日期为今天，则不需要检查更新
    				isupdate = false;
    			}
    			
    		}catch(Exception e){
    			e.printStackTrace();
    			isupdate = false;
    		}
    	}
    	
    	return isupdate;
    }
    
    //2：检查Apk版本是否需要升级
    private boolean checkApkVersion(int updatecode){
    	boolean isupdate = false;
    	int verCode = -1;   
	    try {   
	        verCode = mContext.getPackageManager().getPackageInfo(apkname, 0).versionCode;   
	    } catch (PackageManager.NameNotFoundException e) { 
	        e.printStackTrace();
	    } 
    	// If the app's own package info cannot be read, no update is offered.
    	if(verCode!=-1){
        	if(updatecode > verCode){//服务器版本号大于当前版本号，则需要升级
        		isupdate = true;
        	}
    	}
    	return isupdate;
    }
    
    //3：记录已检查过更新记录
    private void alreayCheckTodayUpdate(){
    	String date = sdf.format(new Date());    
    	SharedPreferences sharedPreference = mContext.getSharedPreferences(SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
    	// commit writes synchronously, which is acceptable here because this runs from
    	// doInBackground.
    	sharedPreference.edit().putString(CHECK_DATE, date).commit();//记录检查更新的日期
    }
    
    //检查网络是否可用
    private boolean isNetworkAvailable() {  
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
        // The network counts as usable only if there is an active network that is both available
        // and connected.
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {  
            return true;  
        }  
        return false;  
    }  
}

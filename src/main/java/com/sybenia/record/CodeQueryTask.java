/*
 * Looks up a 6-digit lift code on the server off the UI thread. Back on the UI thread, it shows a
 * toast for a failed or empty answer, or passes the answer to the registered QueryCallBack.
 */
package com.sybenia.record;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sybenia.util.HttpUtil;

/**
 * 向服务器查询6位编号的电梯，存在时回调QueryCallBack
 */
public class CodeQueryTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private String basciURL;
	private String code;
	private QueryCallBack queryCallBack;

	public CodeQueryTask(Context context, String ip, String port, String code) {
		this.context = context;
		this.code = code;
		// Ends in "?" because HttpUtil appends its name=value pairs directly to this base.
		basciURL = "http://" + ip + ":" + port + "/twoCodemobileweb/sjba/querymacEleInfoMobile2.do?";
	}

	public void setQueryCallBack(QueryCallBack queryCallBack) {
		this.queryCallBack = queryCallBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// 编号ID：6位编号后补18个0，与OperationActivity一致
			return HttpUtil.getInfoByCode(basciURL, code + "000000000000000000", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// null means the request threw; HttpUtil trims the body, so a blank answer counts as a
		// missing lift; a found lift is dropped silently when no callback was set before this
		// runs.
		if (result == null) {
			Toast.makeText(context, "网络访问异常，请检查网络连接设置", Toast.LENGTH_SHORT).show();
		} else if ("".equals(result)) {
			Toast.makeText(context, "该编号的电梯不存在", Toast.LENGTH_SHORT).show();
		} else if (queryCallBack != null) {
			queryCallBack.query(result);
		}
	}
}

/*
 * Every public method forwards to get with name/value pairs. get builds a GET URL, requires HTTP
 * 200 and returns the body as trimmed UTF-8 text. Any failure surfaces as an IOException, which
 * CodeQueryTask turns into a null result.
 */
package com.sybenia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器请求：参数附加在以"?"结尾的URL后，返回应答内容
 */
public class HttpUtil {
	/**
	 * Applied to both connecting and reading, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/** 电梯信息、维保信息 */
	public static String getInfoByCode(String url, String codeID, String mac) throws IOException {
		return get(url, "codeID", codeID, "mac", mac);
	}

	/** 紧急报警 */
	public static String AlarmByCode(String url, String codeID, String secfileName, String picNum, String phone) throws IOException {
		return get(url, "codeID", codeID, "secfileName", secfileName, "picNum", picNum, "phone", phone);
	}

	/** 图片上传的FTP地址 */
	public static String queryFilePathMobile(String url, String code) throws IOException {
		return get(url, "code", code);
	}

	/** 最新版本信息 */
	public static String queryApkCode(String url, String apkName, String version) throws IOException {
		return get(url, "apkName", apkName, "version", version);
	}

	/** 提交评价 */
	public static String setInfoByMessages(String url, String codeId, String remarkLevel, String remarkInfo, String phone) throws IOException {
		return get(url, "codeId", codeId, "remarkLevel", remarkLevel, "remarkInfo", remarkInfo, "phone", phone);
	}

	/** 评价列表 */
	public static String getReMarkByCode(String url, String codeId) throws IOException {
		return get(url, "codeId", codeId);
	}

	private static String get(String url, String... params) throws IOException {
		StringBuilder query = new StringBuilder(url);
		// params alternates name and value, so it must have even length. Values are URL-encoded
		// and names are not: ("code", "a b") on a base ending "x.do?" gives "x.do?code=a+b". A
		// null value throws.
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0)
				query.append('&');
			query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Any non-200 status becomes an IOException carrying the code, so callers see it the
			// same way as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			// Trimming lets a whitespace-only answer compare equal to the empty string, which
			// CodeQueryTask treats as not found.
			return out.toString("UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}
}

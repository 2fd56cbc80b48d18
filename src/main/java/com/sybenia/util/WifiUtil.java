/*
 * Wraps the system WifiManager, taken through the application context, to check the latest scan
 * results for an SSID and to read the connection's MAC address.
 */
package com.sybenia.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {
	private WifiManager wifiManager;

	public WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 扫描到的无线网络中是否有该SSID */
	public boolean IsExsitSSID(String ssid) {
		// The scan list can be null, which counts as no match; SSIDs are compared by exact
		// equality.
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (ssid.equals(result.SSID))
					return true;
			}
		}
		return false;
	}

	/** 本机MAC地址 */
	public String getMac() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}

/*
 * Each getter reads one system service. A null value or any exception, such as a missing
 * permission or an absent service, becomes an empty string, so callers can use the results without
 * checks.
 */
package com.adsmogo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 从手机的系统服务取用户信息；手机没有或不给时返回空字符串。
 */
public class GetUserInfo {
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return notNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIDByMAC(Context context) {
		try {
			// Uses the application context to get the WiFi service.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return notNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getProvidersName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return notNull(tm.getSimOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network this returns an empty string rather than a type name.
			return info == null ? "" : notNull(info.getTypeName());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The null-to-empty mapping shared by every getter.
	 */
	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}

/*
 * Blocking HTTP GET that reads the whole response body as UTF-8 text. It returns null on any
 * exception or on a status other than 200.
 */
package com.adsmogo.controller;

import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdsMogoNetWorkHelper {
	/**
	 * In milliseconds: 30 s to connect and 30 s for each read, so callers must keep it off the UI
	 * thread.
	 */
	private static final int TIMEOUT_TIME = 30000;

	/**
	 * GET 请求的内容；出错或不是 200 时返回 null。
	 */
	public String getContentByGetType(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_TIME);
			conn.setReadTimeout(TIMEOUT_TIME);
			// Any status other than 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.w(AdsMogoUtil.ADMOGO, "getContentByGetType err:" + e);
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

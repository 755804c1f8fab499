/*
 * Per-layout configuration holder. The app id, the fixed banner type and the device country make
 * up the key for the static ramConfig cache, which is a ConcurrentHashMap because start writes it
 * on a background thread.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdsMogoConfigCenter {
	// 横幅广告
	static final int BANNER = 1;
	// 内存里的配置，键为 appId + adType + countryCode
	public static Map<String, AdsMogoConfigData> ramConfig = new ConcurrentHashMap<String, AdsMogoConfigData>();

	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();
	private String appid;

	public AdsMogoConfigCenter(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return BANNER;
	}

	public String getCountryCode() {
		// Read on each call, so changing the default locale, e.g. from US to CN, changes the cache
		// key.
		return Locale.getDefault().getCountry();
	}
}

/*
 * Static parts of the configuration server address. urlConfig is a String.format pattern whose %d
 * slots need integers.
 */
package com.adsmogo.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 配置服务器地址："https://cfg." + 二级域名 + 三级域名 + urlConfig。
 */
public class AdsMogoRequestDomain {
	// appid, 版本, 广告类型, 国家代码
	public static final String urlConfig = "/GetInfo?appid=%s&ver=%d&type=%d&country=%s";

	/**
	 * getThirdDomains returns this list itself, so a caller that changes it changes it for every
	 * later caller.
	 */
	private static final ArrayList<String> thirdDomains = new ArrayList<String>(
			Arrays.asList(".cn.example", ".us.example"));

	public static String getSecondDomain() {
		return "adsmogo";
	}

	public static ArrayList<String> getThirdDomains() {
		return thirdDomains;
	}
}

/*
 * Holds the log tag shared by every Log call in the adsmogo classes.
 */
package com.adsmogo.util;

public class AdsMogoUtil {
	// 日志标签
	public static final String ADMOGO = "AdsMOGO SDK";
}

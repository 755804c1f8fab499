/*
 * Two slots guarded by the object's lock. postConfigData only stages data, and the data becomes
 * current only when someone calls getFreshConfigData(true).
 */
package com.adsmogo.controller.adsmogoconfigsource;

/**
 * 当前使用的配置，和新取到、还没用上的配置。
 */
public class AdsMogoConfigDataList {
	private AdsMogoConfigData curConfigData;
	private AdsMogoConfigData freshConfigData;

	public synchronized void postConfigData(AdsMogoConfigData data) {
		freshConfigData = data;
	}

	/**
	 * isRefresh 为 true 时，有新配置就换成新配置；返回当前配置。
	 */
	public synchronized AdsMogoConfigData getFreshConfigData(boolean isRefresh) {
		// With isRefresh false, or with nothing staged, the current data stays. It is null until
		// the first refresh.
		if (isRefresh && freshConfigData != null) {
			curConfigData = freshConfigData;
			freshConfigData = null;
		}
		return curConfigData;
	}

	public synchronized AdsMogoConfigData getCurConfigData() {
		return curConfigData;
	}
}

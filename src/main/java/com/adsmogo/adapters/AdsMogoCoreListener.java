/*
 * Callbacks an adapter uses to report a loaded ad view, with or without an explicit pixel size, or
 * a failure.
 */
package com.adsmogo.adapters;

import android.view.ViewGroup;

/**
 * 适配器把请求结果报告给广告条。
 */
public interface AdsMogoCoreListener {
	void requestAdSuccess(ViewGroup adView, int type);

	void requestAdSuccess(ViewGroup adView, int type, int width, int height);

	void requestAdFail(ViewGroup adView);
}

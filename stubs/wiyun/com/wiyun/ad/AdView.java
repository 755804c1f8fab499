package com.wiyun.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the WiYun ad SDK's AdView, which can't be had here: a plain box in the colours it
 * is given, with a line of text, and only the members WiyunAdapter calls. requestAd reports to the
 * listener on the UI thread: loaded when a resource id was set, failed otherwise.
 */
public class AdView extends FrameLayout {
	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onAppDownloadFailed();

		void onAppDownloaded();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}

	private String resId;
	private AdListener listener;
	private final TextView text;

	public AdView(Context context) {
		super(context);
		text = new TextView(context);
		text.setText("WiYun");
		addView(text);
	}

	public void setResId(String resId) {
		if (resId == null || resId.length() == 0) {
			throw new IllegalArgumentException("WiYun resource id is empty");
		}
		this.resId = resId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		text.setText(testMode ? "WiYun test ad" : "WiYun");
	}

	// the stand-in has one kind of test ad
	public void setTestAdType(int type) {
	}

	// the stand-in loads once and never refreshes by itself
	public void setRefreshInterval(int seconds) {
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (resId != null) {
					listener.onAdLoaded();
				} else {
					listener.onAdLoadFailed();
				}
			}
		});
	}
}

/*
 * Wraps a third-party AdView as one ad source in the mediation layout. handle() builds the view
 * from the layout's activity and configures it with the ration key, the test flag and the config's
 * foreground and background colours. It then centres the view in the layout and requests an ad.
 * The view's listener callbacks report the outcome once through sendResult to adsMogoCoreListener.
 * After finish() has nulled that listener, later callbacks report nothing.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.wiyun.ad.AdView;

public class WiyunAdapter extends AdsMogoAdapter
		implements
			AdView.AdListener {
	private AdView adView;
	private Activity activity;

	public WiyunAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		if (layout != null) {
			activity = layout.activityReference.get();
			if (activity != null) {
				adView = new AdView(activity);
				// A key rejected by setResId ends the request at once: failure is reported and the
				// view is never added to the layout or asked for an ad.
				try {
					adView.setResId(getRation().key);
				} catch (IllegalArgumentException e) {
					sendResult(false, adView);
					return;
				}
				adView.setListener(this);
				adView.setTestMode(getRation().testmodel);
				adView.setTestAdType(2);
				adView.setRefreshInterval(0);
				Extra extra = layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
				int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
				int textColor = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
				adView.setBackgroundColor(bgColor);
				adView.setTextColor(textColor);
				RelativeLayout.LayoutParams adsMogoLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adsMogoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				layout.addView(adView, adsMogoLayoutParams);
				adView.requestAd();
			}
		}
	}

	public void onAdClicked() {
	}

	public void onAdLoadFailed() {
		Log.d(AdsMogoUtil.ADMOGO, "WiYun failure");
		// The listener is detached before reporting, so the view sends no further callbacks to
		// this adapter after the first result.
		adView.setListener(null);
		// Uses the activity stored by handle(), so these callbacks depend on handle() having run
		// first.
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	public void onAdLoaded() {
		Log.d(AdsMogoUtil.ADMOGO, "Wiyun success");
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	public void onAppDownloadFailed() {
	}

	public void onAppDownloaded() {
	}

	public void onExitButtonClicked() {
		Log.d(AdsMogoUtil.ADMOGO, "WiYun onExitButtonClicked");
	}

	public void onMiniSiteClosed() {
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "Wiyun Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	private void sendResult(boolean isSucceed, ViewGroup viewGroup) {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		if (layout != null) {
			Activity activity = layout.activityReference.get();
			if (activity != null) {
				// Results are dropped while the activity is finishing or after finish() has
				// cleared adsMogoCoreListener.
				if (!activity.isFinishing() && adsMogoCoreListener != null) {
					if (!isSucceed) {
						adsMogoCoreListener.requestAdFail(viewGroup);
					} else {
						adsMogoCoreListener.requestAdSuccess(viewGroup, 56);
					}
				}
			}
		}
	}
}

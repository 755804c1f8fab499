/*
 * Banner view that runs ad selection. When autoStart is set, the constructor runs start on a
 * one-thread scheduler. start loads a configuration and builds a RationManager, and request posts
 * each chosen ration to the handler's thread, where an adapter for that type is created and
 * handled. The adapter answers through the AdsMogoCoreListener methods. Success adds its view
 * centred in this layout. Failure removes the view, finishes the adapter and asks for
 * getNextRation(false). The scheduler also acts as a stop flag: once clearThread shuts it down,
 * request runnables that are still queued return without creating an adapter.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCoreListener;
import com.adsmogo.adapters.SanKaiAPIAdapter;
import com.adsmogo.adapters.WiyunAdapter;
import com.adsmogo.controller.RationManager;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSourceOfflineFile;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 广告条：在后台取配置，按 RationManager 选出的顺序交给各家适配器，成功就显示，失败就换下一家。
 */
public class AdsMogoLayout extends RelativeLayout implements AdsMogoCoreListener {
	public WeakReference<Activity> activityReference;
	public AdsMogoConfigCenter configCenter;
	/**
	 * start runs on this single thread so the network call stays off the handler's thread. request
	 * checks whether it has been shut down.
	 */
	public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Bound to the looper of the thread that builds the layout. Every view change and adapter call
	 * is posted through it.
	 */
	private Handler handler = new Handler();
	private RationManager rationManager;
	private AdsMogoAdapter adapter;

	public AdsMogoLayout(Activity activity, String appId, boolean autoStart) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		configCenter = new AdsMogoConfigCenter(appId);
		if (autoStart) {
			scheduler.execute(new Runnable() {
				public void run() {
					start();
				}
			});
		}
	}

	// 配置：先内存，再配置服务器，最后是 assets 里的离线配置
	private void start() {
		// The parts are joined without separators, e.g. app id "app", type 1 and country "US" give
		// "app1US".
		String key = configCenter.getAppid() + configCenter.getAdType() + configCenter.getCountryCode();
		AdsMogoConfigData data = AdsMogoConfigCenter.ramConfig.get(key);
		if (data == null) {
			// Formatted in the default time zone and handed to the config service call.
			String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			data = new AdsMogoConfigCallService(this, timestamp).getConfigData();
			if (data != null) {
				// Only a server answer is cached, so a later start with the same key skips the
				// network until clear is called.
				AdsMogoConfigCenter.ramConfig.put(key, data);
			}
		}
		if (data != null) {
			// The data is posted as fresh before RationManager is built from configCenter, so the
			// manager sees it.
			configCenter.adsMogoConfigDataList.postConfigData(data);
		} else {
			// Used when neither the cache nor the server gave data. AdsMogoConfigSource says
			// refreshConfig hands what it reads to configCenter.
			new AdsMogoConfigSourceOfflineFile(this).refreshConfig();
		}
		rationManager = new RationManager(configCenter);
		if (rationManager.isHaveValidRations()) {
			// true is passed for the first pick. requestAdFail later passes false for each
			// failure.
			request(rationManager.getNextRation(true));
		} else {
			Log.i(AdsMogoUtil.ADMOGO, "no ration");
		}
	}

	// 在界面线程上交给这家广告的适配器
	private void request(final Ration ration) {
		// null means the manager has nothing left, which ends the chain of fallbacks.
		if (ration == null) {
			Log.i(AdsMogoUtil.ADMOGO, "no more ration");
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				// After clearThread the layout is stopping, so no new adapter is created.
				if (scheduler.isShutdown()) {
					return;
				}
				Log.i(AdsMogoUtil.ADMOGO, "request ration type:" + ration.type);
				// Only types 56 and 58 have adapters. Any other type counts as an immediate
				// failure, so the next ration is tried.
				if (ration.type == 56) {
					adapter = new WiyunAdapter(AdsMogoLayout.this, ration);
				} else if (ration.type == 58) {
					adapter = new SanKaiAPIAdapter(AdsMogoLayout.this, ration);
				} else {
					requestAdFail(null);
					return;
				}
				// Set before handle so that callbacks made from inside handle already reach this
				// layout.
				adapter.adsMogoCoreListener = AdsMogoLayout.this;
				adapter.handle();
			}
		});
	}

	public void requestAdSuccess(ViewGroup adView, int type) {
		// WRAP_CONTENT is used when the adapter gives no size.
		show(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
		show(adView, new LayoutParams(width, height));
	}

	/**
	 * Posted, so an adapter may call it from any thread. The parent check stops a view that is
	 * already attached from being added again, which addView would reject with an exception.
	 */
	private void show(final ViewGroup adView, final LayoutParams params) {
		handler.post(new Runnable() {
			public void run() {
				Log.i(AdsMogoUtil.ADMOGO, "request ad success");
				if (adView.getParent() == null) {
					// The rule is added to the params passed in, so the ad sits in the middle of
					// the banner whatever its size.
					params.addRule(CENTER_IN_PARENT);
					addView(adView, params);
				}
			}
		});
	}

	public void requestAdFail(final ViewGroup adView) {
		handler.post(new Runnable() {
			public void run() {
				Log.i(AdsMogoUtil.ADMOGO, "request ad fail, next ration");
				// adView is null when request found no adapter for the type.
				if (adView != null) {
					removeView(adView);
				}
				// The current adapter is finished before request replaces it with the next one.
				if (adapter != null) {
					adapter.finish();
				}
				// false marks a failure. Once the rations run out the manager returns null and
				// request stops.
				request(rationManager.getNextRation(false));
			}
		});
	}

	// 清空内存里的配置
	public static void clear() {
		// The map is static and shared by every layout, so the next start for any key goes back to
		// the server.
		AdsMogoConfigCenter.ramConfig.clear();
	}

	// 停止后台线程和当前的适配器
	public void clearThread() {
		if (adapter != null) {
			adapter.finish();
		}
		// shutdownNow tries to interrupt a running start and makes queued request runnables return
		// early.
		scheduler.shutdownNow();
	}
}

/*
 * Robolectric tests of the banner that main builds in main.adsMogoLayoutCode, run against an
 * AdServer fed with JSON. Before each test the static config cache is cleared and the locale is
 * set to US. Each test then builds main and polls until the banner has a child. The server data
 * decides the path: a valid config, an empty configs map, no server, or bad ad keys. The tests
 * then check which view appears, its background colour and its text.
 */
package com.telsavia.supernote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.wiyun.ad.AdView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AdServer;

/** Jobs 14-17: the banner that main.addAD puts on main, against the stand-in ad servers. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	static final String SANKAI_KEY = "{\"AppID\":\"sankai-app-001\",\"AppKEY\":\"sankai-key-001\"}";
	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Saved so that stop can restore the default locale afterwards.
	 */
	Locale locale = Locale.getDefault();
	AdServer server;

	@Before
	public void reset() {
		// The cache is static, so without this one test's config would be served to the next test
		// from memory.
		AdsMogoLayout.clear();
		Locale.setDefault(Locale.US);
	}

	@After
	public void stop() {
		// Stops the server so no later test can reach it.
		serve(null);
		Locale.setDefault(locale);
	}

	/**
	 * Replaces any running server. null leaves none running, which the tests use for an
	 * unreachable configuration server.
	 */
	void serve(String data) {
		if (server != null)
			server.stop();
		server = null;
		try {
			if (data != null)
				server = new AdServer(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// stubs/adserver.json with the app's config changed: WiYun is its first ration, SanKai its second
	static JSONObject data(int adFirst, String wiyunKey, String sankaiKey) throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/adserver.json")), "UTF-8"));
		JSONObject config = data.getJSONObject("configs").getJSONObject("YOUR_ADSMOGO_APP_ID");
		config.getJSONObject("extra").put("adFirst", adFirst);
		config.getJSONArray("rations").getJSONObject(0).put("key", wiyunKey);
		config.getJSONArray("rations").getJSONObject(1).put("key", sankaiKey);
		return data;
	}

	static View banner(ActivityController<main> activity) throws InterruptedException {
		activity.setup();
		// Up to 300 rounds of 50 ms, about 15 s. Each round lets the background start make
		// progress and then drains work posted to the UI thread.
		for (int i = 0; i < 300 && main.adsMogoLayoutCode.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns null when no ad arrived in time, so the assertions that follow fail.
		return main.adsMogoLayoutCode.getChildAt(0);
	}

	static View banner() throws InterruptedException {
		return banner(Robolectric.buildActivity(main.class));
	}

	static int colour(View ad) {
		return ((ColorDrawable) ad.getBackground()).getColor();
	}

	static String text(View ad) {
		// Assumes the ad view's first child is a TextView holding the ad text.
		return ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString();
	}

	@Test
	public void serverConfigShowsWiyunAndIsCachedInMemoryAndToAFile() throws Exception {
		serve(data(56, "wiyun-res-001", SANKAI_KEY).toString());
		View ad = banner();
		assertTrue(ad instanceof AdView);
		assertEquals(Color.rgb(30, 60, 120), colour(ad));
		// The file name comes from the app id, ad type 1 and country US, and is written when the
		// server answers.
		String saved = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "YOUR_ADSMOGO_APP_ID_1_US.config").toPath()), "UTF-8");
		assertTrue(saved.contains("wiyun-res-001"));
		serve(null);
		// With the server stopped, the same colour shows that this banner came from the in-memory
		// cache.
		assertEquals(Color.rgb(30, 60, 120), colour(banner()));
	}

	@Test
	public void bundledAssetServesWhenTheServerAnswersEmptyOrIsDownBySection() throws Exception {
		// With no config for the app in the server data, the test expects the bundled asset's US
		// section: a view that is not an AdView, on green.
		serve(data(56, "wiyun-res-001", SANKAI_KEY).put("configs", new JSONObject()).toString());
		View ad = banner();
		assertFalse(ad instanceof AdView);
		assertEquals(Color.rgb(20, 110, 40), colour(ad));
		serve(null);
		AdsMogoLayout.clear();
		// Clearing the cache and switching to CHINA changes the key, so the asset's CN section is
		// used: an AdView on red.
		Locale.setDefault(Locale.CHINA);
		ad = banner();
		assertTrue(ad instanceof AdView);
		assertEquals(Color.rgb(160, 20, 20), colour(ad));
	}

	@Test
	public void refusedWiyunKeyMovesOnToSanKai() throws Exception {
		// An empty first key makes the first ration fail, so the banner falls through to the
		// second ration and shows its text.
		serve(data(56, "", SANKAI_KEY).toString());
		View ad = banner();
		assertFalse(ad instanceof AdView);
		assertEquals(data(56, "", "").getJSONObject("sankai").getString("TX"), text(ad));
	}

	@Test
	public void sanKaiShowsItsAdAndIdOrKeyErrorFailsOverToWiyun() throws Exception {
		serve(data(58, "wiyun-res-001", SANKAI_KEY).toString());
		// The expected text comes from the sankai section of the server data.
		assertEquals(data(58, "", "").getJSONObject("sankai").getString("TX"), text(banner()));
		// An empty id and key make the adFirst ration fail. clear makes the layout fetch this new
		// data instead of reusing the cached data.
		serve(data(58, "wiyun-res-001", "{\"AppID\":\"\",\"AppKEY\":\"\"}").toString());
		AdsMogoLayout.clear();
		assertTrue(banner() instanceof AdView);
	}

	@Test
	public void destroyClearsTheCacheAndStopsTheThread() throws Exception {
		serve(data(56, "wiyun-res-001", SANKAI_KEY).toString());
		ActivityController<main> activity = Robolectric.buildActivity(main.class);
		banner(activity);
		assertFalse(AdsMogoConfigCenter.ramConfig.isEmpty());
		// Destroying main is expected to clear the static cache and shut down the layout's
		// scheduler.
		activity.pause().stop().destroy();
		assertTrue(AdsMogoConfigCenter.ramConfig.isEmpty());
		assertTrue(main.adsMogoLayoutCode.scheduler.isShutdown());
	}
}

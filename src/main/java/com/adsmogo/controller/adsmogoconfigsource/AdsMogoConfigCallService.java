/*
 * Fetches ad configuration over the network. The constructor shuffles the shared domain list into
 * thirdDomains and builds a URL template with a %s slot for the domain. getConfigData tries the
 * domains in that random order and stops at the first non-empty response. An ["empty"] reply ends
 * the search with null. Any other body is written to storage through FileReadWrite and parsed into
 * AdsMogoConfigData.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

import java.util.ArrayList;
import java.util.Random;

public class AdsMogoConfigCallService {
	String baseRequestUrl;

	AdsMogoLayout adsMogoLayout;

	String timestamp;

	ArrayList<String> thirdDomains = new ArrayList<String>();

	public AdsMogoConfigCallService(AdsMogoLayout adsMogoLayout,
			String timestamp) {
		this.adsMogoLayout = adsMogoLayout;
		this.timestamp = timestamp;
		@SuppressWarnings("unchecked")
		ArrayList<String> domains = (ArrayList<String>) AdsMogoRequestDomain.getThirdDomains().clone();
		Random random = new Random();
		// Draws without replacement, so each domain appears exactly once, in random order.
		while (domains.size() > 0) {
			int index = Math.abs(random.nextInt()) % domains.size();
			thirdDomains.add(domains.remove(index));
		}
		String prefix = "https://cfg.";
		String secondDomain = AdsMogoRequestDomain.getSecondDomain();
		String extra = String.format(AdsMogoRequestDomain.urlConfig,
				adsMogoLayout.configCenter.getAppid(), 294,
				adsMogoLayout.configCenter.getAdType(),adsMogoLayout.configCenter.getCountryCode());
		// The %s stays unfilled here; getCfgDomain puts each domain into it.
		baseRequestUrl = prefix + secondDomain + "%s" + extra;
	}

	public AdsMogoConfigData getConfigData() {
		AdsMogoConfigData data = null;
		if (adsMogoLayout == null) {
			Log.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigCallService getConfigData adsMogoLayout is null");
		}else{
			if (adsMogoLayout.configCenter == null) {
				Log.i(AdsMogoUtil.ADMOGO,
						"AdsMogoConfigCallService getConfigData configCenter is null");
			} else {
					AdsMogoNetWorkHelper adsMogoNetWorkHelper = new AdsMogoNetWorkHelper();
					String netTempConfig = null;
					Log.i(AdsMogoUtil.ADMOGO,
							"AdsMogoConfigCallService thirdDomains size is:"+thirdDomains.size());
					for (int i = 0; i < thirdDomains.size(); i++) {
						String cfgDomainUrl = getCfgDomain(i, timestamp);
						Log.i(AdsMogoUtil.ADMOGO,
								"getConfigData url is :"+cfgDomainUrl);
						netTempConfig = adsMogoNetWorkHelper
								.getContentByGetType(cfgDomainUrl);
						Log.i(AdsMogoUtil.ADMOGO,
								"getConfigData is :"+netTempConfig);
						// A null or empty body moves on to the next domain.
						if (TextUtils.isEmpty(netTempConfig)) {
							continue;
						} else {
							Log.i(AdsMogoUtil.ADMOGO, "getConfigData is not null");
							// Newlines are stripped before comparing, so a reply split over lines
							// still matches the marker.
							boolean isEmpty = netTempConfig.replace("\n", "")
									.equals("[\"empty\"]");
							if (isEmpty) {
								Log.i(AdsMogoUtil.ADMOGO, "getConfigData is Empty");
								// The marker stops the search without trying the remaining
								// domains, and null is returned.
								break;
							} else {
								Log.i(AdsMogoUtil.ADMOGO, "getConfigData is no Empty");
								Activity activity = adsMogoLayout.activityReference
										.get();
								if (activity == null) {
									Log.i(AdsMogoUtil.ADMOGO,
											"AdsMogoConfigCallService getConfigData activity is null");
								} else {
									String appId = adsMogoLayout.configCenter
											.getAppid();
									int adType = adsMogoLayout.configCenter
											.getAdType();
									String countryCode = adsMogoLayout.configCenter
											.getCountryCode();
									// The raw body is stored before parsing, so it is written even
									// if parsing yields null.
									FileReadWrite.writeConfigRomSource(activity,
											appId, adType+ "",
											countryCode, netTempConfig);
								}
								data = AdsMogoAnalysisJson
										.parseConfigurationString(netTempConfig,adsMogoLayout.configCenter.getCountryCode());
								break;
							}
						}
					}
			}
		}
		// Null when the layout or config center is missing, when every domain answered empty, or
		// when the marker came back.
		return data;
	}

	private String getCfgDomain(int i, String timestamp) {
		String thirdDomain = thirdDomains.get(i);
		String result = String.format(baseRequestUrl, thirdDomain);
		if (!TextUtils.isEmpty(timestamp)) {
			// The timestamp is appended only when non-empty, with spaces written as %20, so "a b"
			// becomes "a%20b".
			result += "&timestamp=" + timestamp.replace(" ", "%20");
		}
		return result;
	}
}

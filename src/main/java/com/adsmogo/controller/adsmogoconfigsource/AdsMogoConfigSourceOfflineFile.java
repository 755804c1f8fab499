/*
 * Loads a configuration bundled as the asset "<appId>.config". It takes one section by ad type and
 * country: fullscreen_ for type 6, banner_ otherwise, with the _cn or _en suffix. The section is
 * parsed, cached in AdsMogoConfigCenter.ramConfig, posted to the layout's config data list and
 * written to storage. A missing asset is logged as no offline file. JSON and null-pointer errors
 * are logged and swallowed.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.FileReadWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoConfigSourceOfflineFile extends AdsMogoConfigSource {

	public AdsMogoConfigSourceOfflineFile(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void refreshConfig() {
		InputStream stream;
		try {
			Log.v(AdsMogoUtil.ADMOGO, "read Offline File");
			if (adsMogoLayout == null) {
				Log.i(AdsMogoUtil.ADMOGO,
						"AdsMogoConfigSourceOfflineFile refreshConfig adsMogoLayout is null");
			} else {
				Activity activity = adsMogoLayout.activityReference.get();
				if (activity == null) {
					Log.i(AdsMogoUtil.ADMOGO,
							"AdsMogoConfigSourceOfflineFile refreshConfig activity is null");
				} else {
					if (adsMogoLayout.configCenter == null) {
						Log.i(AdsMogoUtil.ADMOGO,
								"AdsMogoConfigSourceOfflineFile refreshConfig configCenter is null");
					}else{
						String appId=adsMogoLayout.configCenter.getAppid();
						int adType = adsMogoLayout.configCenter.getAdType();
						String fileNameString=appId+".config";
						// Throws IOException when no such asset exists; the catch below logs it.
						stream = activity.getAssets().open(fileNameString);
				        String tempConfig = convertStreamToString(stream);
				        parseOfflineConfigurationString(tempConfig,adType,appId);
					}
				}
			}
		} catch (IOException e) {
			Log.v(AdsMogoUtil.ADMOGO,"No Offline File");
		}

	}

	public String convertStreamToString(InputStream is) {

		/**
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine drops line endings, so each line is re-appended with "\n"; CRLF input comes
			// out as LF and the text ends with a newline.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(AdsMogoUtil.ADMOGO,
					"Caught IOException in convertStreamToString()", e);
			// On a read error null is returned, and the finally block still closes the stream.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(AdsMogoUtil.ADMOGO,
						"Caught IOException in convertStreamToString()", e);
				// A return inside finally overrides the normal result, so a failed close gives
				// null even after a full read.
				return null;
			}
		}
		return sb.toString();
	}

	private void parseOfflineConfigurationString(final String rawData,
			int adType,String appId) {
		try {
			JSONObject jsonObject = new JSONObject(rawData);
			String countryCode=adsMogoLayout.configCenter.getCountryCode();
			if (adType == 6) {
				// The match ignores case, so "CN" and "cn" both pick the _cn section and any other
				// code picks _en; a null code throws, caught below.
				if(countryCode.equalsIgnoreCase("cn")){
					// getJSONObject throws JSONException when the section is absent, which the
					// catch below logs.
					jsonObject = jsonObject.getJSONObject("fullscreen_cn");
				}else{
					jsonObject = jsonObject.getJSONObject("fullscreen_en");
				}
			} else {
				if(countryCode.equalsIgnoreCase("cn")){
					jsonObject = jsonObject.getJSONObject("banner_cn");
				}else{
					jsonObject = jsonObject.getJSONObject("banner_en");
				}
			}
			if (!TextUtils.isEmpty(jsonObject.toString())) {
				AdsMogoConfigData configData = AdsMogoAnalysisJson
				.parseConfigurationString(jsonObject.toString(),countryCode);
				if(configData!=null){
					// The cache key is plain concatenation; app id "abc", type 6 and "cn" give
					// "abc6cn".
					AdsMogoConfigCenter.ramConfig.put(appId + adType+countryCode, configData);
					adsMogoLayout.configCenter.adsMogoConfigDataList.postConfigData(configData);
				}
				Activity activity = adsMogoLayout.activityReference
				.get();
				if (activity == null) {
					Log
					.i(AdsMogoUtil.ADMOGO,
					"AdsMogoConfigCallService getConfigData activity is null");
				} else {
					// The section is written to storage even when parsing returned null.
					FileReadWrite.writeConfigRomSource(activity, appId, adType
							+ "",countryCode, jsonObject
							.toString());
				}
			}
		}catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.", e);
		} catch (NullPointerException e) {
			Log.e(AdsMogoUtil.ADMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.", e);
		}
	}
}

/*
 * Turns a configuration JSON string into AdsMogoConfigData. It copies the eight required extra
 * integers, builds one Ration per array entry and sorts the rations by ascending priority. A
 * missing required key or a wrong type throws JSONException. That exception is logged with the
 * country code and makes the whole result null, so one bad ration discards the entire
 * configuration.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.util.Log;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析配置：{"extra":{adFirst, improveClick, bgRed...fgBlue}, "rations":[{type, weight,
 * priority, key, testmodel}]}。
 */
public class AdsMogoAnalysisJson {
	public static AdsMogoConfigData parseConfigurationString(String json, String countryCode) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonExtra = jsonObject.getJSONObject("extra");
			Extra extra = new Extra();
			extra.adFirst = jsonExtra.getInt("adFirst");
			extra.improveClick = jsonExtra.getInt("improveClick");
			extra.bgRed = jsonExtra.getInt("bgRed");
			extra.bgGreen = jsonExtra.getInt("bgGreen");
			extra.bgBlue = jsonExtra.getInt("bgBlue");
			extra.fgRed = jsonExtra.getInt("fgRed");
			extra.fgGreen = jsonExtra.getInt("fgGreen");
			extra.fgBlue = jsonExtra.getInt("fgBlue");
			JSONArray jsonRations = jsonObject.getJSONArray("rations");
			ArrayList<Ration> rationList = new ArrayList<Ration>();
			for (int i = 0; i < jsonRations.length(); i++) {
				JSONObject jsonRation = jsonRations.getJSONObject(i);
				Ration ration = new Ration();
				ration.type = jsonRation.getInt("type");
				ration.weight = jsonRation.getInt("weight");
				ration.priority = jsonRation.getInt("priority");
				ration.key = jsonRation.getString("key");
				// optBoolean gives false when testmodel is absent, so it is the only ration field
				// that may be left out.
				ration.testmodel = jsonRation.optBoolean("testmodel");
				rationList.add(ration);
			}
			// RationManager 按优先级从小到大轮换
			Collections.sort(rationList, new Comparator<Ration>() {
				public int compare(Ration a, Ration b) {
					// Priority 1 against 2 gives -1, so 1 sorts first. Collections.sort is stable,
					// so rations with equal priority keep their JSON order.
					return a.priority - b.priority;
				}
			});
			return new AdsMogoConfigData(rationList, extra);
		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO, "parseConfigurationString err, countryCode:" + countryCode, e);
			return null;
		}
	}
}

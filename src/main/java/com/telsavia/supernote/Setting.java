/*
 * Preference screen that applies each change at once. It loads R.xml.setting, listens to the
 * default shared preferences while it is alive, and copies the notice, float, cpu and ram values
 * into fs's static flags.
 */
package com.telsavia.supernote;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * 设置界面：通知、悬浮窗、CPU、内存四个开关。myservice 只在 fsInit 里读这些设置，
 * 所以改动时直接改 fs 的标志，通知栏立即显示或取消。
 */
public class Setting extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// Registered on the default preferences, the same file the preference screen writes to, so
		// each toggle reaches onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equals("notice")) {
			// The defaults apply when the key has no stored value: true for notice and float,
			// false for cpu and ram.
			fs.isnotice = sp.getBoolean(key, true);
			if (fs.isnotice)
				myservice.pushStatus(this);
			else
				myservice.CloseStatus(this);
		} else if (key.equals("float")) {
			fs.isfloat = sp.getBoolean(key, true);
		} else if (key.equals("cpu")) {
			fs.iscpu = sp.getBoolean(key, false);
		} else if (key.equals("ram")) {
			fs.isram = sp.getBoolean(key, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so changes made after this screen closes no
		// longer reach it.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}

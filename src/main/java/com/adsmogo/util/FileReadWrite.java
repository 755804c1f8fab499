/*
 * Saves a configuration string as a private file in the app's internal files directory.
 * MODE_PRIVATE replaces any earlier copy with the same name.
 */
package com.adsmogo.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileReadWrite {
	/**
	 * 把取到的配置存到应用的 files 目录，文件名为 appId_adType_countryCode.config。
	 */
	public static void writeConfigRomSource(Context context, String appId,
			String adType, String countryCode, String config) {
		try {
			// With ad type 1 and country US the name becomes appId_1_US.config, which AdBannerTest
			// reads back.
			FileOutputStream out = context.openFileOutput(appId + "_" + adType
					+ "_" + countryCode + ".config", Context.MODE_PRIVATE);
			try {
				out.write(config.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(AdsMogoUtil.ADMOGO, "writeConfigRomSource err", e);
		}
	}
}

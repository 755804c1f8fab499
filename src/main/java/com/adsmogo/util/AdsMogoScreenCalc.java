/*
 * Display helpers that read the activity's DisplayMetrics.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AdsMogoScreenCalc {
	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	// dp 换算成像素
	public static int convertToScreenPixels(int dp, double density) {
		// Truncates toward zero, e.g. 50 dp at density 1.5 gives 75, and at 1.33 gives 66 because
		// 66.5 is cut down.
		return (int) (dp * density);
	}

	// 屏幕宽和高（像素）
	public static int[] getWidthAndHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}

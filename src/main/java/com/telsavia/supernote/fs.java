/*
 * Shared static state for the app (a progress dialog, flags, coordinates, a context) plus small
 * helpers that read the clock, format timestamps, pick a message, check connectivity and open the
 * note screen. The fields are plain statics with no synchronization, so every caller reads and
 * writes the same values. The two timestamp methods build their text with b0 for zero padding.
 */
package com.telsavia.supernote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Calendar;

public class fs {

	//全局变量
	public static ProgressDialog mProgressDialog;
	static int floatflag = 0;
	static int x = 0, y = 0;
	static String curpage = "";
	static boolean isidle = true;
	public static int[] cpuramresult = null;
	public static Context context = null;
	// 属性值
	static boolean isauto = true, isnotice = true, isfloat = true,
			iscpu = false, isram = false, isfloatviewon = false,
			isnoticeon = false;

	public static final DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Any exception, including a null dialog, is printed and swallowed, so callers never see a
	 * failure here.
	 */
	public static void closeProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last decimal digit of the epoch milliseconds, always 0 to 9; a time ending in
	 * 1234 gives 4.
	 */
	public static int getrandom() {
		int random = 0;
		try {
			Calendar c = Calendar.getInstance();
			long time = c.getTimeInMillis();
			if (time < 0) {
				time = 0 - time;
			}
			random = (int) (time % 10);
			if (random < 0) {
				random = 0 - random;
			}
		} catch (Exception e) {
		}
		return random;
	}

	public static void log(String msg) {
	}

	/**
	 * 提示信息
	 */
	public void ToastMsg(Context context, String s) {
		Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 获取系统当前时间，并格式化
	 */
	public static String getDateTimeString() {
		String YEAR, MONTH, DAY, Minuts, Hour, Second;
		Calendar c = Calendar.getInstance();
		long time = System.currentTimeMillis();
		c.setTimeInMillis(time);

		YEAR = String.valueOf(c.get(Calendar.YEAR));

		MONTH = b0(c.get(Calendar.MONTH) + 1);
		DAY = b0(c.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR runs 0 to 11, so PM adds 12 to give a 24-hour value: 3 PM gives 15.
		if (c.get(Calendar.AM_PM) == Calendar.PM) {
			Hour = b0(c.get(Calendar.HOUR) + 12);
		} else {
			Hour = b0(c.get(Calendar.HOUR));
		}
		Minuts = b0(c.get(Calendar.MINUTE));
		Second = b0(c.get(Calendar.SECOND));

		return YEAR + "-" + MONTH + "-" + DAY + " " + Hour + ":" + Minuts + ":"
				+ Second;
	}

	public static String getDateTimeforsave() {
		String YEAR, MONTH, DAY, Minuts, Hour, Second;
		Calendar c = Calendar.getInstance();
		long time = System.currentTimeMillis();
		c.setTimeInMillis(time);

		YEAR = String.valueOf(c.get(Calendar.YEAR));
		MONTH = b0(c.get(Calendar.MONTH) + 1);
		DAY = b0(c.get(Calendar.DAY_OF_MONTH));
		if (c.get(Calendar.AM_PM) == Calendar.PM) {
			Hour = b0(c.get(Calendar.HOUR) + 12);
		} else {
			Hour = b0(c.get(Calendar.HOUR));
		}
		Minuts = b0(c.get(Calendar.MINUTE));
		Second = b0(c.get(Calendar.SECOND));
		// Same fields as getDateTimeString but with no separators, giving a fixed 14-digit
		// year-month-day-hour-minute-second string.
		return YEAR + MONTH + DAY + Hour + Minuts + Second;
	}

	// 补0：不足两位时前面补0
	public static String b0(int i) {
		// Pads single digits only: 7 gives "07", while 12 stays "12".
		return (i < 10) ? "0" + i : "" + i;
	}

	/**
	 * 获取一句话
	 */
	public static String gettalsshow() {
		talkshow tshow = new talkshow();
		int talkshowlen = tshow.message.length;
		long time = System.currentTimeMillis();
		if (time < 0) {
			time = 0 - time;
		}
		// The clock value modulo the array length chooses the entry: with 5 messages, a time of
		// 1003 picks index 3. An empty array makes this modulo throw ArithmeticException.
		int num = (int) (time % talkshowlen);
		String talk = tshow.message[num];
		return talk;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isnetable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = con.getActiveNetworkInfo();
			// Any active network counts as available, and any exception yields false.
			if (info != null) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 打开note 界面
	 */
	public static void OpenToNote(Context context) {
		try {
			Intent it = new Intent();
			it.setClass(context, note.class);
			// NEW_TASK is required when the context is not an Activity, such as a service.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			// log has an empty body, so this message and the error below are discarded.
			log("it.setClass(myservice.this, note.class)");
		} catch (Exception e) {
			log(e.getMessage());
		}
	}
}

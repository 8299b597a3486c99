/*
 * Reads device facts through the Android Context: the telephony device id, turned into an empty
 * string when it is absent, and the screen width and height in pixels from the display metrics of
 * the context's resources.
 */
package com.solritra.words4.core;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class SysInfo {

	/** 手机IMEI号，取不到时为"" */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei == null ? "" : imei;
	}

	/** 屏幕宽度（像素） */
	public static int getPhoneWith(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getPhoneHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

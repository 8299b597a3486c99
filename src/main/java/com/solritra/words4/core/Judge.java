/*
 * Static checks for external storage and email format, plus instance checks of the active network
 * through the given context.
 */
package com.solritra.words4.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 判断SD卡、网络状态与输入格式
 */
public class Judge {

	private Context context;

	public Judge(Context context) {
		this.context = context;
	}

	/** SD卡是否可用 */
	public static boolean sdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Email格式是否正确 */
	public static boolean isNameAdressFormat(String email) {
		// Requires at least one dot part after the host, so text like x@y is rejected.
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 当前是否有可用网络 */
	public boolean netStatus() {
		NetworkInfo info = getNetworkInfo();
		// No active network counts as offline.
		return info != null && info.isConnected();
	}

	/** 是否存在网络或wifi */
	public boolean netWork() {
		// Gives the same answer as netStatus.
		return netStatus();
	}

	/** 当前网络类型的说明，接在“您当前”之后 */
	public String NetWorkStatus() {
		NetworkInfo info = getNetworkInfo();
		// Anything other than Wi-Fi, including no network at all, gets the mobile-data warning.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "使用的是Wi-Fi网络。";
		}
		return "使用的是手机移动网络，下载会产生流量费用。";
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active.
		return cm.getActiveNetworkInfo();
	}
}

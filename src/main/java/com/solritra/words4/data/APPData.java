/*
 * Keeps app-wide values in one private SharedPreferences file: the initialised flag, the chosen
 * background name, and the voice download and unzip status. It also reads the installed version
 * from the PackageManager. Every write uses commit, so the value is stored before the call
 * returns.
 */
package com.solritra.words4.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.solritra.words4.view.AppTheme;

/**
 * 应用数据（SharedPreferences）：初始化状态、背景、版本、音频下载状态
 */
public class APPData {
	private static final String NAME = "APPData";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 标记应用已初始化（单词库已就绪） */
	public static void init(Context context) {
		getPreferences(context).edit().putBoolean("isInit", true).commit();
	}

	public static boolean isInit(Context context) {
		// This is false until init has run once, including after app data is cleared.
		return getPreferences(context).getBoolean("isInit", false);
	}

	/** 当前背景名，未设置时为null */
	public static String getBG(Context context) {
		return getPreferences(context).getString("background", null);
	}

	/** 保存背景，index为AppTheme.array中的位置 */
	public static void saveBackground(Context context, int index) {
		// The background is stored by name, not by index. An index outside AppTheme.array throws
		// ArrayIndexOutOfBoundsException before anything is written.
		getPreferences(context).edit().putString("background", AppTheme.array[index]).commit();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, this falls back to an empty name; getVersionCode below
			// falls back to 0.
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 更新音频文件的下载状态
	 * 
	 * @param status 1 已下载，0 未下载
	 * @param unzipStatus 1 已解压，0 未解压
	 */
	public static void updateDownloadStatusVoice(Context context, int status, int unzipStatus) {
		// Both keys go in one edit, so the download and unzip flags are written together.
		getPreferences(context).edit().putInt("voiceDownload", status)
				.putInt("voiceUnzip", unzipStatus).commit();
	}

	public static int getStatusDownloadVoice(Context context) {
		// This defaults to 0 (not downloaded) before updateDownloadStatusVoice has run.
		return getPreferences(context).getInt("voiceDownload", 0);
	}
}

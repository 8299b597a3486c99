/*
 * Stand-in for the analytics SDK's MobclickAgent (an outside analytics service that can't be had here).
 * It keeps only the members that the app calls, and each does nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	/**
	 * The SDK sets up error reporting here; this body reports nothing.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

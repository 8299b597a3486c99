/*
 * Stand-in for the analytics SDK's StatService (an outside analytics service that can't be had here).
 * It keeps only the members that the app calls, and each does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/**
	 * The SDK starts timing the page here; this body records nothing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

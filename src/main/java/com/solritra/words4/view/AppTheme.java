/*
 * Applies the saved background choice to a view by matching the stored name against bg1 to bg5.
 * With no saved choice it stores index 0 and shows bg1. A name it does not recognise leaves the
 * view's background unchanged.
 */
package com.solritra.words4.view;

import android.app.Activity;
import android.view.View;

import com.solritra.words4.R;
import com.solritra.words4.data.APPData;

public class AppTheme {
	
	public static final String[] array = { "bg1", "bg2", "bg3", "bg4", "bg5" };
	
	public static void setBackGround(Activity activity, View view) {
		String bg = APPData.getBG(activity);
		if (bg != null) {
			if ("bg1".equals(bg)) {
				view.setBackgroundResource(R.drawable.bg1);
			}
			if ("bg2".equals(bg)) {
				view.setBackgroundResource(R.drawable.bg2);
			}
			if ("bg3".equals(bg)) {
				view.setBackgroundResource(R.drawable.bg3);
			}
			if ("bg4".equals(bg)) {
				view.setBackgroundResource(R.drawable.bg4);
			}
			if ("bg5".equals(bg)) {
				view.setBackgroundResource(R.drawable.bg5);
			}
		} else {
			APPData.saveBackground(activity, 0);
			view.setBackgroundResource(R.drawable.bg1);
		}
	}
}

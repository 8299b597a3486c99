/*
 * Opens the system chooser to share a fixed promotional text about the app.
 */
package com.solritra.words4.core;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享应用
 */
public class Share {

	public static void shareKetangwaiApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "我正在用“四级单词”背四级词汇，按单元闯关，推荐你也试试！");
		// createChooser shows the picker every time instead of using a saved default.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}

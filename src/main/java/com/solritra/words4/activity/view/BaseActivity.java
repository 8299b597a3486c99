/*
 * Base for the screens here; it reports each resume and pause to two analytics agents right after
 * the platform call.
 */
package com.solritra.words4.activity.view;

import android.app.Activity;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;

/**
 * 界面基类：统计页面的访问与停留时间
 */
public class BaseActivity extends Activity {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	/**
	 * Subclasses that override these must call super, or the reporting stops for that screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}

/*
 * Shows the splash layout, then after 1500 ms opens Login and finishes itself so Back does not
 * return to it.
 */
package com.solritra.words4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;

/**
 * 欢迎页：显示标志，稍后进入登录
 */
public class Welcome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// The delayed task is queued on the main thread's looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(Welcome.this, Login.class));
				finish();
			}
		}, 1500);
	}
}

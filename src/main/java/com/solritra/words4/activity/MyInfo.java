/*
 * Shows the logged-in email from the shared User state and opens the collection box on request.
 */
package com.solritra.words4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.User;

/**
 * 个人信息：登录的邮箱与我的收藏
 */
public class MyInfo extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.personal));
		((TextView) findViewById(R.id.tv_email)).setText(User.email);
		findViewById(R.id.btn_collect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_collect:
			// This page stays on the back stack, so leaving CollectBox returns here.
			startActivity(new Intent(this, CollectBox.class));
			break;
		}
	}
}

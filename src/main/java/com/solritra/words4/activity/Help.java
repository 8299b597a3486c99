/*
 * Shows a titled page of static text; the title and text resources sit in fields that subclasses
 * can replace.
 */
package com.solritra.words4.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.operate.LoadingPrepare;

/**
 * 帮助页面
 */
public class Help extends BaseActivity implements View.OnClickListener {
	/**
	 * Subclasses assign these in their constructor, which runs before onCreate reads them.
	 */
	protected int title = R.string.help;
	protected int text = R.string.help_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		LoadingPrepare.setTitle(this, this, getResources().getString(title));
		((TextView) findViewById(R.id.tv_text)).setText(text);
	}

	@Override
	public void onClick(View v) {
		// Any click sent to this listener, such as from the title bar set up in onCreate, closes
		// the page.
		finish();
	}
}

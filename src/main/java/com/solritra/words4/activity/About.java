/*
 * Reuses the help page, swapping in the about title and about text resources.
 */
package com.solritra.words4.activity;

import com.solritra.words4.R;

/**
 * 关于页面
 */
public class About extends Help {

	public About() {
		title = R.string.about;
		text = R.string.about_text;
	}
}

/*
 * Lays out letter tiles in centred rows of six inside a vertical LinearLayout. Callers queue
 * strings with feedKeyword, then go2Show rebuilds every tile from the queue and fades the whole
 * view in. rubKeywords empties both the queue and the views. The click listener and the duration
 * are read when go2Show runs, so set them before calling it.
 */
package com.solritra.words4.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼写题的字母块：feedKeyword放入，go2Show按行显示，点击字母块交给setOnItemClickListener设置的监听
 */
public class KeywordsFlow extends LinearLayout {
	private static final int ROW_SIZE = 6;
	private long duration;
	private OnClickListener itemClickListener;
	private List<String> keywords = new ArrayList<String>();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 字母块出现的动画时长（毫秒） */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** 清除所有字母块 */
	public void rubKeywords() {
		keywords.clear();
		removeAllViews();
	}

	/** 显示放入的字母块 */
	public void go2Show(int animType) {
		// Old tiles are cleared but the queue is kept, so calling go2Show twice shows each keyword
		// once, not twice.
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < keywords.size(); i++) {
			// A new row starts at every sixth keyword: 14 keywords give rows of 6, 6 and 2.
			if (i % ROW_SIZE == 0) {
				row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER);
				addView(row);
			}
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			tv.setTextSize(24);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.rgb(0x3f, 0x7f, 0xbf));
			tv.setPadding(24, 8, 24, 8);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(6, 6, 6, 6);
			// Every tile shares the one listener, which tells tiles apart by the View it receives.
			tv.setOnClickListener(itemClickListener);
			row.addView(tv, params);
		}
		// The view fades from transparent to opaque over duration ms; with the default 0 it
		// appears at once.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(duration);
		startAnimation(animation);
	}
}

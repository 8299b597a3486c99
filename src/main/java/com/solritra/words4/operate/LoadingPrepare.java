/*
 * Fills the shared title bar of an activity whose layout includes tv_title and btn_return.
 * setTitle sets the text and wires the return button. setTitleNoReturn sets the text and hides the
 * button with GONE, so the button takes no space in the layout.
 */
package com.solritra.words4.operate;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solritra.words4.R;

/**
 * 标题栏（layout/title_bar）的设置
 */
public class LoadingPrepare {

	/** 设置标题，返回按钮使用listener */
	public static void setTitle(Activity activity, View.OnClickListener listener, String title) {
		((TextView) activity.findViewById(R.id.tv_title)).setText(title);
		((Button) activity.findViewById(R.id.btn_return)).setOnClickListener(listener);
	}

	/** 设置标题，不显示返回按钮 */
	public static void setTitleNoReturn(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.tv_title)).setText(title);
		activity.findViewById(R.id.btn_return).setVisibility(View.GONE);
	}
}

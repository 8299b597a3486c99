/*
 * A progress dialog whose loading message is set as soon as it is built.
 */
package com.solritra.words4.view.widget;

import android.app.ProgressDialog;
import android.content.Context;

@SuppressWarnings("deprecation") 
public class LoadProgressDialog extends ProgressDialog {

	public LoadProgressDialog(Context context) {
		super(context);
		setMessage("加载中...");
	}
}

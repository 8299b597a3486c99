/*
 * Lists the theme backgrounds named in AppTheme.array, labelling each row by its 1-based position
 * and painting it with that drawable.
 */
package com.solritra.words4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.words4.view.AppTheme;

/**
 * 可选背景（AppTheme.array）的列表，每行显示该背景
 */
public class ListBgItemAdapter extends ArrayAdapter<String> {

	public ListBgItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, AppTheme.array);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText("背景" + (position + 1));
		// Each array entry is a drawable resource name looked up at runtime; a name with no match
		// yields 0, which clears the background.
		view.setBackgroundResource(getContext().getResources().getIdentifier(AppTheme.array[position],
				"drawable", getContext().getPackageName()));
		return view;
	}
}

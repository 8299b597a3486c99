package com.solritra.words4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.words4.dao.Example;

import java.util.List;

/**
 * 例句列表：英文与中文
 */
public class ExampleAdapter extends ArrayAdapter<Example> {

	public ExampleAdapter(Context context, List<Example> examples) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, examples);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getEnglish());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getChinese());
		return view;
	}
}

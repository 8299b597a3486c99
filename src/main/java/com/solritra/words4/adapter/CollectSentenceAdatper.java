/*
 * Shows sentences in the platform's two-line row, English on the first line and Chinese on the
 * second.
 */
package com.solritra.words4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.words4.dao.Sentence;

import java.util.List;

/**
 * 句子（收藏的句子、例句）：英文与中文
 */
public class CollectSentenceAdatper extends ArrayAdapter<Sentence> {

	@SuppressWarnings("unchecked")
	public CollectSentenceAdatper(Context context, List<? extends Sentence> sentences) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, (List<Sentence>) sentences);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class recycles or inflates the row and fills text1 with toString; both lines
		// are then overwritten.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getEnglish());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getChinese());
		return view;
	}
}

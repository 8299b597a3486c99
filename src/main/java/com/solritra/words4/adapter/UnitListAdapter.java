/*
 * Lists a unit's words with their meanings, greying and tagging each word whose skip flag is set.
 */
package com.solritra.words4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.words4.dao.Word;

import java.util.List;

/**
 * 单元单词列表：单词与意思，跳过测试的单词以灰色标出
 */
public class UnitListAdapter extends ArrayAdapter<Word> {
	/**
	 * Parallel to the word list by position; it may be null or shorter than the word list.
	 */
	private List<Integer> skips;

	public UnitListAdapter(Context context, List<Word> words, List<Integer> skips) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, words);
		this.skips = skips;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only a flag of exactly 1 counts; a missing entry or a null list means not skipped.
		boolean skip = skips != null && position < skips.size() && skips.get(position) == 1;
		TextView tv_word = (TextView) view.findViewById(android.R.id.text1);
		tv_word.setText(getItem(position).getW_word() + (skip ? "（已跳过）" : ""));
		// The colour is set in both cases because rows are recycled.
		tv_word.setTextColor(skip ? Color.GRAY : Color.BLACK);
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getW_mean());
		return view;
	}
}

/*
 * Shows each unit as a two-line cell with its number and word count, tinted green when open and
 * grey, marked as locked, when not.
 */
package com.solritra.words4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solritra.words4.dao.Unit;

import java.util.List;

/**
 * 单元格子：单元号与单词数，已解锁为绿色，未解锁为灰色
 */
public class UnitAdapter extends ArrayAdapter<Unit> {

	public UnitAdapter(Context context, List<Unit> units) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, units);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class recycles or inflates the row, and its text is then replaced.
		View view = super.getView(position, convertView, parent);
		Unit unit = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText("第" + unit.getUnit() + "单元");
		((TextView) view.findViewById(android.R.id.text2)).setText(unit.getUnitNum() + "词"
				+ (unit.isOpen() ? "" : " 未解锁"));
		// The background is set on every call, so a recycled row never keeps the colour of the
		// other state.
		view.setBackgroundColor(unit.isOpen() ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.rgb(0xcf, 0xcf, 0xcf));
		return view;
	}
}

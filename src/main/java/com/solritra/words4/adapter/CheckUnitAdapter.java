/*
 * Lists units 1 to unit as checkboxes and keeps the shared AlreadySelect.map in step with them,
 * using the unit number string as both key and value.
 */
package com.solritra.words4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solritra.words4.activity.AlreadySelect;

/**
 * 已学单元（1~unit）的勾选列表：勾选的单元号作为key放入AlreadySelect.map，取消勾选时移除
 */
public class CheckUnitAdapter extends BaseAdapter {
	private Context context;
	private int unit;

	public CheckUnitAdapter(Context context, int unit) {
		this.context = context;
		this.unit = unit;
	}

	public int getCount() {
		// One row per unit, so a unit count of 0 gives an empty list.
		return unit;
	}

	public Object getItem(int position) {
		// Items and ids are 1-based, e.g. position 0 is unit "1".
		return String.valueOf(position + 1);
	}

	public long getItemId(int position) {
		return position + 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String key = String.valueOf(position + 1);
		// A fresh CheckBox per call ignores convertView, so no listener left on an old row can
		// fire for the wrong unit.
		CheckBox cb = new CheckBox(context);
		cb.setText("第" + key + "单元");
		cb.setTextColor(Color.BLACK);
		// Checked state comes from the map and is set before the listener is attached, so showing
		// a row never changes the map.
		cb.setChecked(AlreadySelect.map.containsKey(key));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AlreadySelect.map.put(key, key);
				} else {
					AlreadySelect.map.remove(key);
				}
			}
		});
		return cb;
	}
}

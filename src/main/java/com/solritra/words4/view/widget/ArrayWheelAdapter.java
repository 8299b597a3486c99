/*
 * Feeds a WheelView from an array and shows each element by its toString. getItem returns null for
 * an index outside 0 to length-1. getMaximumLength is the length of the longest string, or 0 for
 * an empty array.
 */
package com.solritra.words4.view.widget;

/**
 * 以数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}

	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}

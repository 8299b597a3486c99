/*
 * Callback that receives a wheel with its old and new values.
 */
package com.solritra.words4.view.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}

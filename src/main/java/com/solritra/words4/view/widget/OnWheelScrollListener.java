/*
 * Pair of callbacks for the start and end of wheel scrolling.
 */
package com.solritra.words4.view.widget;

public interface OnWheelScrollListener {


	void onScrollingStarted(WheelView wheel);


	void onScrollingFinished(WheelView wheel);
}

/*
 * Draws a vertical picker on a Canvas and turns drags into item changes. The adapter supplies item
 * text, currentItem is the centred item, and offset is the drag distance not yet turned into whole
 * items. onTouchEvent adds each move to offset; every time offset passes half an item height, it
 * shifts offset by one item and calls setCurrentItem, which clamps or wraps the index and notifies
 * the changing listeners. Scrolling listeners hear only the down and the up or cancel events.
 */
package com.solritra.words4.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示setVisibleItems个项目，中间一项为当前项；上下拖动切换项目，并通知OnWheelChangedListener
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private float lastY;
	private float offset;
	/**
	 * This is 36 dp in pixels, so at density 2 each row is 72 px tall.
	 */
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (36 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 设置当前项，循环时越界的下标绕回，否则停在两端 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the call is ignored and currentItem keeps its value.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Wrapping with count 5: -1 becomes (-1%5+5)%5 = 4, and 7 becomes 2. Without cyclic, -1
		// clamps to 0 and 7 clamps to 4.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners hear only real changes, so a clamped index equal to the current one stays
		// silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for visibleItems rows, 5 × 72 = 360 px at density 2, and resolveSize
		// limits that to what the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xf4, 0xf4, 0xf4));
		int center = getHeight() / 2;
		paint.setColor(Color.rgb(0xd0, 0xe4, 0xf7));
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// One extra item is drawn beyond each edge so partly scrolled rows show while offset is
		// non-zero; with 5 visible, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; count > 0 && i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// In non-cyclic mode, slots before the first item or after the last are left
				// blank.
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// The baseline is lowered by a third of the text size so the text sits near the middle
			// of its row.
			canvas.drawText(adapter.getItem(index), getWidth() / 2, center + i * itemHeight + offset
					+ paint.getTextSize() / 3, paint);
		}
	}

	/** 向上拖动一项的高度到下一项，向下拖动到上一项 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging up makes offset negative. With 72 px rows, a 110 px upward drag goes -110 →
			// -38 → 34 and moves two items forward.
			while (offset < -itemHeight / 2f) {
				offset += itemHeight;
				// At a non-cyclic end the index stays put but offset is still shifted, so the
				// drawing never drifts beyond the last item.
				setCurrentItem(currentItem + 1);
			}
			while (offset > itemHeight / 2f) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the leftover offset is dropped, so the wheel snaps to the current item
			// without animation.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Returning true for every event keeps the MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}
}

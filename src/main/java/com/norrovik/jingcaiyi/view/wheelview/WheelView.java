package com.norrovik.jingcaiyi.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.norrovik.jingcaiyi.view.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker. It shows the adapter's rows around the current one, which sits in the middle
 * row. A drag scrolls the rows, the current item follows the row that reaches the middle, and on
 * release the wheel settles on it. A tap on a row tells the clicking listeners that row's index.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;
	private static final int CURRENT_ROW_COLOR = 0x552196F3;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** The item views of the rows, handed back to the adapter when the rows are rebuilt. */
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;
	/** How far the rows are dragged down from their places, in pixels. */
	private int scrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int oldValue = currentItem;
		currentItem = index;
		buildRows();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void buildRows() {
		removeAllViews();
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			View view;
			if (index >= 0 && index < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(index, itemViews[row], this);
				itemViews[row] = view;
			} else {
				view = viewAdapter.getEmptyItem(null, this);
				if (view == null) {
					view = new View(getContext());
				}
			}
			view.setBackgroundColor(row == VISIBLE_ITEMS / 2 ? CURRENT_ROW_COLOR : 0);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				drag((int) (y - lastY));
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int index = currentItem - VISIBLE_ITEMS / 2 + (int) (y * VISIBLE_ITEMS / getHeight());
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			// fall through: the rows settle in their places
		case MotionEvent.ACTION_CANCEL:
			scrollingOffset = 0;
			scrollTo(0, 0);
			break;
		}
		return true;
	}

	private void drag(int dy) {
		int rowHeight = getHeight() / VISIBLE_ITEMS;
		scrollingOffset += dy;
		// Dragging down brings the rows above the middle into it, dragging up those below.
		while (scrollingOffset > rowHeight / 2 && currentItem > 0) {
			scrollingOffset -= rowHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -rowHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			scrollingOffset += rowHeight;
			setCurrentItem(currentItem + 1);
		}
		scrollingOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, scrollingOffset));
		scrollTo(0, -scrollingOffset);
	}
}

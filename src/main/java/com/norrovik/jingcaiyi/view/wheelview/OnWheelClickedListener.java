package com.norrovik.jingcaiyi.view.wheelview;

/**
 * Told when a row of the wheel is tapped.
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}

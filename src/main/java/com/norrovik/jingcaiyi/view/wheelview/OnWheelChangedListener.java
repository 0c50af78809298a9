package com.norrovik.jingcaiyi.view.wheelview;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

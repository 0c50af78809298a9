package com.norrovik.jingcaiyi.util;

public class Utils {

	/**
	 * Angle in degrees, 0 up to 360, of (x, y) about (cx, cy), measured from the positive x axis.
	 * Screen y grows downwards, so the angle grows clockwise, the way Matrix.postRotate turns.
	 */
	public static float getAngle(float cx, float cy, float x, float y) {
		float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}
}

package com.norrovik.jingcaiyi.util;

import android.content.Context;
import android.view.View;

public class ActivityUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Measures a view that is not laid out yet, so that getMeasuredWidth and getMeasuredHeight
	 * give the size its content wants.
	 */
	public static void measureView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}

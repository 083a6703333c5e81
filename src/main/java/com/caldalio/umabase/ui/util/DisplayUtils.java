/*
 * Converts density-independent sizes to pixels and reports the current window or display size. The
 * size source switches at API 30.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

	// Converts DP units into PX units
	public static int dp2px(Resources resources, float dp) {
		// The cast truncates. For example, 3dp at density 1.5 gives 4.5 and returns 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	/**
	 * Returns the current display size.
	 */
	public static Point getDisplaySize(Context context) {
		Point displaySize = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// API 30 and above read the current window bounds; older versions fill the point from the
		// default display.
		if (Build.VERSION.SDK_INT >= 30) {
			displaySize.x = wm.getCurrentWindowMetrics().getBounds().width();
			displaySize.y = wm.getCurrentWindowMetrics().getBounds().height();
		}
		else {
			wm.getDefaultDisplay().getSize(displaySize);
		}
		return displaySize;
	}

}

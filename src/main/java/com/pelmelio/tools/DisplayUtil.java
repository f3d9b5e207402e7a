/*
 * Static reads of the context's display metrics; the pixel sizes follow the current orientation.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dip to pixels and reads the screen size from the context's display metrics.
 */
public class DisplayUtil {

	public static int dip(Context context, int dip) {
		// The int is widened to float, so the result matches dipToPx for the same value.
		return dipToPx(context, dip);
	}

	/**
	 * Rounds to the nearest pixel: 3 dip at density 1.5 gives 5.
	 */
	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive values. A negative value is cut toward zero
		// after the shift, so -3 dip at 1.5 gives -4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}

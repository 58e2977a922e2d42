/*
 * Converts dp to pixels as dp times display density, rounded half up: 10 dp at density 2.0 gives
 * 20 px, and 1.3 dp at 1.5 gives (int)(1.95 + 0.5) = 2. dpToPx is the same function.
 */
package com.dorrabex.ticket.util;

import android.content.Context;

/**
 * dp与px换算
 */
public final class DensityUtil {
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}
}

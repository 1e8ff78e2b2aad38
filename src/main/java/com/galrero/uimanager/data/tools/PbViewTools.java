/*
 * Converts dp to whole pixels by display density, rounding half up: 3dp at density 1.5 gives 5 px.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;

public class PbViewTools {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

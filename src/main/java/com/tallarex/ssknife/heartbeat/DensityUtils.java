package com.tallarex.ssknife.heartbeat;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {

	/**
	 * dp to whole pixels by the display's density, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Converts dp to pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives
 * (int)(4.5 + 0.5) = 5.
 */
package com.zalnolix.android.commons.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

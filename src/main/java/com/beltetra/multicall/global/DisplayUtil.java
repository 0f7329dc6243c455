/*
 * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 is
 * 28.0, which the cast makes 28 px.
 */
package com.beltetra.multicall.global;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(float dipValue, Context context) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Converts dp to pixels by the screen density; adding 0.5 before the int cast rounds, so 10dp at
 * density 1.5 gives 15.
 */
package com.xs.common;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

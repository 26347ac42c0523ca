/*
 * Converts dp to px, rounding to nearest: 15 dp at density 1.5 is 22.5, and adding 0.5 before the
 * cast gives 23.
 */
package com.tapsdk.antiaddictionui.utils;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

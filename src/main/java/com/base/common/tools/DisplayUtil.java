/*
 * Converts dp to pixels with the system density, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package com.base.common.tools;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

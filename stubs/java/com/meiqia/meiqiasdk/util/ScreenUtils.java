/* Stand-in for a Meiqia SDK helper (com.meiqia.meiqiasdk.util), which no registry serves. */
package com.meiqia.meiqiasdk.util;

import android.content.Context;

public class ScreenUtils {

    private ScreenUtils() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

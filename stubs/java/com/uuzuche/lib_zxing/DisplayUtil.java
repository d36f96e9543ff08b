/* Stand-in for uuzuche lib_zxing (com.uuzuche.lib_zxing), which no registry serves: the library's screen
 * metrics holder. DisplayConfig fills it before the scan screen opens. */
package com.uuzuche.lib_zxing;

import android.content.Context;

public class DisplayUtil {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;
    public static int densityDpi;
    public static int screenWidthDip;
    public static int screenHeightDip;

    /** Converts px to dp for the context's screen density. */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}

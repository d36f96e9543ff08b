/* Stand-in for uuzuche lib_zxing (com.uuzuche.lib_zxing), which no registry serves: the library's screen
 * metrics holder, under the decompiled name the app uses. DisplayConfig fills it before the scan screen
 * opens; a/b = width/height in px, c = density, d = densityDpi, e/f = width/height in dp. */
package com.uuzuche.lib_zxing;

import android.content.Context;

public class a_2 {
    public static int a;
    public static int b;
    public static float c;
    public static int d;
    public static int e;
    public static int f;

    /** Converts px to dp for the context's screen density. */
    public static int a(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}

/*
 * Copies the current display metrics into DisplayUtil's static fields so that code reading them
 * sees this device's screen.
 */
package com.allerel.buyer.display;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uuzuche.lib_zxing.DisplayUtil;

public class DisplayConfig {
	public static void apply(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DisplayUtil.density=metrics.density;
		DisplayUtil.densityDpi=metrics.densityDpi;
		DisplayUtil.screenWidthPx=metrics.widthPixels;
		DisplayUtil.screenHeightPx=metrics.heightPixels;
		// Dip sizes are derived from the pixel sizes through px2dip with the application context.
		DisplayUtil.screenWidthDip=DisplayUtil.px2dip(context.getApplicationContext(), metrics.widthPixels);
		DisplayUtil.screenHeightDip=DisplayUtil.px2dip(context.getApplicationContext(), metrics.heightPixels);
	}
}

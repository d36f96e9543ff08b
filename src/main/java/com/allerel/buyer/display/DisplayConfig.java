package com.allerel.buyer.display;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uuzuche.lib_zxing.a_2;

public class DisplayConfig {
	public static void apply(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		a_2.c=metrics.density;
		a_2.d=metrics.densityDpi;
		a_2.a=metrics.widthPixels;
		a_2.b=metrics.heightPixels;
		a_2.e=a_2.a(context.getApplicationContext(), metrics.widthPixels);
		a_2.f=a_2.a(context.getApplicationContext(), metrics.heightPixels);
	}
}

/*
 * Plain holder that ties a list position to an image view and its caption text.
 */
package com.base.common.gui.widget;

import android.widget.ImageView;

public class ImageHolder {
	public int position;
	public ImageView image;
	public String text;
}

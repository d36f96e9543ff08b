/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves: one button of a
 * row's swipe menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private String title;
    private Drawable background;
    private int width;
    private int titleSize = 15;   // sp
    private int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Background of the button. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /** Width of the button in px. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /** Title text size in sp. */
    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** Title colour. */
    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getTitleColor() {
        return titleColor;
    }
}

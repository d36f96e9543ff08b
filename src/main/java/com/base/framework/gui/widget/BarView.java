package com.base.framework.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <p/>
 * 开始position is 0.
 */
public class BarView extends LinearLayout implements View.OnClickListener {

    private OnClickListener clickListener;

    private int selectedId = 0;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only children present at call time get this as their click handler; children added later do
     * not.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;

        View child;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            child = getChildAt(i);
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
    }

    public void setSelectedId(int childId) {
        selectChild(childId, true);
    }

    /**
     * 将指定 id 的子 View 设为选中（isSelected 为 false 时取消选中），isSelected 为 true 时记录为当前选中项
     *
     * @param childId
     * @param isSelected
     */
    public void selectChild(int childId, boolean isSelected) {
        // Selecting another id first deselects the previous one; when isSelected is false the
        // view is deselected and the stored id stays the same.
        if (isSelected && childId != selectedId) {
            selectChild(selectedId, false);
        }
        if (isSelected) {
            selectedId = childId;
        }
        View child = findViewById(childId);
        if (child != null) {
            child.setSelected(isSelected);
        }
    }

    @Override
    public void onClick(View child) {
        int clickedId = child.getId();
        // A click on the child whose id matches the stored id is not passed on to the listener.
        if (clickedId == selectedId) {
            return;
        }
        if (clickListener != null) {
            clickListener.onClick(child);
        }
    }

    public interface OnClickListener {
        void onClick(View child);
    }
}

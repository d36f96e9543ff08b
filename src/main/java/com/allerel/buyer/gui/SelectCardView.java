/*
 * Lays out one selectable TextView per BaseSelect, flowing the views left to right and wrapping to
 * a new row when a view does not fit. Selection lives in each item, stored as the view's tag, and
 * is mirrored onto the view's selected flag. getSelected reads the selection back from items.
 * setItems rebuilds the children through addView, which sets their margins and click handler. Each
 * click, and each setItems call, reports the current selection to the listener.
 */
package com.allerel.buyer.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.common.tools.DisplayUtil;
import com.allerel.buyer.R;
import com.allerel.buyer.bean.BaseSelect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectCardView extends FrameLayout {

    public interface OnSeletChanged {
        void onChanged(ArrayList<BaseSelect> selects);
    }

    private ArrayList<BaseSelect> items = new ArrayList<>();

    boolean singleSelect;
    private OnSeletChanged changedListener;
    /**
     * Style attribute used for each new TextView; changing it affects only views created by later
     * setItems calls.
     */
    private int styleAttr = R.attr.daHuoText;

    public SelectCardView(Context context) {
        this(context, null);
    }

    public SelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures each child with spec 0 (UNSPECIFIED) so it takes its natural size, then simulates
     * row wrapping to total the height. The result can only grow the measured height, never shrink
     * it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int totalHeight = getPaddingBottom() + getPaddingTop();
        int drawWidth = 0;
        for (int idx = 0; idx < getChildCount(); idx++) {
            View view = getChildAt(idx);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            view.measure(0, 0);
            // The first child opens the first row, so its height is always counted.
            if (idx == 0) {
                totalHeight += (view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // A child that overflows starts a new row and adds a row height, unless the row is
            // still empty. Each new row is counted at the height of the child that wrapped.
            if (view.getMeasuredWidth() + drawWidth > contentWidth) {
                if (drawWidth != 0) {
                    totalHeight += (view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
                drawWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            } else {
                drawWidth += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }

        if (totalHeight > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // left and right come in parent coordinates, but children are laid out relative to this
        // view, so both are moved to start at 0.
        right -= left;
        left = 0;
        // l and t are the cursor where the next child begins.
        int t = getPaddingTop();
        int l = left + getPaddingLeft();
        for (int idx = 0; idx < getChildCount(); idx++) {
            View view = getChildAt(idx);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int childLeft = l + lp.leftMargin;
            int childTop = t + lp.topMargin;
            // If the child does not fit past the cursor, it moves to a new row. When the cursor is
            // already at the row start, only its left edge is reset. Example with no padding, 5 px
            // margins and right = 300: a 120 px child goes at 5 to 125 and l becomes 130. A second
            // goes at 135 to 255 and l becomes 260. A third gives 120 + 265 + 5 > 300, so it wraps
            // to the next row at 5.
            if (view.getMeasuredWidth() + childLeft + lp.leftMargin > right) {
                if (l != left + getPaddingLeft()) {
                    t = t + lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;
                    childTop = t + lp.topMargin;
                }
                childLeft = left + getPaddingLeft() + lp.leftMargin;
            }

            int childRight = childLeft + view.getMeasuredWidth();
            // A child still too wide for the row is clipped to the right edge, and the cursor
            // moves to a new row.
            if (childRight + lp.rightMargin > right) {
                childRight = right - lp.rightMargin;
                l = left + getPaddingLeft();
                t = t + lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;
            } else {
                l = childRight + lp.rightMargin;
            }

            view.layout(childLeft, childTop, childRight, childTop + view.getMeasuredHeight());
        }
    }

    /**
     * Only this single-argument addView sets the 5 dp margins and the toggle click handler. A new
     * TextView has no params, so FrameLayout supplies its own LayoutParams, which makes the cast
     * hold.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int margin = DisplayUtil.dpToPx(5);
        lp.bottomMargin = lp.topMargin = lp.leftMargin = lp.rightMargin = margin;
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Computed before single mode clears all items. Clicking an already selected item
                // in single mode therefore leaves nothing selected.
                boolean selected = !isViewSelected(view);
                if (singleSelect) {
                    setSelectSingle(true);
                }
                setViewSelected(view, selected);
                notifyChanged();
            }
        });
        // Copies the item's stored state onto the view, so items that arrive already selected are
        // shown as selected.
        child.setSelected(isViewSelected(child));
    }

    final void notifyChanged() {
        if (changedListener != null) {
            changedListener.onChanged(getSelected());
        }
    }

    private boolean isViewSelected(View view) {
        // A view without a BaseSelect tag counts as unselected.
        return view != null && view.getTag() instanceof BaseSelect ? ((BaseSelect) view.getTag()).isSelected() : false;
    }

    final void setViewSelected(View view, boolean selected) {
        view.setSelected(selected);
        if (view != null && view.getTag() instanceof BaseSelect) {
            ((BaseSelect) view.getTag()).setSelected(selected);
        }
    }

    /**
     * Copies into the view's own list, and null clears everything. It ends by notifying so the
     * listener sees the initial selection.
     */
    public void setItems(List<? extends BaseSelect> selects) {
        items.clear();
        if (selects != null) {
            items.addAll(selects);
        }
        removeAllViews();
        BaseSelect item;
        TextView textView;
        Iterator<BaseSelect> iterator = items.iterator();
        while (iterator.hasNext()) {
            item = iterator.next();
            textView = new TextView(getContext(),null, styleAttr);
            textView.setText(item.toString());
            textView.setTag(item);
            addView(textView);
        }
        requestLayout();
        notifyChanged();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList getData() {
        return items;
    }

    /**
     * Turning single mode on deselects every item without notifying the listener. Turning it off
     * leaves the current states unchanged.
     */
    public void setSelectSingle(boolean singleSelect) {
        this.singleSelect = singleSelect;
        if (singleSelect) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (isViewSelected(view)) {
                    setViewSelected(view, false);
                }
            }
        }
    }

    /**
     * Results follow the order of items, not the order of clicks.
     */
    public ArrayList getSelected() {
        ArrayList<BaseSelect> selected = new ArrayList<>();
        for (BaseSelect item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void setSingleStyle(int styleAttr) {
        this.styleAttr = styleAttr;
    }

    public void setChangedListener(OnSeletChanged changedListener) {
        this.changedListener = changedListener;
    }
}

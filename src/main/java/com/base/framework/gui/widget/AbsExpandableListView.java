/*
 * An expandable list that tells an enclosing refresh layout, through CanMoveListener, whether it
 * sits at its top or bottom edge and whether it is scrolling. It registers itself as its own
 * scroll listener, so onScroll keeps atBottom and scrolling current for cantMoveUp and onMove to
 * read. Group taps are consumed, and touch interception is declined once a gesture has moved
 * further sideways than vertically.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class AbsExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, AbsRefreshLoadLayout.CanMoveListener {
    /**
     * Set by onScroll when the last visible position reaches the item count; cantMoveUp requires
     * it to be true.
     */
    private boolean atBottom = false;
    private int scrollState;
    private int scrollEnd;
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean scrolling = false;

    public AbsExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks every group click as handled, so tapping a group header
                // does not expand or collapse it.
                return true;
            }
        });
    }

    public AbsExpandableListView(Context context) {
        this(context, null);
    }

    @Override
    public boolean cantMoveDown() {
        // True only when a first child exists, the view is visible, and the list is empty or
        // position 0 is shown with its top at or below the list's top edge; a top of -5 means it
        // is partly scrolled off, so false.
        if (getChildAt(0) == null || getVisibility() != VISIBLE || (getCount() != 0 && !(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0))) {
            return false;
        }

        return true;
    }

    @Override
    public boolean cantMoveUp() {
        if (getCount() == 0) {
            return false;
        }
        boolean flag = false;
        // isAutoLoadMore returns false in this class, so unless it is overridden the second branch
        // decides.
        if (isAutoLoadMore()) {
            if (getCount() != 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight() && atBottom) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            // getChildAt takes an index relative to the first visible position, so last minus
            // first picks the last on-screen child, whose bottom must fit in the measured height.
            if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight() && atBottom) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public boolean onMove() {
        return scrolling;
    }

    @Override
    public boolean isAutoLoadMore() {
        return false;
    }

    @Override
    public void addAutoLoadingView(View view) {

    }

    @Override
    public void removeAutoLoadingView(View view) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException thrown while drawing children is caught here and not
        // rethrown.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0F;
                totalDeltaX = 0F;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                // Movement is summed as absolute steps since ACTION_DOWN: moves of (10,3) then
                // (5,4) give 15 sideways against 7 vertical, so false is returned and the children
                // keep the gesture.
                totalDeltaX += Math.abs(x - lastTouchX);
                totalDeltaY += Math.abs(y - lastTouchY);
                lastTouchX = x;
                lastTouchY = y;
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        scrollEnd = firstVisibleItem + visibleItemCount;
        scrolling = scrollState != SCROLL_STATE_IDLE;
        // Example: first visible 5 plus 3 visible equals a count of 8, so atBottom is true.
        atBottom = scrollEnd == getCount();
    }

}

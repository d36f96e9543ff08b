/*
 * A list view that answers a refresh layout's CanMoveListener queries about whether it is at its
 * top or bottom and whether it is scrolling. It is its own scroll listener, so onScroll keeps
 * atBottom, scrolling and scrollEnd current for cantMoveUp and onMove. It remembers the adapter
 * passed to setAdapter so callers can get it back unwrapped. Touch interception is declined once
 * sideways movement exceeds vertical movement.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

@SuppressWarnings("ALL")
public class AbsPullToRefreshListView extends ListView implements AbsListView.OnScrollListener, AbsRefreshLoadLayout.CanMoveListener {
    private boolean atBottom = false;
    private int scrollState;
    int scrollEnd;
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean scrolling = false;

    public AbsPullToRefreshListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
        // Over-scroll is allowed even when the content is too short to scroll.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public AbsPullToRefreshListView(Context context) {
        this(context, null);
    }

    public AbsPullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean cantMoveDown() {
        // getChildAt(0) is checked first, so a list with no laid-out children never counts as at
        // its top.
        if (getChildAt(0) == null
                || getVisibility() != VISIBLE
                || (getCount() != 0 && !(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0))) {
            return false;
        }

        return true;
    }

    @Override
    public boolean cantMoveUp() {
        // Lists with fewer than 20 rows besides headers and footers never report their bottom: a
        // count of 22 with one header and two footers leaves 19, so false.
        if (getCount() == 0 || getCount() - getHeaderViewsCount() - getFooterViewsCount() < 20) {
            return false;
        }
        boolean flag = false;
        if (isAutoLoadMore()) {
            if (getCount() != 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight() && atBottom) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            // The last on-screen child must fit inside the measured height, and onScroll must have
            // seen the last position.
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
    public void addAutoLoadingView(View layoutView) {
    }

    @Override
    public void removeAutoLoadingView(View layoutView) {
    }

    /**
     * The adapter exactly as passed to setAdapter.
     */
    Adapter adapter;

    /**
     * @param adapter ListAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * ListView.getAdapter returns a wrapper once headers or footers are added; this returns the
     * adapter that was passed in.
     */
    public ListAdapter getSetAdapter() {
        return (ListAdapter) adapter;
    }

    /**
     * Zeroes scrollEnd when notified while the stored adapter has no items.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null
                    && adapter.getCount() == 0) {
                scrollEnd = 0;
            }
        }

        @Override
        public void onInvalidated() {
            if (adapter != null
                    && adapter.getCount() == 0) {
                scrollEnd = 0;
            }
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException thrown while drawing children is caught and not rethrown.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * 记录下上次的竖直方向上的位移 和 水平方向上的位移 判断如果水平方向上的位移大于竖直方向上的位移就不拦截滑动事件
     */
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
                totalDeltaX += Math.abs(x - lastTouchX);
                totalDeltaY += Math.abs(y - lastTouchY);
                lastTouchX = x;
                lastTouchY = y;
                // With moves of (4,4) then (1,0) the sums are 5 and 4, so the second move returns
                // false and the children get the gesture.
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
        // Example: first visible 10 plus 6 visible equals a count of 16, so atBottom becomes true.
        atBottom = (scrollEnd == getCount());
    }

}

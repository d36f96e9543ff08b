/*
 * A header-capable grid that answers a refresh layout's CanMoveListener queries about whether it
 * is at its top or bottom and whether it is scrolling. It listens to its own scroll events to keep
 * scrolling and scrollEnd current. For non-cursor adapters it keeps its own adapter reference and
 * attaches a DataSetObserver that zeroes scrollEnd when the data becomes empty. Touch interception
 * is declined once sideways movement exceeds vertical movement.
 */
package com.base.framework.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

@SuppressWarnings("ALL")
public class AbsPullToRefreshGridView extends HeaderGridView implements AbsListView.OnScrollListener, AbsRefreshLoadLayout.CanMoveListener {
    private int scrollState;
    /**
     * One past the last visible position, as reported by onScroll; zeroed when the adapter is
     * cleared or its data empties.
     */
    int scrollEnd;
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean scrolling = false;

    public AbsPullToRefreshGridView(Context context) {
        super(context);
        setupScrollListener(context);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener(context);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        setupScrollListener(context);
    }

    /**
     * Setup a scroll listener by default
     */
    private void setupScrollListener(Context context) {
        setOnScrollListener(this);
    }

    /**
     * The non-cursor adapter last given to setAdapter, the one dataSetObserver is attached to.
     */
    Adapter adapter;

    /**
     * @param adapter ListAdapter
     */
    public void setAdapter(ListAdapter adapter) {
        // Cursor adapters go straight to super; the stored adapter and the observer registration
        // are left as they were.
        if (adapter instanceof CursorAdapter) {
            super.setAdapter(adapter);
        } else {
            // Detaching from the previous adapter first keeps this path from leaving the observer
            // attached to two adapters at once.
            if (this.adapter != null && dataSetObserver != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }

            super.setAdapter(adapter);
            this.adapter = adapter;
            if (adapter == null) {
                scrollEnd = 0;
            }

            if (this.adapter != null) {
                this.adapter.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    /**
     * On change or invalidation, scrollEnd is reset only if the observed adapter now holds no
     * items.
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
    public boolean cantMoveDown() {
        // A non-empty grid that has not laid out its children yet does not count as at the top.
        if (getVisibility() != VISIBLE || (getCount() != 0 && !(getFirstVisiblePosition() == 0 && getChildAt(0) != null
                && getChildAt(0).getTop() >= 0))) {
            return false;
        }
        // An empty but visible grid counts as being at its top.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean cantMoveUp() {
        boolean flag = false;
        // An empty grid never reports itself at its bottom.
        if (getCount() == 0) {
            flag = false;
        } else {
            final int lastItem = getLastVisiblePosition();
            final int first = getFirstVisiblePosition();
            if (isAutoLoadMore()) {
                // Auto-load branch: true when at most three rows of items remain past the last
                // visible position and the last child reaches the bottom edge; with 4 columns, 30
                // items and last visible 20, the remaining 10 is within 12.
                if (getCount() - lastItem <= getNumColumns() * 3 && getChildAt(lastItem - first) != null
                        && getChildAt(lastItem - first).getBottom() >= getMeasuredHeight()) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                // Without auto-load, only the last on-screen child's bottom fitting inside the
                // measured height decides; no scroll flag is checked here.
                if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                        && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // An IndexOutOfBoundsException thrown while drawing children is caught and not
            // rethrown.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onMove() {
        return scrolling;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
                // Example: moves of (2,8) then (9,1) sum to 11 sideways against 9 vertical, so the
                // second move returns false without asking super.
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
        // Scrolling means any scroll state other than idle, as last reported to
        // onScrollStateChanged.
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

}

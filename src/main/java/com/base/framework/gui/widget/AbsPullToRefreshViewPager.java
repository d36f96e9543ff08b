/*
 * A view pager that answers a refresh layout's CanMoveListener queries by forwarding them to the
 * listener at the current page's index in listViews. Each call looks the page up again, so the
 * answers follow page changes; with no listeners the queries report false.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class AbsPullToRefreshViewPager extends ViewPager implements AbsRefreshLoadLayout.CanMoveListener {

    public AbsPullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPullToRefreshViewPager(Context context) {
        this(context, null);
    }

    private CanMoveListener currentListView;
    /**
     * Indexed by getCurrentItem, so it needs an entry for every page up to the current one; a
     * shorter list makes get throw IndexOutOfBoundsException.
     */
    private List<CanMoveListener> listViews = new ArrayList<CanMoveListener>();

    /**
     * Sets the listeners of the pages, one per page in page order.
     */
    public void setListViews(List<CanMoveListener> listViews) {
        // The list is kept by reference, not copied.
        this.listViews = listViews;
    }

    @Override
    public boolean cantMoveDown() {
        currentListView = getCurrentListView();
        return currentListView != null && currentListView.cantMoveDown();
    }

    @Override
    public boolean cantMoveUp() {
        currentListView = getCurrentListView();
        return currentListView != null && currentListView.cantMoveUp();
    }

    @Override
    public boolean onMove() {
        currentListView = getCurrentListView();
        return currentListView != null && currentListView.onMove();
    }

    @Override
    public boolean isAutoLoadMore() {
        // Always false here; the current page's own setting is not consulted.
        return false;
    }

    @Override
    public void addAutoLoadingView(View layoutView) {
        // Loading views are passed to the current page's listener; an empty list makes this a
        // no-op.
        if (listViews.isEmpty()) {
            return;
        }

        currentListView = listViews.get(getCurrentItem());
        if (currentListView != null) {
            currentListView.addAutoLoadingView(layoutView);
        }
    }

    @Override
    public void removeAutoLoadingView(View layoutView) {
        if (listViews.isEmpty()) {
            return;
        }

        currentListView = listViews.get(getCurrentItem());
        if (currentListView != null) {
            currentListView.removeAutoLoadingView(layoutView);
        }
    }

    private CanMoveListener getCurrentListView() {
        if (listViews == null || listViews.size() <= 0) {
            return null;
        }
        return listViews.get(getCurrentItem());
    }
}

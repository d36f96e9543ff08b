/*
 * Shows the current user's goods in a pull-to-refresh list, fetched 20 per page from
 * curUserItemsUrl; each row prints the item name and price, and tapping a row opens GoodsUp with
 * that item's id. Refresh and the first content load request page 1, which replaces the rows,
 * while load-more requests append to them. A page shorter than 20 tells the layout that nothing
 * more remains, and a return from the edit screen with result code 21 reloads page 1.
 */
package com.allerel.buyer.fragment.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;

import java.util.List;

/**
 * 当前用户的商品列表，每页20条；点击商品进入编辑
 */
public class GoodsList extends BuyerFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    ArrayAdapter<Goods> adapter;
    AbsPullToRefreshListView listView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle("商品列表").setDefaultStyle().setLeftImage(R.drawable.icon_arrow_left);
        listView = new AbsPullToRefreshListView(getBaseActivity());
        // ArrayAdapter fills tv1 from each item's toString, so the row text comes from
        // Goods.toString.
        adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_dang_kou_manager, R.id.tv1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = GeneralFragmentActivity.createIntent(getBaseActivity(), GoodsUp.class);
                // Type 2 and the tapped item's id go to GoodsUp; request code 11 is the value
                // onActivityResult matches.
                intent.putExtra("type", 2);
                intent.putExtra("goodsId", adapter.getItem(position).itemId);
                startActivityForResult(intent, 11);
            }
        });
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(),
                listView, null, listView, this);
        refreshLoadLayout.setTitleLineVisible(true);
        return refreshLoadLayout;
    }

    @Override
    protected void onContentReady() {
        requestList(1);
    }

    private void requestList(final int page) {
        NetUtils.newGetter(getBaseActivity()).addQueryStringParameter("currentPage", "" + page)
                .addQueryStringParameter("pageSize", "20")
                .send(ApiEndpoints.curUserItemsUrl, new FragmentRequestCallback(this, false, Goods.class, true) {
                    @Override
                    public void onData(Object data) {
                        // A page is short when it has fewer than 20 rows: a page of 20 keeps
                        // load-more open, and a page of 7 ends it.
                        loaded(page, ((List<Goods>) data).size() < 20);
                        if (page == 1) {
                            // Page 1 replaces the rows so a refresh never duplicates them; later
                            // pages only append.
                            adapter.clear();
                        }
                        hideEmptyView();
                        adapter.addAll((List<Goods>) data);
                    }

                    @Override
                    public void onEmptyData() {
                        // An empty reply always ends loading; on page 1 it also empties the list
                        // and shows the empty view, while an empty later page keeps the existing
                        // rows.
                        loaded(page, true);
                        if (page == 1) {
                            adapter.clear();
                            showEmptyView(true);
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A failure passes noMore false, so a failed load-more can be tried again;
                        // the empty view appears only when page 1 fails, and the current rows
                        // stay.
                        loaded(page, false);
                        if (page == 1) {
                            showEmptyView(true);
                        }
                    }
                });
    }

    /** Ends the pull that asked for this page: a refresh settles, a load stops at a short page. */
    private void loaded(int page, boolean noMore) {
        if (page == 1) {
            refreshLayout.reset();
        } else {
            refreshLayout.setOnLoadComplete(noMore);
        }
    }

    @Override
    public void onRefreshing(int page, int pageSize) {
        // The page argument is ignored: a refresh always restarts from page 1.
        onContentReady();
    }

    @Override
    public void onLoading(int page, int pageSize) {
        requestList(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen opened with request 11 and returning result 21 reloads the list
        // from page 1.
        if (requestCode == 11 && resultCode == 21) {
            onContentReady();
        }
    }

    /**
     * Row model for one goods item; itemId is sent as goodsId on a tap, and the name and price
     * form the row text, for example "Shirt  ￥35".
     */
    static class Goods extends AbstractBaseObj {
        String itemId;
        String itemName;
        String purchasePrice;

        @Override
        public String toString() {
            return itemName + "  ￥" + purchasePrice;
        }
    }
}

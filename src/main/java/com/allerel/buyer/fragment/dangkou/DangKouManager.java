/*
 * Shows the supplier's stalls in a swipeable list that can be refreshed, paged and pruned.
 * createContentView builds the title bar, the list and the refresh layout. onContentReady fetches
 * the first page of 20 rows, and onLoading appends later pages through the same requestList path.
 * Swiping a row reveals a delete button, and confirming it sends a delete request. A successful
 * delete, or a return from the add screen with result code 21, reloads the first page through
 * onContentReady. The shared adapter holds the rows of every page loaded since the last first-page
 * load.
 */
package com.allerel.buyer.fragment.dangkou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DisplayUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.bean.SimpleControl;

import java.util.List;

public class DangKouManager extends BuyerFragment implements SwipeMenuListView.OnMenuItemClickListener, RefreshLoadLayout
        .OnRefreshLoadListener {
    /**
     * Each row is drawn by putting StallList.toString into tv1 of item_dang_kou_manager; rows are
     * added by requestList and read back by position in onMenuItemClick.
     */
    ArrayAdapter<StallList> adapter;
    SwipeMenuListView listView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle("档口管理").setDefaultStyle().setLeftImage(R.drawable.icon_arrow_left);
        titleViewBuilder.setRightText("添加档口").setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 is matched in onActivityResult together with result code 21 to
                // reload the list after an add.
                startActivityForResult(GeneralFragmentActivity.createIntent(getBaseActivity(), DangKouAdd.class), 11);
            }
        });
        this.listView = new SwipeMenuListView(getBaseActivity());
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The menu has a single item, so the index passed to onMenuItemClick is not
                // checked.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE3824")));
                deleteItem.setWidth(DisplayUtil.dpToPx(75.0f));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        this.listView.setOnMenuItemClickListener(this);
        this.listView.setSwipeDirection(1);
        this.listView.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
        this.listView.setDividerHeight(1);
        this.adapter = new ArrayAdapter(getBaseActivity(), R.layout.item_dang_kou_manager, R.id.tv1);
        this.listView.setAdapter(this.adapter);
        // This fragment is passed as the refresh and load listener, so a pull calls onRefreshing
        // and a load-more calls onLoading.
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(), this
                .listView, null, this.listView, this);
        refreshLoadLayout.setTitleLineVisible(true);
        return refreshLoadLayout;
    }

    @Override
    protected void onContentReady() {
        // First page, 20 rows, in replace mode; refresh, delete and a return from the add screen
        // all reuse this call.
        requestList("currentPage=1&pageSize=20", false);
    }

    private void requestList(String params, final boolean loadMore) {
        // The reply is parsed into StallPage. The loadMore flag, captured per request, decides
        // whether rows replace the list or are appended to it.
        NetUtils.newGetter(getBaseActivity()).send(ApiEndpoints.supplierStallListUrl + "?" + params, new FragmentRequestCallback(this, false, StallPage.class, false) {
            @Override
            public void onData(Object object) {
                List<StallList> stalls = ((StallPage) object).stallList;
                // A load-more page with a null list adds nothing; only a first-page null list shows
                // the empty view.
                if (loadMore || stalls != null) {
                    if (!loadMore) {
                        DangKouManager.this.adapter.clear();
                    }
                    if (stalls != null)
                        DangKouManager.this.adapter.addAll(stalls);
                    DangKouManager.this.adapter.notifyDataSetChanged();
                    return;
                }
                // Reached only on a first-page load whose page carries a null stall list.
                DangKouManager.this.showEmptyView(true);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                // A failed or empty load-more leaves the rows already shown in place.
                if (!loadMore) {
                    DangKouManager.this.showEmptyView(true);
                }
            }

            @Override
            public void onFailed() {
                if (!loadMore) {
                    DangKouManager.this.showEmptyView(true);
                }
            }
        });
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // The position is captured when the row is swiped, and the item is looked up only when the
        // user confirms the delete.
        new AlertDialog.Builder(getBaseActivity()).setTitle("提示").setMessage("您确定删除吗?").setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stall's cid is sent as the supplierId parameter of the delete request.
                DangKouManager.this.requestDelete(DangKouManager.this.adapter.getItem(position).cid);
            }
        }).setNegativeButton("取消", null).show();
        return false;
    }

    private void requestDelete(String supplierId) {
        // A null or empty id shows a toast and sends no request.
        if (TextUtils.isEmpty(supplierId)) {
            ToastUtils.showText("Id为空!");
            return;
        }
        NetUtils.newGetter(getBaseActivity()).send(ApiEndpoints.supplierDeleteUrl + "?supplierId=" + supplierId, new FragmentRequestCallback(this, true, null) {
            @Override
            protected void onSuccess(ObjectContainer oc) {
                ToastUtils.showText("删除成功");
                // Reloads the first page, so the deleted row disappears through a full replace
                // rather than a local removal.
                DangKouManager.this.onContentReady();
                DangKouManager.this.dismissLoading();
            }
        });
    }

    @Override
    public void onRefreshing(int page, int pageSize) {
        onContentReady();
    }

    @Override
    public void onLoading(int page, int pageSize) {
        // The page number comes from the layout, but the page size is fixed at 20 whatever
        // pageSize is passed; page 2 gives "currentPage=2&pageSize=20".
        requestList(String.format("currentPage=%d&pageSize=%d", page, 20), true);
    }

    /**
     * One stall row as parsed from the list reply.
     */
    public static class StallList extends SimpleControl {
        public String buildingId;
        public String buildingName;
        public String cid;
        public String floor;
        public String floorId;
        public String level;
        public String name;
        public String parentId;
        public String stallId;
        public String stallSlogan;
        public String status;
        public String supplierType;

        @Override
        public String toString() {
            // Text shown in the list row; buildingName "A", floor "3", name "X" gives "A 3 X".
            return this.buildingName + " " + this.floor + " " + this.name;
        }
    }

    /**
     * Wrapper for the list reply, whose stallList may be null.
     */
    class StallPage extends AbstractBaseObj {
        List<StallList> stallList;

        private StallPage() {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes are ignored, so backing out of the add screen does not
        // reload.
        if (requestCode == 11 && resultCode == 21) {
            onContentReady();
        }
    }
}

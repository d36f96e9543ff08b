/*
 * Shows a summary of four promotion figures, each panel giving today's and yesterday's value and a
 * chart. onContentReady requests the user data index, and onData passes each of its four
 * SingleExtendDetail parts to showDetail with a panel index from 1 to 4. That index matches the
 * view ids parent1 to parent4. Tapping a panel opens ExtendSingleDetail with a title, a series
 * label and a detail URL ending in "&day=", to which that screen appends a day count.
 */
package com.allerel.buyer.fragment.extend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.ApiRequests;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.gui.ChartsView;

import java.io.Serializable;
import java.util.List;

public class ExtendDataDetail extends BuyerFragment implements View.OnClickListener {
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle("数据明细").setDefaultStyle().setLeftImage(R.drawable.icon_arrow_left);
        View content = inflater.inflate(R.layout.fm_extend_data_detail, null);
        // All four panels share onClick, which tells them apart by view id.
        content.findViewById(R.id.parent1).setOnClickListener(this);
        content.findViewById(R.id.parent2).setOnClickListener(this);
        content.findViewById(R.id.parent3).setOnClickListener(this);
        content.findViewById(R.id.parent4).setOnClickListener(this);
        RefreshLoadLayout layout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(), content, null,
                null, null);
        layout.setTitleLineVisible(true);
        return layout;
    }

    @Override
    protected void onContentReady() {
        // The reply is parsed into UserDataIndex, and its fields are mapped to panels in a fixed
        // order.
        ApiRequests.sendUserDataIndex(new FragmentRequestCallback(this, true, UserDataIndex.class) {
            @Override
            public void onData(Object object) {
                UserDataIndex dataIndex = (UserDataIndex) object;
                ExtendDataDetail.this.showDetail(dataIndex.promoteUserType, 1);
                ExtendDataDetail.this.showDetail(dataIndex.promoteAmountLevel1, 2);
                ExtendDataDetail.this.showDetail(dataIndex.promoteAmountLevel2, 3);
                ExtendDataDetail.this.showDetail(dataIndex.promoteCommissionAmount, 4);
            }
        });
    }

    final void showDetail(SingleExtendDetail detail, int index) {
        // The panel is found by resource name in the package "com.allerel.buyer", so index 3
        // resolves to parent3.
        ViewGroup parent = (ViewGroup) getView().findViewById(getResources().getIdentifier("parent" + index, "id",
                "com.allerel.buyer"));
        ((TextView) parent.findViewById(R.id.tv1))
                .setText("今日 " + (index == 1 ? String.format("%.0f", detail.today) :
                        String.format("%.2f", detail.today)));
        ((TextView) parent.findViewById(R.id.tv2))
                .setText("昨日 " + (index == 1 ? String.format("%.0f", detail.yesterday) :
                        String.format("%.2f", detail.yesterday)));
        ((ChartsView) parent.findViewById(R.id.chart)).setData(detail.list);
    }

    /**
     * Shape of the data index reply, with one detail block per panel.
     */
    class UserDataIndex extends AbstractBaseObj {
        public SingleExtendDetail promoteAmountLevel1;
        public SingleExtendDetail promoteAmountLevel2;
        public SingleExtendDetail promoteCommissionAmount;
        public SingleExtendDetail promoteUserType;

        private UserDataIndex() {
        }
    }

    public static class SingleExtendDetail implements Serializable {
        public List<DayData> list;
        public double today;
        public double yesterday;

        /**
         * One chart point; getValue hands the amount to ChartsView.
         */
        public static class DayData extends AbstractBaseObj implements ChartsView.ChartItem {
            public double amount;
            public String date;

            @Override
            public double getValue() {
                return this.amount;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = GeneralFragmentActivity.createIntent(v.getContext(), ExtendSingleDetail.class);
        String title = "";
        // The type parameter chosen below selects the series on the detail screen.
        String url = ApiEndpoints.dsmUserDataDetailUrl + "?type=";
        // The default series label is used for panels 2 and 3.
        String seriesTitle = "交易金额";
        if (v.getId() == R.id.parent1) {
            title = "推广用户注册数";
            url = url + "revenue_registe";
            seriesTitle = "新增推广注册数";
        } else if (v.getId() == R.id.parent2) {
            title = "一级推荐交易金额";
            url = url + "revenue_level_1";
        } else if (v.getId() == R.id.parent3) {
            title = "二级推荐交易金额";
            url = url + "revenue_level_2";
        } else if (v.getId() == R.id.parent4) {
            title = "推广佣金";
            url = url + "revenue_commission";
            seriesTitle = "推广佣金";
        }
        intent.putExtra("title", title);
        intent.putExtra("title1", seriesTitle);
        // For example, parent2 gives "...?type=revenue_level_1&day=", and ExtendSingleDetail
        // appends 7, 15 or 30.
        intent.putExtra("url", url + "&day=");
        startActivity(intent);
    }
}

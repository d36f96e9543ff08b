/*
 * Shows one promotion series over the last 7, 15 or 30 days as a chart plus a list of dated rows,
 * switched by a radio group in the list header. The URL from the intent ends in "&day=", and the
 * selected range's day count is appended to it. Each range has its own Adapter, which keeps the
 * reply, so switching back to a loaded range redraws from memory without a request.
 * Adapter.setData stores rows in reverse of the server order for the list, while the chart
 * receives them in server order. The value format is chosen once in onAttach from the URL.
 */
package com.allerel.buyer.fragment.extend;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DateUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiRequests;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.fragment.extend.ExtendDataDetail.SingleExtendDetail.DayData;
import com.allerel.buyer.gui.ChartsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendSingleDetail extends BuyerFragment {
    /**
     * One adapter per range, created with the fragment and kept across range switches as a cache.
     */
    Adapter adapter15Days = new Adapter();
    Adapter adapter30Days = new Adapter();
    Adapter adapter7Days = new Adapter();
    /**
     * The range currently shown; requestDetail compares against it before charting a reply.
     */
    Adapter currentAdapter;
    ListView listView;
    RadioGroup rangeGroup;
    String url;
    String valueFormat;
    ChartsView chartView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.url = getActivityIntent().getStringExtra("url");
        // The registration series is shown as a whole number and the others as currency, so 12.5
        // is shown as "￥12.50".
        this.valueFormat = this.url.contains("revenue_registe") ? "%.0f" : "￥%.2f";
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle(getBaseActivity().getIntent().getStringExtra("title")).setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        this.listView = new ListView(getBaseActivity());
        this.listView.setDivider(null);
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setBackgroundColor(Color.parseColor("#efefef"));
        View header = inflater.inflate(R.layout.header_extend_single, null);
        ((TextView) header.findViewById(R.id.tv2)).setText(getActivityIntent().getStringExtra("title1"));
        this.chartView = (ChartsView) header.findViewById(R.id.chart);
        this.rangeGroup = (RadioGroup) header.findViewById(R.id.radGroup);
        this.rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Adapter adapter = null;
                if (checkedId == R.id.rad1) {
                    adapter = ExtendSingleDetail.this.adapter7Days;
                    // The item count is set before requestDetail because the URL is built from
                    // getItemcount; choosing rad2 appends "15".
                    ExtendSingleDetail.this.chartView.setItemcount(7);
                } else if (checkedId == R.id.rad2) {
                    adapter = ExtendSingleDetail.this.adapter15Days;
                    ExtendSingleDetail.this.chartView.setItemcount(15);
                } else if (checkedId == R.id.rad3) {
                    adapter = ExtendSingleDetail.this.adapter30Days;
                    ExtendSingleDetail.this.chartView.setItemcount(30);
                }
                // An empty adapter triggers a fetch. Because an empty reply leaves it empty,
                // selecting that range again fetches again.
                if (adapter.getData().size() == 0) {
                    ExtendSingleDetail.this.requestDetail(ExtendSingleDetail.this.url + ExtendSingleDetail.this.chartView.getItemcount(), adapter);
                } else {
                    // The kept rows are newest first; the chart gets them back in server order.
                    List<DayData> series = new ArrayList<DayData>(adapter.getData());
                    Collections.reverse(series);
                    ExtendSingleDetail.this.chartView.setData(series);
                }
                // currentAdapter is set after the request is sent; the reply is stored in the
                // adapter of the range it was sent for, and charted only while that range is shown.
                ExtendSingleDetail.this.currentAdapter = adapter;
                ExtendSingleDetail.this.listView.setAdapter(adapter);
            }
        });
        // The header is added as not selectable, so taps on the range buttons do not count as list
        // item clicks.
        this.listView.addHeaderView(header, null, false);
        // Checking rad1 here fires the listener, so the 7-day range is requested while the view is
        // still being built.
        this.rangeGroup.check(R.id.rad1);
        RefreshLoadLayout layout = new RefreshLoadLayout(getContext(), titleViewBuilder.getTitleView(), this.listView,
                null, null, null);
        layout.setTitleLineVisible(true);
        return layout;
    }

    @Override
    protected void onContentReady() {
    }

    private void requestDetail(String detailUrl, final Adapter adapter) {
        // The reply is handed to onData as a list of DayData for the range whose adapter was
        // captured.
        ApiRequests.sendTo(detailUrl, new FragmentRequestCallback(this, true, DayData.class, true) {
            @Override
            public void onData(Object object) {
                List<DayData> list = (List) object;
                adapter.setData(list);
                if (adapter == ExtendSingleDetail.this.currentAdapter)
                    ExtendSingleDetail.this.chartView.setData(list);
            }
        });
    }

    class Adapter extends BaseAdapter {
        List<DayData> list = new ArrayList();

        private Adapter() {
        }

        public List getData() {
            return this.list;
        }

        /**
         * Clearing first means a null reply empties the range. The copy is reversed in place, so
         * list position 0 is the server's last entry.
         */
        public void setData(List<DayData> newList) {
            this.list.clear();
            if (newList != null) {
                this.list.addAll(newList);
                Collections.reverse(this.list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public DayData getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever setData replaces the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their two text fields are rewritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extend_single, null);
            }
            DayData data = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv1)).setText(DateUtils.formatTimestamp("yyyy/MM/dd", data
                    .date));
            ((TextView) convertView.findViewById(R.id.tv2))
                    .setText(String.format(ExtendSingleDetail.this.valueFormat, data.amount));
            return convertView;
        }
    }
}

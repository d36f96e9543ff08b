/*
 * Runs a withdrawal screen. onContentReady fetches the cash info (name, account, maximum amount),
 * then fills the labels and the amount hint, wires the fill-all and submit buttons, and loads the
 * first page of withdrawal history. The buttons are wired only inside that reply, so cashInfo is
 * set whenever requestCash runs. History pages extend the ArrayAdapter through loadTakeCashList,
 * driven by the page field from Adapter.getView. requestCash checks the amount against a minimum
 * of 10 and the available total before posting takeAmount; on success it shows a toast and closes
 * the activity.
 */
package com.allerel.buyer.fragment.extend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DateUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;

import java.util.ArrayList;

public class RequestCash extends BuyerFragment {

    private ListView listView;
    Adapter adapter;
    View parentView;
    /**
     * The last history page requested; it starts at 1 to match the first load in onContentReady.
     */
    private int page = 1;
    EditText amountInput;
    CashInfo cashInfo;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleBuilder = new TitleViewBuilder(getBaseActivity());
        titleBuilder.setTitle("申请提现").setDefaultStyle().setLeftImage(R.drawable.icon_arrow_left);
        View view = inflater.inflate(R.layout.fm_request_cash, null);
        amountInput = (EditText) view.findViewById(R.id.ed1);
        parentView = view.findViewById(R.id.parent);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new Adapter();
        // Empty until the first history reply arrives.
        listView.setAdapter(adapter);
        RefreshLoadLayout layout = new RefreshLoadLayout(getContext(), titleBuilder.getTitleView(), view, null, null, null);
        layout.setTitleLineVisible(true);
        return layout;
    }

    @Override
    protected void onContentReady() {
        NetUtils.newGetter(BaseApplicaton.getInstance()).
                send(ApiEndpoints.dsmUserTakeIndexUrl, new FragmentRequestCallback(this, true, CashInfo.class, false) {
                    @Override
                    public void onData(Object data) {
                        cashInfo = (CashInfo) data;
                        ((TextView) getView().findViewById(R.id.tv1)).setText("姓名：" + cashInfo.userRealName);
                        ((TextView) getView().findViewById(R.id.tv2)).setText("账号：" + cashInfo.alipayAccount);
                        // %.2f rounds to two decimals, so an available 123.456 shows as 123.46.
                        amountInput.setHint(String.format("本次最多转出￥%.2f元", cashInfo.totalTakeAmount));
                        getView().findViewById(R.id.tv4).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // tv4 copies the full available amount into the input, in the same
                                // two-decimal format.
                                amountInput.setText(String.format("%.2f", cashInfo.totalTakeAmount));
                            }
                        });

                        getView().findViewById(R.id.tv3).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Empty or non-numeric text makes Double.valueOf throw, and
                                    // the catch below turns that into a toast; anything thrown
                                    // inside requestCash is caught the same way.
                                    requestCash(Double.valueOf(amountInput.getEditableText().toString()));
                                } catch (Exception e) {
                                    ToastUtils.showText("请正确输入金额。");
                                }
                            }
                        });

                        // isMore is false, so this first page replaces any rows already there.
                        loadTakeCashList("page=1&num=20", false);
                    }
                });
    }

    /**
     * params is a raw query string appended after "?", for example "page=2&num=20".
     */
    final void loadTakeCashList(String params, final boolean isMore) {
        NetUtils.newGetter(BaseApplicaton.getInstance()).
                send(ApiEndpoints.dsmUserTakeDetailUrl + "?" + params, new FragmentRequestCallback(this, true, TakeCashItem.class, true) {

                    @Override
                    public void onData(Object data) {
                        // The first page replaces rows and later pages append; ArrayAdapter.addAll
                        // refreshes the list itself.
                        if (!isMore)
                            adapter.clear();
                        adapter.addAll((ArrayList<TakeCashItem>) data);
                    }

                    @Override
                    public void onEmptyData() {
                        // An empty first page hides the history section; an empty later page
                        // leaves the shown rows as they are.
                        if (!isMore) {
                            parentView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void requestCash(double amount) {
        // The minimum check is strict, so exactly 10 passes, and an amount equal to
        // totalTakeAmount also passes.
        if (amount < 10) {
            ToastUtils.showText("提现金额必须大于10元");
        } else if (amount > cashInfo.totalTakeAmount) {
            ToastUtils.showText("提现金额大于可提金额");
        } else {
            JsonObject params = new JsonObject();
            // The JSON object is only a carrier: JsonUtils.toUrlParams turns it into the
            // URL-parameter string used as the body.
            params.addProperty("takeAmount", amount);
            NetUtils.newPoster(getContext())
                    .setStringEntity(JsonUtils.toUrlParams(params))
                    .send(ApiEndpoints.dsmUserWithDrawUrl, new FragmentRequestCallback(this, true, null, false) {
                        @Override
                        public void onData(Object data) {
                        }

                        @Override
                        protected void onSuccess(ObjectContainer response) {
                            // The base success handling runs first; only after that does the
                            // screen report success and close.
                            super.onSuccess(response);
                            ToastUtils.showText("申请提现成功");
                            finishActivity();
                        }
                    });
        }
    }

    class Adapter extends ArrayAdapter<TakeCashItem> {

        public Adapter() {
            // Passing tv3 as the text view makes super.getView write item.toString(), the
            // formatted amount, into tv3.
            super(getBaseActivity(), R.layout.item_detail_request_cash, R.id.tv3);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TakeCashItem item = getItem(position);
            ((TextView) view.findViewById(R.id.tv2)).setText(DateUtils.formatTimestamp("yyyy/MM/dd HH:mm:ss", item.date));
            ((TextView) view.findViewById(R.id.tv4)).setText(item.status);
            // Same trigger as the promoted-user list, but here page is raised after the request is
            // sent. Example: page 1 with 20 rows asks for page 2 and sets page to 2, and 20 < 40
            // blocks repeats until more rows arrive.
            if (position == ApiEndpoints.pageOffset(page) && getCount() >= page * 20) {
                loadTakeCashList(String.format("page=%d&num=20", page + 1), true);
                page++;
            }
            return view;
        }
    }

    /**
     * Built from the info response by the callback; the private constructor keeps other code from
     * creating one.
     */
    class CashInfo extends AbstractBaseObj {
        public String alipayAccount;
        public String userRealName;
        public double totalTakeAmount;

        private CashInfo() {
        }
    }

    class TakeCashItem extends AbstractBaseObj {
        public double amount;
        public String date;
        public String status;

        @Override
        public String toString() {
            // Supplies tv3's text through the ArrayAdapter, so 12.5 shows as "￥12.50".
            return String.format("￥%.2f", amount);
        }
    }
}

/*
 * Lists the users someone has promoted, in two tabs that each have their own Adapter, with its own
 * rows, page counter and endpoint type. The header's radio group chooses the tab by pointing
 * currentAdapter at one adapter, loading page 1 if that adapter is still empty, and attaching it
 * to the ListView. Further pages load on demand: Adapter.getView calls loadPage once a trigger row
 * is drawn and the last page requested came back full. loadPage records the page on the adapter
 * before sending and keeps the adapter for its callback, so replies land in the right tab.
 */
package com.allerel.buyer.fragment.extend;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DateUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.buyer.R;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyExtend extends BuyerFragment {

    /**
     * The dsm tab uses its own placeholder avatar; the other tab keeps the adapter's default.
     */
    Adapter dsmAdapter = new Adapter("dsm_user", R.drawable.ic_avater_extend1);
    Adapter allerelAdapter = new Adapter("allerel_user");
    /**
     * Points at whichever adapter the radio group last selected; loadPage requests for this one,
     * and its callback fills the adapter it was sent for.
     */
    Adapter currentAdapter;
    ListView listView;
    RadioGroup radioGroup;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleBuilder = new TitleViewBuilder(getBaseActivity());
        titleBuilder.setTitle("我的推广人").setDefaultStyle().setLeftImage(R.drawable.icon_arrow_left);
        listView = new ListView(getBaseActivity());
        listView.setDivider(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        // This header holds the tab radio group and scrolls with the list.
        final View view = inflater.inflate(R.layout.header_my_extend, null);
        this.radioGroup = (RadioGroup) view.findViewById(R.id.radGroup);
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Adapter adapter;
                // rad1 chooses the dsm tab; any other id chooses the allerel tab.
                if (checkedId == R.id.rad1) {
                    adapter = dsmAdapter;
                } else {
                    adapter = allerelAdapter;
                }
                currentAdapter = adapter;
                // Loading only when empty means switching back to a tab keeps its rows and its
                // page counter.
                if (currentAdapter.data.isEmpty()) {
                    loadPage(1);
                }
                listView.setAdapter(currentAdapter);
            }
        });
        // Added before radioGroup.check below, because the listener calls setAdapter; on older
        // Android versions, headers must be added before an adapter is set.
        listView.addHeaderView(view, null, false);
        // Checking rad1 fires the listener, which selects the dsm tab and requests its first page.
        radioGroup.check(R.id.rad1);
        RefreshLoadLayout layout = new RefreshLoadLayout(getContext(), titleBuilder.getTitleView(), listView, null, null, null);
        layout.setTitleLineVisible(true);
        return layout;
    }

    @Override
    protected void onContentReady() {
    }

    private void loadPage(final int page) {
        // Kept for the callback, so a reply that arrives after a tab switch fills its own tab.
        final Adapter adapter = currentAdapter;
        // Stored before the request so the tab's rows know the last page requested.
        currentAdapter.page = page;
        // "num" is 20, the same page size that Adapter.getView multiplies by to decide whether
        // another page exists.
        NetUtils.newGetter(BaseApplicaton.getInstance()).addQueryStringParameter("page", "" + page).
                addQueryStringParameter("num", "20").send(currentAdapter.getUrl(), new FragmentRequestCallback(this, true, PromotedUser.class, true) {
            @Override
            public void onData(Object data) {
                // later pages are appended to the loaded ones
                if (page == 1) {
                    // A page-1 reply replaces the rows, so reloading the first page never
                    // duplicates them.
                    adapter.data.clear();
                }
                adapter.data.addAll((Collection<? extends PromotedUser>) data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Filled from each list entry of the response, using the class passed to the callback; the
     * Adapter reads the private fields directly, since they are in the same outer class.
     */
    private class PromotedUser extends AbstractBaseObj {
        private String phone;
        private String realName;
        private String date;
        private String avatar;
    }

    class Adapter extends BaseAdapter {
        List<PromotedUser> data = new ArrayList<>();
        String type;
        /**
         * The last page requested for this tab.
         */
        int page;
        /**
         * Passed as the last argument to ImageLoader.display for the row's avatar.
         */
        int defaultImg = R.drawable.ic_avater_extend;

        public Adapter(String type) {
            this.type = type;
        }

        public Adapter(String type, int defaultImage) {
            this.type = type;
            this.defaultImg = defaultImage;
        }

        public String getUrl() {
            // The type segment picks the server list, for example "dsm_user" or "allerel_user".
            return ApiEndpoints.dsmUserDataUserDetailUrl + "/" + type;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PromotedUser getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when no recycled view is given.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_extend, null);
            }
            PromotedUser user = getItem(position);
            ImageLoader.getInstance().display(getContext(), (ImageView) convertView.findViewById(R.id.img), user.avatar, null, true, ImageLoader.getInstance().getDisplayConfig(), true, defaultImg);
            ((TextView) convertView.findViewById(R.id.tv1)).setText(user.realName);
            ((TextView) convertView.findViewById(R.id.tv2)).setText(user.phone);
            ((TextView) convertView.findViewById(R.id.tv3)).setText(DateUtils.formatTimestamp("yyyy/MM/dd", user.date));

            // Loads more only when the trigger row from ApiEndpoints.pageOffset(page) is drawn and
            // the list holds at least page * 20 rows. Example: page 1 with 20 rows gives 20 >= 20,
            // so page 2 is requested and page becomes 2 at once; until the reply arrives, 20 < 40
            // stops repeat requests. A page 1 of 15 rows never loads more.
            if (position == ApiEndpoints.pageOffset(page) && getCount() >= page * 20) {
                // loadPage works on currentAdapter, which is this adapter while it is the one
                // attached to the list.
                MyExtend.this.loadPage(page + 1);
            }
            return convertView;
        }
    }
}

/*
 * Tests the promotion figures screen and its per-figure detail screen against the test server. The
 * static helpers log in through UserApi, start a screen with string extras, fetch the fragment
 * from the host frame, flatten a view's texts, format day labels, and treat any showing dialog as
 * loading; RequestCashInviteMyExtendTest imports them as well. One test reads the four figure rows
 * once data arrives and another checks the intent each row starts. The detail tests switch between
 * the 7, 15 and 30 day ranges and check when the server is asked and which adapter a reply fills.
 */
package com.allerel.buyer.fragment.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.R;
import com.allerel.buyer.Ui;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.gui.ChartsView;
import com.base.framework.net.ObjectContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** ExtendDataDetail (the four figures) and ExtendSingleDetail (one figure per day), user 13800000001. */
@RunWith(BuyerTestRunner.class)
public class ExtendDataDetailTest {

    /** Logs in through UserApi.login as the app does, so the server session exists. */
    static void login(String phone, String password) {
        // The callback cannot assign a local variable, so it sets an array cell that the waiting
        // lambda reads. Only onSuccess sets it.
        boolean[] done = {false};
        UserApi.login(phone, password, new LoginRedirectCallback() {
            @Override
            protected void onSuccess(ObjectContainer container) {
                done[0] = true;
            }
        });
        Ui.waitUntil("login", () -> done[0]);
    }

    /** Starts the screen as MainActivity's buttons do; extras as name/value pairs. */
    static GeneralFragmentActivity open(Class<?> fragment, String... extras) {
        Intent intent = GeneralFragmentActivity.createIntentWithAnim(RuntimeEnvironment.getApplication(), fragment, false);
        // Extras go in name/value pairs. The bound i + 1 < length drops a trailing odd string, so
        // three strings put one extra.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Ui.launch(intent);
    }

    /** Logs in as the buyer and follows the figures screen's 推广佣金 row to its detail. */
    static GeneralFragmentActivity openCommissionDetail() {
        login("13800000001", "buyer123");
        GeneralFragmentActivity activity = open(ExtendDataDetail.class);
        // Clicks the commission row and follows the detail screen that it starts.
        Ui.click(activity, R.id.parent4);
        return Ui.follow(activity);
    }

    @SuppressWarnings("unchecked")
    static <T> T fragment(GeneralFragmentActivity activity) {
        // The cast is unchecked, so a wrong T fails with ClassCastException only where the caller
        // assigns the result.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** The texts of a view and its children, joined by spaces. */
    static String texts(View view) {
        // A TextView contributes its own text, and its children are not searched.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Depth-first walk that adds a space only between non-empty parts. A label 推广佣金
                // plus a group holding 今日 and 56.42 gives "推广佣金 今日 56.42".
                out.append(out.length() > 0 && !t.isEmpty() ? " " : "").append(t);
            }
        }
        return out.toString();
    }

    static String day(int daysAgo) {
        // day(0) is today and day(1) is yesterday, formatted as yyyy/MM/dd from the local date.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    static boolean loading() {
        // Any showing dialog counts as loading. getLatestDialog is null until some dialog has been
        // created.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void showsTheFourFiguresTodayYesterdayAndTheirCharts() {
        login("13800000001", "buyer123");
        GeneralFragmentActivity activity = open(ExtendDataDetail.class);
        View commission = activity.findViewById(R.id.parent4);
        // The commission row's today field reads 今日 0 until the figures arrive, so any other text
        // means the data is in.
        Ui.waitUntil("figures", () -> !"今日 0".equals(texts(commission.findViewById(R.id.tv1))));
        assertEquals("推广用户注册数 今日 3 昨日 3", texts(activity.findViewById(R.id.parent1)));
        assertEquals("一级推荐交易金额 今日 1600.50 昨日 899.00", texts(activity.findViewById(R.id.parent2)));
        assertEquals("二级推荐交易金额 今日 560.00 昨日 450.00", texts(activity.findViewById(R.id.parent3)));
        assertEquals("推广佣金 今日 56.42 昨日 33.72", texts(commission));
        List<? extends ChartsView.ChartItem> chart = ((ChartsView) commission.findViewById(R.id.chart)).items;
        // The chart covers 7 days with the oldest first, so index 6 is today (56.42) and index 5
        // is yesterday (33.72).
        assertEquals(7, chart.size());
        assertEquals(33.72, chart.get(5).getValue(), 0.001);
        assertEquals(56.42, chart.get(6).getValue(), 0.001);
        // The registrations chart's point for today holds the count of 3.
        assertEquals(3, ((ChartsView) activity.findViewById(R.id.parent1).findViewById(R.id.chart)).items.get(6).getValue(), 0.001);
    }

    @Test
    public void eachFigureOpensItsDetailWithTitleAndSeries() {
        login("13800000001", "buyer123");
        GeneralFragmentActivity activity = open(ExtendDataDetail.class);
        int[] parents = {R.id.parent1, R.id.parent2, R.id.parent3, R.id.parent4};
        // For each row, in order: the title extra, the title1 extra, and the type value that the
        // url must end with.
        String[][] expected = {{"推广用户注册数", "新增推广注册数", "revenue_registe"}, {"一级推荐交易金额", "交易金额", "revenue_level_1"},
                {"二级推荐交易金额", "交易金额", "revenue_level_2"}, {"推广佣金", "推广佣金", "revenue_commission"}};
        Intent registrations = null;
        for (int i = 0; i < parents.length; i++) {
            Ui.click(activity, parents[i]);
            Intent intent = Ui.nextStarted(activity);
            assertEquals(ExtendSingleDetail.class.getName(), intent.getStringExtra("fragmentName"));
            assertEquals(expected[i][0], intent.getStringExtra("title"));
            assertEquals(expected[i][1], intent.getStringExtra("title1"));
            // The url ends with an empty day parameter. The url is passed as the assertion
            // message, so a failure shows it.
            assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url")
                    .endsWith("/nyuwa/user/dsmUser/data/detail?type=" + expected[i][2] + "&day="));
            // Only the registrations intent is kept, to open its detail after the loop.
            if (i == 0) {
                registrations = intent;
            }
        }
        // The registration count is shown whole, newest day first.
        GeneralFragmentActivity detail = Ui.launch(registrations);
        ExtendSingleDetail single = fragment(detail);
        Ui.waitUntil("7 days", () -> single.currentAdapter.getCount() == 7);
        // Day rows start at child 1, so child 1 is today and child 2 is yesterday.
        assertEquals(day(0) + " 3", texts(single.listView.getChildAt(1)));
        assertEquals(day(1) + " 3", texts(single.listView.getChildAt(2)));
    }

    @Test
    public void singleDetailFetchesEachRangeOnceAndKeepsIt() {
        GeneralFragmentActivity detail = openCommissionDetail();
        ExtendSingleDetail single = fragment(detail);
        assertEquals("推广佣金", texts(detail.findViewById(R.id.tv2)));
        // The ranges are visited as 7, 15, 30, then back to 15 and 7. days[i] is the row and chart
        // size each visit must show.
        int[] ranges = {R.id.rad1, R.id.rad2, R.id.rad3, R.id.rad2, R.id.rad1};
        int[] days = {7, 15, 30, 15, 7};
        for (int i = 0; i < ranges.length; i++) {
            if (i > 0) {
                detail.findViewById(ranges[i]).performClick();
                // A range not fetched yet asks the server (the loading dialog shows); a fetched one is kept.
                assertEquals("fetching " + days[i] + " days", i < 3, loading());
            }
            int n = days[i];
            // The wait ends only when the row count fits the range and the loading dialog has
            // closed.
            Ui.waitUntil(n + " days", () -> single.currentAdapter.getCount() == n && !loading());
            assertEquals(day(0) + " ￥56.42", texts(single.listView.getChildAt(1)));
            assertEquals(day(1) + " ￥33.72", texts(single.listView.getChildAt(2)));
            List<? extends ChartsView.ChartItem> chart = single.chartView.items;
            assertEquals(n, chart.size());
            // For every range, the chart's last point is today's value.
            assertEquals(56.42, chart.get(n - 1).getValue(), 0.001);
        }
    }

    @Test
    public void singleDetailKeepsAReplyUnderTheRangeItWasAskedFor() {
        GeneralFragmentActivity detail = openCommissionDetail();
        ExtendSingleDetail single = fragment(detail);
        // The 7-day range must be loaded and idle before the ranges are switched.
        Ui.waitUntil("7 days", () -> single.currentAdapter.getCount() == 7 && !loading());
        detail.findViewById(R.id.rad2).performClick();
        // Each range has its own adapter. The late 15-day reply must fill adapter15Days even
        // though 30 days is now selected.
        detail.findViewById(R.id.rad3).performClick(); // before the 15 days arrive
        Ui.waitUntil("30 days", () -> single.adapter30Days.getCount() == 30 && !loading());
        assertEquals(15, single.adapter15Days.getCount());
        // The chart follows the range chosen last, not the reply that arrived last.
        assertEquals(30, single.chartView.items.size());
    }
}

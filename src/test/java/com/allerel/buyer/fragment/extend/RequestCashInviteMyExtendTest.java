/*
 * Drives the withdrawal, invitation and promoted-users screens against the test server, reusing
 * ExtendDataDetailTest's helpers. The withdrawal tests type an amount and press apply, then check
 * the toast and the server's available amount. History paging is checked by adding withdrawals on
 * the server and scrolling the list. The invitation test decodes the shown QR bitmap with ZXing
 * and reads the share request recorded last. The promoted-users tests switch tabs and check that
 * each tab keeps its own adapter, page count and replies.
 */
package com.allerel.buyer.fragment.extend;

import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.day;
import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.fragment;
import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.loading;
import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.login;
import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.open;
import static com.allerel.buyer.fragment.extend.ExtendDataDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.R;
import com.allerel.buyer.Ui;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

/** RequestCash (withdrawal), InviteExtendFragment (invitation) and MyExtend (promoted users). */
@RunWith(BuyerTestRunner.class)
public class RequestCashInviteMyExtendTest {

    /**
     * The withdrawable limit arrives as the hint of ed1, so a non-null hint means the screen's
     * data is in.
     */
    private static GeneralFragmentActivity openCash() {
        GeneralFragmentActivity activity = open(RequestCash.class);
        Ui.waitUntil("withdrawable limit", () -> ((EditText) activity.findViewById(R.id.ed1)).getHint() != null);
        return activity;
    }

    /**
     * Types the amount, presses tv3 and waits for the expected toast, so each call checks one
     * outcome.
     */
    private static void apply(GeneralFragmentActivity activity, String amount, String toast) {
        Ui.type(activity, R.id.ed1, amount);
        Ui.click(activity, R.id.tv3);
        Ui.waitForToast(toast);
    }

    @Test
    public void withdrawsAValidAmount() {
        login("13800000001", "buyer123");
        // The balance is read first so the hint can be compared with it and the drop after
        // withdrawing can be measured.
        double before = Ui.server().availableAmount("13800000001");
        GeneralFragmentActivity activity = openCash();
        assertEquals("姓名：张伟", texts(activity.findViewById(R.id.tv1)));
        assertEquals("账号：13800000001", texts(activity.findViewById(R.id.tv2)));
        EditText amount = (EditText) activity.findViewById(R.id.ed1);
        // The hint shows the limit with two decimals.
        assertEquals(String.format("本次最多转出￥%.2f元", before), amount.getHint().toString());
        Ui.click(activity, R.id.tv4);
        // tv4 fills the field with the whole limit.
        assertEquals(String.format("%.2f", before), amount.getText().toString());

        apply(activity, "10", "申请提现成功");
        // A successful withdrawal finishes the screen.
        assertTrue(activity.isFinishing());
        // The server balance drops by exactly the 10 withdrawn.
        assertEquals(before - 10, Ui.server().availableAmount("13800000001"), 0.001);
        // A freshly opened screen lists the history, newest first.
        ListView history = (ListView) openCash().findViewById(R.id.listView);
        Ui.waitUntil("history", () -> history.getChildCount() > 0);
        // Today's row may carry any time of day. The second row is a fixed withdrawal from three
        // days ago.
        assertTrue(texts(history.getChildAt(0)), texts(history.getChildAt(0)).matches(day(0) + " \\d\\d:\\d\\d:\\d\\d ￥10.00 审核中"));
        assertEquals(day(3) + " 14:30:00 ￥100.00 审核中", texts(history.getChildAt(1)));
    }

    @Test
    public void refusesANonNumberLessThan10AndMoreThanTheLimit() {
        login("13800000002", "promo123");
        double before = Ui.server().availableAmount("13800000002");
        GeneralFragmentActivity activity = openCash();
        // "." is not a number, 9.99 is under the minimum of 10, and limit + 0.01 exceeds the limit
        // by one cent. None of them change the balance.
        apply(activity, ".", "请正确输入金额。");
        apply(activity, "9.99", "提现金额必须大于10元");
        apply(activity, String.format("%.2f", before + 0.01), "提现金额大于可提金额");
        assertEquals(before, Ui.server().availableAmount("13800000002"), 0.001);
    }

    @Test
    public void historyHidesWhenEmptyAndLoadsPagesOf20() {
        login("13800000003", "guest123");
        GeneralFragmentActivity empty = openCash();
        // With no withdrawals, the history container is GONE.
        Ui.waitUntil("history hidden", () -> empty.findViewById(R.id.parent).getVisibility() == android.view.View.GONE);

        // Adds 25 withdrawals: the first page shows 20, and scrolling loads the remaining 5.
        for (int i = 0; i < 25; i++) {
            Ui.server().addWithdrawal("13800000003", 0);
        }
        RequestCash cash = fragment(openCash());
        Ui.waitUntil("first page", () -> cash.adapter.getCount() == 20);
        ListView history = (ListView) cash.getView().findViewById(R.id.listView);
        // Selecting row 17 of the 20 loaded rows triggers the next page.
        history.setSelection(17);
        Ui.waitUntil("second page", () -> cash.adapter.getCount() == 25);
        // Once there are rows, the history container is visible.
        assertEquals(android.view.View.VISIBLE, cash.getView().findViewById(R.id.parent).getVisibility());
    }

    /**
     * Copies the ImageView's bitmap into ARGB pixels and decodes it as a QR code. decode throws
     * when no code is found, which fails the test.
     */
    private static String qr(GeneralFragmentActivity activity) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img1)).getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static SendMessageToWX.Req shared() {
        // The most recent recorded request. An empty list throws IndexOutOfBoundsException.
        return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
    }

    @Test
    public void inviteTabsSwitchLinkTextsQrAndShareToWeChat() throws Exception {
        login("13800000001", "buyer123");
        // The invitation code arrives as the code extra and appears in the text and in both links.
        GeneralFragmentActivity activity = open(InviteExtendFragment.class, "code", "A8K3Q2");
        assertEquals("我的邀请码：A8K3Q2", texts(activity.findViewById(R.id.tv1)));
        String userLink = "http://rg.wholesale.example?channel=A8K3Q2";
        assertEquals(userLink, qr(activity));
        assertTrue(texts(activity.findViewById(R.id.tv11)).startsWith("让别人扫描您的二维码注册上新"));
        // tv2 shares to a chat session and tv3 to the timeline. The link matches the tab's QR
        // link.
        Ui.click(activity, R.id.tv2);
        SendMessageToWX.Req req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(userLink, req.message.mediaObject.webpageUrl);
        assertEquals("上新批发，省钱省力省心", req.message.title);
        assertTrue(req.message.description.startsWith("老板，到上新进货"));
        assertTrue(req.message.thumbData.length > 0);

        // rad2 switches to the partner tab, which changes the QR link, the texts and the shared
        // message.
        Ui.click(activity, R.id.rad2);
        String partnerLink = "http://expend.wholesale.example?channel=A8K3Q2";
        assertEquals(partnerLink, qr(activity));
        assertTrue(texts(activity.findViewById(R.id.tv11)).startsWith("让人扫描你的二维码合伙人"));
        assertTrue(texts(activity.findViewById(R.id.tv12)).contains("二级合伙人"));
        Ui.click(activity, R.id.tv3);
        req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(partnerLink, req.message.mediaObject.webpageUrl);
        assertEquals("加入上新合伙人，顺路推广得佣金", req.message.title);
        assertTrue(req.message.description.startsWith("空闲之余推广上新"));
    }

    /**
     * Checks a row's flattened text and that its avatar drawable was made from the given resource
     * id.
     */
    private static void assertRow(ListView list, int child, String text, int avatar) {
        assertEquals(text, texts(list.getChildAt(child)));
        ImageView img = (ImageView) list.getChildAt(child).findViewById(R.id.img);
        assertEquals(avatar, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myExtendTabsLoadOnceAndPageBy20() throws Exception {
        login("13800000002", "promo123");
        GeneralFragmentActivity activity = open(MyExtend.class);
        MyExtend users = fragment(activity);
        Ui.waitUntil("first page", () -> users.dsmAdapter.getCount() == 20);
        // Rows of the first tab use the ic_avater_extend1 avatar.
        assertRow(users.listView, 1, "王芳 13922220001 " + day(0), R.drawable.ic_avater_extend1);
        // Selecting row 18 of 20 loads the second page, which adds 3 rows.
        users.listView.setSelection(18);
        Ui.waitUntil("second page", () -> users.dsmAdapter.getCount() == 23);

        Ui.click(activity, R.id.rad2);
        // The adapter and the list's children are both checked, so the list is showing this tab
        // and not just holding its data.
        Ui.waitUntil("other tab", () -> users.allerelAdapter.getCount() == 3 && users.listView.getChildCount() == 4);
        assertRow(users.listView, 1, "王芳 15922220001 " + day(0), R.drawable.ic_avater_extend);

        // Back on the first tab its rows are kept, and reaching row 17 again loads nothing more.
        activity.findViewById(R.id.rad1).performClick();
        // Returning to a tab that has already loaded must not show the loading dialog.
        assertTrue(!loading());
        users.listView.setSelection(18);
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives any background request time to finish before the final idle. The
        // count must still be 23.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, users.dsmAdapter.getCount());
    }

    @Test
    public void myExtendReplyAfterATabSwitchFillsItsOwnTab() {
        login("13800000002", "promo123");
        GeneralFragmentActivity activity = open(MyExtend.class);
        MyExtend users = fragment(activity);
        Ui.waitUntil("first tab", () -> users.dsmAdapter.getCount() == 20 && !loading());
        activity.findViewById(R.id.rad2).performClick();
        // The second tab's page-1 reply arrives after the switch back. It must still fill
        // allerelAdapter, and dsmAdapter keeps its 20 rows.
        activity.findViewById(R.id.rad1).performClick(); // before the second tab's page 1 arrives
        Ui.waitUntil("second tab", () -> users.allerelAdapter.getCount() == 3 && !loading());
        assertEquals(20, users.dsmAdapter.getCount());
    }
}

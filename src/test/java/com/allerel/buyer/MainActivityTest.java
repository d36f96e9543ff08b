/*
 * Tests MainActivity, the screen behind the 我的推广 tile, which is launched directly with its "main"
 * extra after logging in as the seeded account. open waits until the available-amount field shows
 * the server's figure, so each check runs on loaded data. The first test checks the money formats
 * and which screen each button opens. The second checks that, as the main entry, back needs two
 * presses and the close button logs out.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.extend.ExtendDataDetail;
import com.allerel.buyer.fragment.extend.InviteExtendFragment;
import com.allerel.buyer.fragment.extend.MyExtend;
import com.allerel.buyer.fragment.extend.RequestCash;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BuyerTestRunner.class)
public class MainActivityTest {

    /**
     * mainEntry sets the "main" extra; the tests show that with it set, back asks for a second
     * press and img2 logs out instead of only finishing.
     */
    private static MainActivity open(boolean mainEntry) {
        GeneralFragmentActivity grid = BuyerMainTest.loginAs("13800000001", "buyer123");
        // Waiting for the tiles lets the login's requests finish before MainActivity is started
        // from the grid.
        LoginActivityTest.tiles(grid);
        MainActivity main = Ui.launch(new Intent(grid, MainActivity.class).putExtra("main", mainEntry));
        // Formats the server's amount the way the screen shows it; for example, 12.5 becomes
        // "￥12.50".
        String available = String.format("￥%.2f", Ui.server().availableAmount("13800000001"));
        // Once tv8 matches the server's figure, the figures request has answered.
        Ui.waitUntil("figures", () -> available.equals(text(main, R.id.tv8)));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresAndItsButtonsOpenTheirScreens() {
        MainActivity main = open(false);
        for (int id : new int[]{R.id.tv1, R.id.tv4, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv11, R.id.tv12}) {
            // Each money field needs the yuan sign, digits and exactly two decimals; the failure
            // message shows the actual text.
            assertTrue(text(main, id), text(main, id).matches("￥\\d+\\.\\d{2}"));
        }
        // tv3 and tv10 hold counts, so they contain digits only.
        assertTrue(text(main, R.id.tv3).matches("\\d+"));
        assertTrue(text(main, R.id.tv10).matches("\\d+"));

        int[] buttons = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
        // A parallel array to buttons: button i must open screens[i], which is named by the
        // started intent's fragmentName extra.
        Class<?>[] screens = {ExtendDataDetail.class, RequestCash.class, InviteExtendFragment.class, MyExtend.class};
        for (int i = 0; i < buttons.length; i++) {
            Ui.click(main, buttons[i]);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getStringExtra("fragmentName"));
            if (screens[i] == InviteExtendFragment.class) {
                // The invite screen must receive a non-empty code.
                assertFalse(opened.getStringExtra("code").isEmpty());
            }
        }
        Ui.click(main, R.id.img1);
        // img1 opens the chat activity from the meiqia SDK.
        assertEquals(MQConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.click(main, R.id.img2);
        // When the screen is not the main entry, img2 only finishes it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void asTheMainEntryItsCloseButtonLogsOutAndBackTwiceLeaves() {
        MainActivity main = open(true);
        // The first back press only shows the toast asking for a second press.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Reopened because the first instance is already finishing.
        main = open(true);
        Ui.click(main, R.id.img2);
        assertEquals(LoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        // After logout, the server no longer holds a session for the account.
        assertFalse(Ui.server().hasSession("13800000001"));
    }
}

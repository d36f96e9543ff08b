/*
 * Robolectric tests of the buyer main screen reached by logging in. They cover which tiles the
 * grid shows and where each leads, routing for a promotion-only account and for an account without
 * rights, double back to exit, logout, and an expired session. Each login pair below leads to a
 * different outcome, and the tests inspect the next activity started.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.BuyerMain;
import com.allerel.buyer.fragment.ScanGoodsFragment;
import com.allerel.buyer.fragment.dahuo.GoodsList;
import com.allerel.buyer.fragment.dahuo.GoodsUp;
import com.allerel.buyer.fragment.dangkou.DangKouManager;
import com.base.common.CodeTimeStore;
import com.meiqia.core.MQManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BuyerTestRunner.class)
public class BuyerMainTest {

    static GeneralFragmentActivity loginAs(String phone, String password) {
        // Logs in and follows the started activity, returning the main screen hosted by
        // GeneralFragmentActivity.
        return Ui.follow(Ui.login(phone, password));
    }

    @Test
    public void gridShowsOneTilePerFunctionAndEachTileOpensItsScreen() {
        GeneralFragmentActivity main = loginAs("13800000001", "buyer123");
        ListAdapter tiles = LoginActivityTest.tiles(main);
        // Logging in stores the user id and phone locally and passes the phone to the MQManager
        // client info as tel.
        assertEquals("10001", CodeTimeStore.getInstance().getUserId());
        assertEquals("13800000001", CodeTimeStore.getInstance().getPhone());
        assertEquals("13800000001", MQManager.lastClientInfo.get("tel"));
        // The three arrays are parallel: tile i must show names[i] and icons[i] and open
        // screens[i], in this order.
        String[] names = {"我的推广", "上款", "查看商品", "档口管理", "商品列表"};
        int[] icons = {R.drawable.fun_9, R.drawable.fun_1, R.drawable.fun_2, R.drawable.fun_3, R.drawable.fun_4};
        String[] screens = {MainActivity.class.getName(), GoodsUp.class.getName(), ScanGoodsFragment.class.getName(),
                DangKouManager.class.getName(), GoodsList.class.getName()};
        GridView grid = (GridView) main.findViewById(R.id.grid);
        for (int i = 0; i < names.length; i++) {
            View tile = tiles.getView(i, null, grid);
            assertEquals(names[i], tiles.getItem(i).toString());
            assertEquals(icons[i], shadowOf(((ImageView) tile.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
            tile.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            String screen = opened.getStringExtra("fragmentName");
            // Fragment screens run in GeneralFragmentActivity and are named by the fragmentName
            // extra; the first tile starts MainActivity directly, so its component class is
            // compared instead.
            assertEquals(screens[i], screen != null ? screen : opened.getComponent().getClassName());
        }
    }

    @Test
    public void aSoleCode9OpensThePromotionScreenAsTheMainEntry() {
        GeneralFragmentActivity main = loginAs("13800000002", "promo123");
        Intent opened = Ui.nextStarted(main);
        // For this account the main screen hands over to MainActivity with main=true and closes
        // itself.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("main", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void noCodesOrNoUserReturnToLogin() {
        GeneralFragmentActivity main = loginAs("13800000003", "guest123");
        Intent opened = Ui.nextStarted(main);
        assertEquals("没有权限！", Ui.toast());
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With the server unreachable, opening BuyerMain directly also ends at login, which covers
        // the no-user path.
        Ui.withServerDown(() -> {
            GeneralFragmentActivity again = Ui.launch(GeneralFragmentActivity.createIntent(main, BuyerMain.class));
            assertEquals(LoginActivity.class.getName(), Ui.nextStarted(again).getComponent().getClassName());
            assertTrue(again.isFinishing());
        });
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        GeneralFragmentActivity main = loginAs("13800000001", "buyer123");
        LoginActivityTest.tiles(main);
        // The two presses run back to back, well inside one second: the first only shows the
        // press-again toast, and the second finishes.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        GeneralFragmentActivity main = loginAs("13800000001", "buyer123");
        LoginActivityTest.tiles(main);
        assertTrue(Ui.server().hasSession("13800000001"));
        // img2 is the logout control; afterwards the server holds no session, and the stored
        // session id and password are both empty.
        Ui.click(main, R.id.img2);
        assertEquals(LoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        assertFalse(Ui.server().hasSession("13800000001"));
        assertEquals("", CodeTimeStore.getInstance().getSessionId());
        assertEquals("", CodeTimeStore.getInstance().getPassword());
    }

    @Test
    public void anExpiredSessionFinishesEverythingAndOpensLogin() {
        GeneralFragmentActivity main = loginAs("13800000001", "buyer123");
        LoginActivityTest.tiles(main);
        // The empty block only runs the server-down wrapper before MainActivity is launched; the
        // launch is then expected to treat the session as expired.
        Ui.withServerDown(() -> { });
        MainActivity promotion = Ui.launch(new Intent(main, MainActivity.class));
        Intent opened = Ui.nextStarted(promotion);
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", Ui.toast());
        assertTrue(promotion.isFinishing());
        // The earlier main screen finishes too, not only the screen that met the expired session.
        assertTrue(main.isFinishing());
    }
}

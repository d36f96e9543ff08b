package com.allerel.buyer;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.allerel.buyer.base.GeneralFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BuyerTestRunner.class)
public class LoginActivityTest {

    @Test
    public void seededAccountLogsInToTheGrid() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.login_view_et_phone, "13800000001");
        Ui.type(login, R.id.login_view_et_pw, "buyer123");
        Ui.click(login, R.id.login_button_login);
        GeneralFragmentActivity main = Ui.follow(login);
        GridView grid = (GridView) main.findViewById(R.id.grid);
        ListAdapter tiles = Ui.waitFor("tiles", () -> grid.getAdapter());
        assertEquals(5, tiles.getCount());
        assertEquals("我的推广", tiles.getItem(0).toString());
    }
}

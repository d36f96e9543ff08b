/*
 * Tests the login screen: a seeded account reaching the main grid, local input checks, the
 * server's refusal of a wrong password, automatic login with the stored account, and the hidden
 * server-address entry of a debuggable build. Each test goes through the Ui helpers against the
 * shared API server. tiles is also used by MainActivityTest to wait until the main grid has been
 * filled.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allerel.buyer.base.GeneralFragmentActivity;
import com.base.common.CodeTimeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(BuyerTestRunner.class)
public class LoginActivityTest {

    /**
     * The grid's adapter is set only after the main screen's request answers, so this polls until
     * it is non-null.
     */
    static ListAdapter tiles(GeneralFragmentActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.grid);
        return Ui.waitFor("tiles", () -> grid.getAdapter());
    }

    @Test
    public void seededAccountLogsInToTheGrid() {
        LoginActivity login = Ui.login("13800000001", "buyer123");
        assertEquals("V1.0.0_10", ((TextView) login.findViewById(R.id.version)).getText().toString());
        ListAdapter tiles = tiles(Ui.follow(login));
        // The seeded account gets five tiles, with 我的推广 as the first.
        assertEquals(5, tiles.getCount());
        assertEquals("我的推广", tiles.getItem(0).toString());
        // A successful login finishes the login screen, so going back from the grid does not
        // return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothing() {
        // Built directly rather than through Ui.login, because none of these cases should reach
        // the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Rows are phone, password and expected toast: an empty phone, ten digits starting with 2,
        // and an empty password.
        String[][] cases = {{"", "buyer123", "请输入手机号"}, {"2380000000", "buyer123", "手机号码格式不正确"},
                {"13800000001", "", "请输入密码"}, {"0000", "xg1234", "手机号码格式不正确"}}; // no hidden entry unless debuggable
        for (String[] c : cases) {
            Ui.type(login, R.id.login_view_et_phone, c[0]);
            Ui.type(login, R.id.login_view_et_pw, c[1]);
            Ui.click(login, R.id.login_button_login);
            assertEquals(c[2], Ui.toast());
        }
        // ShadowDialog keeps the latest dialog shown; null means no case opened one, unlike the
        // submitted login in the next test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Ui.login("13800000001", "wrong-password");
        Ui.waitForToast("手机号或密码错误");
        // The dialog opened for the request must be dismissed once the server's refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void welcomeLogsInAgainWithTheStoredAccount() {
        // A full login runs first so that the account is stored, and waiting for the tiles lets
        // its requests finish.
        tiles(Ui.follow(Ui.login("13800000001", "buyer123")));
        // The session id is cleared so that the second grid depends on the automatic login, not on
        // the earlier session.
        CodeTimeStore.getInstance().setSessionId("");
        // With this extra the login screen logs in with the stored phone and password, without
        // anything being typed.
        Intent fromWelcome = new Intent().putExtra("auto_login", true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, fromWelcome).setup().get();
        assertEquals(5, tiles(Ui.follow(again)).getCount());
    }

    @Test
    public void hiddenEntryOfADebuggableBuildStoresTheServerAddresses() {
        // Marks the application as debuggable before the activity is built, which enables the
        // hidden entry.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.login_view_et_phone, "0000");
        Ui.type(login, R.id.login_view_et_pw, "xg1234");
        Ui.click(login, R.id.login_button_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入地址", shadowOf(dialog).getTitle().toString());
        // The dialog's view holds two fields: the API address first, then the web address, as the
        // preference checks below show.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("http://10.0.2.2:8080");
        ((EditText) fields.getChildAt(1)).setText("http://10.0.2.2:8080/web");
        // The neutral button ends the VM; this manager turns the exit into a SecurityException so
        // that the test JVM keeps running.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if clicking the button did not try to exit.
            fail("确定并退出 exits the app");
        } catch (SecurityException exit) {
            // 确定并退出 stores the addresses, then exits so that they apply at the next start
        } finally {
            // Restored in finally so that later tests run under the previous manager.
            System.setSecurityManager(previous);
        }
        // Both addresses are written to the default preferences before the exit is attempted.
        assertEquals("http://10.0.2.2:8080", PreferenceManager.getDefaultSharedPreferences(login).getString("url_address", null));
        assertEquals("http://10.0.2.2:8080/web", PreferenceManager.getDefaultSharedPreferences(login).getString("url_web", null));
        // The login screen is finishing after the neutral button is pressed.
        assertTrue(login.isFinishing());
    }
}

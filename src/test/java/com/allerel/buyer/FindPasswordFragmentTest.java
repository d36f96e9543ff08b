/*
 * Tests the password recovery flow against the shared API server from Ui.server(), driving real
 * activities under Robolectric and idling the main looper until server answers arrive. newUser
 * registers a fresh phone through UserApi calls and polls the server until the user exists, so
 * each test works on an account no other test touched. The full-flow test goes from login through
 * the phone step and the code step (with a resend after the countdown) to the reset screen, then
 * logs in with both passwords. The other two tests check each step's refusals; the phone-step test
 * turns reset tokens off on the server and restores them in a finally block, because that server
 * is shared by the whole run.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.BuyerMain;
import com.allerel.buyer.fragment.user.FindPasswordFragment;
import com.allerel.buyer.fragment.user.ResetPasswordFragment;
import com.base.framework.net.ObjectContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Password recovery: phone step (FindPasswordFragment), code step, new password (ResetPasswordFragment). */
@RunWith(BuyerTestRunner.class)
public class FindPasswordFragmentTest {

    /** A new user with that password, registered through the app's API calls. */
    private static String newUser(String password) {
        // freshPhone picks a number with no user and no code on the server, so the lastCode lookup
        // below can only see the code sent here.
        String phone = Ui.freshPhone();
        UserApi.sendWebPhoneCode(phone, null);
        // The code is sent from a worker thread; waitFor idles the main looper until the server
        // reports a code for this phone, and fails after ten seconds.
        String code = Ui.waitFor("a sign-up code", () -> Ui.server().lastCode(phone));
        // onSuccess is left empty because completion is detected below by polling the server, not
        // through this callback.
        UserApi.register(phone, "recover", password, code, 0, new LoginRedirectCallback() {
            @Override
            protected void onSuccess(ObjectContainer objectContainer) {
            }
        });
        // Registration answers asynchronously; once the server holds a password hash for the
        // phone, the caller can log in right away.
        Ui.waitFor("the new user", () -> Ui.server().passwordMd5(phone));
        return phone;
    }

    @Test
    public void recoverySetsANewPassword() {
        String phone = newUser("oldpass1");
        LoginActivity login = Ui.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Ui.click(login, R.id.login_view_forget_password_btn);
        // Ui.follow waits for the intent the forget-password button started and launches it as the
        // phone step.
        GeneralFragmentActivity phoneStep = Ui.follow(login);
        Ui.type(phoneStep, R.id.sing_up_view_et_phone, phone);
        Ui.click(phoneStep, R.id.sing_up_view_button_next);

        GeneralFragmentActivity codeStep = Ui.follow(phoneStep);
        // The phone step must mark the code step as a recovery and pass it a non-empty token from
        // the server.
        assertTrue(codeStep.getIntent().getBooleanExtra("find_pwd", false));
        assertFalse(codeStep.getIntent().getStringExtra("token").isEmpty());
        // resend: the server now takes only the new code with the new token
        String firstToken = codeStep.getIntent().getStringExtra("token");
        // Kept as a plain Object only so that its token field can be read by reflection below.
        Object codeFragment = codeStep.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
        // Advances the main looper's clock past the resend countdown so that the get-code button
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Ui.click(codeStep, R.id.validate_code_get_button);
        // The fragment stores the new token when the resend answers; waiting for that change makes
        // lastCode below return the resent code rather than the first one.
        Ui.waitUntil("the new token", () -> !firstToken.equals(ReflectionHelpers.getField(codeFragment, "token")));
        String code = Ui.server().lastCode(phone);
        Ui.type(codeStep, R.id.validate_code_view_et_code, code);
        Ui.click(codeStep, R.id.validate_code_view_button_next);
        Intent next = Ui.nextStarted(codeStep);
        assertEquals(ResetPasswordFragment.class.getName(), next.getStringExtra("fragmentName"));
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("code"));
        // The reset step must receive the token from the resend, since the server now accepts only
        // that token.
        assertNotEquals(firstToken, next.getStringExtra("token"));

        GeneralFragmentActivity reset = Ui.launch(next);
        Ui.type(reset, R.id.rest_password_view_et_pw, "newpass1");
        Ui.type(reset, R.id.rest_password_view_et_re_pw, "newpass1");
        Ui.click(reset, R.id.rest_password_view_button_next);
        // On success the reset screen shows its toast and then finishes.
        Ui.waitForToast("修改成功");
        assertTrue(reset.isFinishing());

        // Ui.login returns the login screen; it starts the main screen hosting BuyerMain only if
        // the server accepted the new password.
        Intent main = Ui.nextStarted(Ui.login(phone, "newpass1"));
        assertEquals(BuyerMain.class.getName(), main.getStringExtra("fragmentName"));
        // The old password must now be refused: the server's error toast appears and the login
        // screen stays open.
        LoginActivity refused = Ui.login(phone, "oldpass1");
        Ui.waitForToast("手机号或密码错误");
        assertFalse(refused.isFinishing());
    }

    @Test
    public void phoneStepNeedsANumberAndAToken() {
        GeneralFragmentActivity phoneStep = Ui.launch(
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), FindPasswordFragment.class));
        Ui.click(phoneStep, R.id.sing_up_view_button_next);
        // An empty phone number is refused locally, before any request is sent.
        assertEquals("请输入手机号", Ui.toast());

        Ui.type(phoneStep, R.id.sing_up_view_et_phone, newUser("oldpass1"));
        // With reset tokens off, the server gives no token, and the phone step must show the
        // failure toast instead of advancing.
        Ui.server().setResetTokens(false);
        try {
            Ui.click(phoneStep, R.id.sing_up_view_button_next);
            Ui.waitForToast("获取验证码失败");
        } finally {
            // Restored in finally because the server is shared by every test in the JVM, and later
            // recovery tests need tokens.
            Ui.server().setResetTokens(true);
        }
        assertNull(shadowOf(phoneStep).getNextStartedActivity());
    }

    @Test
    public void resetChecksThePasswords() {
        GeneralFragmentActivity reset = Ui.launch(
                GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ResetPasswordFragment.class));
        // Each row holds the password, its repeat and the expected toast: five characters is under
        // the minimum of six, the repeat is empty, and the two passwords differ.
        String[][] cases = {
                {"short", "short", "请设置至少6位的密码"},
                {"secret1", "", "请再次输入密码"},
                {"secret1", "secret2", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            Ui.type(reset, R.id.rest_password_view_et_pw, c[0]);
            Ui.type(reset, R.id.rest_password_view_et_re_pw, c[1]);
            Ui.click(reset, R.id.rest_password_view_button_next);
            assertEquals(c[2], Ui.toast());
        }
        // No case passed the checks, so the reset screen never finished.
        assertFalse(reset.isFinishing());
    }
}

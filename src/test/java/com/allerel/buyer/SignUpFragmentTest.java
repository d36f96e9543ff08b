/*
 * Tests the sign-up flow (the phone step, the code step with its resend countdown, and the
 * register form) against the shared API server. open launches any one step directly with its
 * phone, new_user and code extras, so a step can be tested without passing through the steps
 * before it. The first test walks the whole flow from the login screen and then logs in with the
 * new password. The other tests check each step's refusals, the countdown and resend, and the send
 * time stored by a code button.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.BuyerMain;
import com.allerel.buyer.fragment.user.RegisterFragment;
import com.allerel.buyer.fragment.user.SignUpFragment;
import com.allerel.buyer.fragment.user.ValidateCodeFragment;
import com.base.common.CodeTimeStore;
import com.base.common.gui.widget.ValidateCodeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sign-up: phone step (SignUpFragment), code step (ValidateCodeFragment), register (RegisterFragment). */
@RunWith(BuyerTestRunner.class)
public class SignUpFragmentTest {

    /**
     * phone may be null, as for the phone step, which reads the number from its own field.
     */
    private static GeneralFragmentActivity open(Class<?> fragment, String phone) {
        return Ui.launch(GeneralFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)
                .putExtra("phone", phone).putExtra("new_user", true).putExtra("code", "000000"));
    }

    @Test
    public void signUpCreatesAUserWhoCanLogIn() {
        String phone = Ui.freshPhone();
        LoginActivity login = Ui.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The sign-up handler is called directly with the login screen, not through a view click.
        login.onSingUpButtonClick(login);
        GeneralFragmentActivity signUp = Ui.follow(login);
        Ui.type(signUp, R.id.sing_up_view_et_phone, phone);
        Ui.click(signUp, R.id.sing_up_view_button_next);

        GeneralFragmentActivity codeStep = Ui.follow(signUp);
        assertEquals(ValidateCodeFragment.class.getName(), codeStep.getIntent().getStringExtra("fragmentName"));
        // Read without waiting: the code step opened only after the phone step's request was
        // answered, so the code is already on the server.
        String code = Ui.server().lastCode(phone);
        Ui.type(codeStep, R.id.validate_code_view_et_code, code);
        Ui.click(codeStep, R.id.validate_code_view_button_next);
        Intent next = Ui.nextStarted(codeStep);
        assertEquals(RegisterFragment.class.getName(), next.getStringExtra("fragmentName"));
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("code"));
        // The register step must receive a non-empty token from the server.
        assertFalse(next.getStringExtra("token").isEmpty());

        GeneralFragmentActivity register = Ui.launch(next);
        // This nickname is within the 3-to-10-character limits checked in
        // registerChecksNicknameAndPasswords.
        Ui.type(register, R.id.register_view_et_nick_name, "新买手abc");
        Ui.type(register, R.id.register_view_et_pw, "secret1");
        Ui.type(register, R.id.register_view_et_re_pw, "secret1");
        Ui.click(register, R.id.register_view_button_next);
        // On success the register screen shows its toast and then finishes.
        Ui.waitForToast("注册成功");
        assertTrue(register.isFinishing());

        // The new account's login must reach the main screen hosting BuyerMain.
        Intent main = Ui.nextStarted(Ui.login(phone, "secret1"));
        assertEquals(BuyerMain.class.getName(), main.getStringExtra("fragmentName"));
    }

    @Test
    public void phoneStepRefusesEmptyMalformedAndTooSoon() {
        GeneralFragmentActivity signUp = open(SignUpFragment.class, null);
        Ui.click(signUp, R.id.sing_up_view_button_next);
        assertEquals("请输入手机号码", Ui.toast());
        // Ten digits starting with 2 fail the format check.
        Ui.type(signUp, R.id.sing_up_view_et_phone, "2380000000");
        Ui.click(signUp, R.id.sing_up_view_button_next);
        assertEquals("手机号码格式不正确", Ui.toast());

        String phone = Ui.freshPhone();
        // Stores a last send time 18 seconds ago; with a 60-second wait, the phone step must
        // refuse and report 60 - 18 = 42 seconds left.
        CodeTimeStore.getInstance().setLastCodeTime(System.currentTimeMillis() - 18000);
        Ui.type(signUp, R.id.sing_up_view_et_phone, phone);
        Ui.click(signUp, R.id.sing_up_view_button_next);
        assertEquals("请42秒后再获取验证码", Ui.toast());
        // Nothing was started, and the server holds no code for the fresh phone, so no request was
        // sent.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(Ui.server().lastCode(phone));
    }

    @Test
    public void codeStepCountsDownResendsAndChecksTheCode() {
        String phone = Ui.freshPhone();
        GeneralFragmentActivity codeStep = open(ValidateCodeFragment.class, phone);
        Button resend = (Button) codeStep.findViewById(R.id.validate_code_get_button);
        // A freshly opened code step starts its countdown at once, showing 59 and disabling the
        // button.
        assertEquals("重新发送(59)", resend.getText().toString());
        assertFalse(resend.isEnabled());
        // Sixty-one seconds on the main looper's clock end the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());

        Ui.click(codeStep, R.id.validate_code_get_button);
        // Resending restarts the countdown.
        assertEquals("重新发送(59)", resend.getText().toString());
        // The resent code reaches the server from a worker thread, so this polls for it.
        String code = Ui.waitFor("a sign-up code", () -> Ui.server().lastCode(phone));

        Ui.click(codeStep, R.id.validate_code_view_button_next);
        // An empty code is refused locally.
        assertEquals("请输入验证码", Ui.toast());
        // Types a code that must differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        Ui.type(codeStep, R.id.validate_code_view_et_code, code.equals("000000") ? "111111" : "000000");
        Ui.click(codeStep, R.id.validate_code_view_button_next);
        // The server does this check, so the toast arrives asynchronously.
        Ui.waitForToast("验证码错误");
        assertNull(shadowOf(codeStep).getNextStartedActivity());
    }

    @Test
    public void aCodeButtonMadeInCodeStoresTheCodeTimeWhenRemoved() {
        ViewGroup screen = (ViewGroup) open(SignUpFragment.class, null).findViewById(android.R.id.content);
        // A button built in code, added and then removed, must store a send time at least 60000 ms
        // in the past, so it leaves no wait for the next code request.
        ValidateCodeButton button = new ValidateCodeButton(screen.getContext());
        screen.addView(button);
        screen.removeView(button);
        assertTrue(System.currentTimeMillis() - CodeTimeStore.getInstance().getLastCodeTime() >= 60000);
    }

    @Test
    public void registerChecksNicknameAndPasswords() {
        String phone = Ui.freshPhone();
        GeneralFragmentActivity register = open(RegisterFragment.class, phone);
        // Rows are nickname, password, repeat and toast: 11 characters is over 10, 2 is under 3,
        // and "short" has 5 characters, under the minimum of 6.
        String[][] cases = {
                {"", "secret1", "secret1", "请输入昵称"},
                {"abcdefghijk", "secret1", "secret1", "昵称不能超过10个字"},
                {"ab", "secret1", "secret1", "昵称不能少于3个字"},
                {"abc", "short", "short", "请设置至少6位的密码"},
                {"abc", "secret1", "", "请再次输入密码"},
                {"abc", "secret1", "secret2", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            Ui.type(register, R.id.register_view_et_nick_name, c[0]);
            Ui.type(register, R.id.register_view_et_pw, c[1]);
            Ui.type(register, R.id.register_view_et_re_pw, c[2]);
            Ui.click(register, R.id.register_view_button_next);
            assertEquals(c[3], Ui.toast());
        }
        assertFalse(register.isFinishing());
        // Nothing was registered: the server holds no password hash for the phone.
        assertNull(Ui.server().passwordMd5(phone));
    }
}

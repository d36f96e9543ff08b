/*
 * Shows the buyer app's login screen, checks the entered phone number and password, and calls
 * UserApi.login. On success it saves the password, opens BuyerMain and finishes itself. onInit
 * fills in the stored phone number. If the launching intent has auto_login set to true and a phone
 * and password are both stored, onInit submits them at once through the same onLoginButtonClick
 * path as a manual tap. LoginCallback carries the submitted password, so it is saved only after
 * the server accepts it, and each of its outcomes closes the loading dialog opened before the
 * request.
 */
package com.allerel.buyer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.CodeTimeStore;
import com.base.common.gui.activity.CommonBaseActivity;
import com.base.common.gui.widget.LoginView;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.CommonUtils;
import com.base.framework.AppUtils;
import com.base.framework.gui.activity.BaseActivity;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.BuyerMain;
import com.allerel.buyer.fragment.user.FindPasswordFragment;
import com.allerel.buyer.fragment.user.SignUpFragment;

public class LoginActivity extends BuyerBaseActivity implements LoginView.OnLoginViewClickListener {

    private LoginView loginView;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Asks for the listed permissions through the base activity before the layout is set up.
        requestPermissions(
                "android.permission.CAMERA",
                "android.permission.LOCATION_HARDWARE",
                "android.permission.CALL_PHONE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE"
        );
        setContentView(R.layout.login_view);
        loginView = (LoginView) findViewById(R.id.loginView);
        loginView.setOnLoginViewClickListener(this);
        // The WeChat login and sign-up buttons are made INVISIBLE rather than GONE, so they keep
        // their space and the layout does not shift.
        findViewById(R.id.iv_weixin_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.login_view_sing_up_btn).setVisibility(View.INVISIBLE);

        String phone = CodeTimeStore.getInstance().getPhone();
        String pwd = CodeTimeStore.getInstance().getPassword();
        // Only the phone number is filled in. The password field stays empty even when a password
        // is stored, and the stored value is used only by the auto-login branch below.
        loginView.fillInput(phone, "");

        TextView versionView = (TextView) loginView.findViewById(R.id.version);
        versionView.setVisibility(View.VISIBLE);
        // Shows the version name and code joined by an underscore, e.g. name 1.2.0 and code 15
        // give "1.2.0_15".
        versionView.setText(AppUtils.getVersionName(this) + "_" + AppUtils.getVersionCode(this));

        findViewById(R.id.login_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBaseActivity.finishAll();
            }
        });
        // Auto login needs all three: a stored password, a stored phone, and the auto_login extra,
        // which WelcomeActivity sets when no session is stored. In every other case the user must
        // tap login.
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(phone) //
                && getIntent().getBooleanExtra("auto_login", false)) {
            onLoginButtonClick(this, phone, pwd);
        }
    }

    @Override
    public void onLoginButtonClick(Context context, String name, String pwd) {

        // This check runs before the phone-number validation, so this name never reaches it. The
        // branch returns after showing the dialog and sends no login request.
        if (AppUtils.isDebuggable(this) && "0000".equals(name) && "xg1234".equals(pwd)) {// 隐藏入口（仅调试版）：修改服务器地址
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText apiUrlInput = new EditText(this);
            ll.addView(apiUrlInput);
            // Each input starts with the value currently saved under its key, or empty if nothing
            // is saved.
            apiUrlInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("url_address", ""));
            final EditText webUrlInput = new EditText(this);
            ll.addView(webUrlInput);
            webUrlInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("url_web", ""));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入地址").setView(ll)
                    .setNegativeButton("取消", null)
                    .setNeutralButton("确定并退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String addr = apiUrlInput.getEditableText().toString();
                            String web = webUrlInput.getEditableText().toString();
                            // commit writes synchronously, so both values reach storage before
                            // System.exit below ends the process.
                            PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("url_address", addr).commit();
                            PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("url_web", web).commit();
                            BaseActivity.finishAll();
                            System.exit(0);
                        }
                    }).create().show();
            return;
        }

        // Validation runs in order: name empty, name not a phone number, password empty. The first
        // failure shows its toast and returns, so each tap shows at most one message.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context.getString(R.string.input_phone), false);
            return;
        } else if (!CommonUtils.isPhoneNumber(name)) {
            ToastUtils.showToast(context.getResources().getString(R.string.warning_message_phone_number_error), false);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(context.getString(R.string.input_password), false);
            return;
        }

        // The loading dialog opened here is closed by the success, response-error and failure
        // overrides in LoginCallback.
        showLoadingDialog(false);
        // The password is handed to the callback separately so it is stored only after a
        // successful response.
        UserApi.login(name, pwd, new LoginCallback(pwd));
    }

    @Override
    public void onForgetButtonClick(Context context) {
        startActivity(GeneralFragmentActivity.createIntent(LoginActivity.this, FindPasswordFragment.class));
    }

    @Override
    public void onSingUpButtonClick(Context context) {
        startActivity(GeneralFragmentActivity.createIntent(LoginActivity.this, SignUpFragment.class));
    }

    /**
     * Callback for a single login attempt. It keeps the password typed for that attempt.
     */
    private class LoginCallback extends LoginRedirectCallback {
        private final String pwd;

        LoginCallback(String pwd) {
            this.pwd = pwd;
        }

        @Override
        protected void onSuccess(ObjectContainer container) {
            dismissLoadingDialog();
            // Only the password is written here. The phone number used to prefill the field is
            // read from CodeTimeStore but not saved by this class.
            CodeTimeStore.getInstance().setUserPassword(pwd);
            Intent intent = GeneralFragmentActivity.createIntent(LoginActivity.this, BuyerMain.class);
            LoginActivity.this.startActivity(intent);
            // Finishing removes the login screen, so going back from BuyerMain does not return to
            // it.
            finish();
        }

        @Override
        protected void onResError(String resCode, String errorMsg) {
            // Each failure override calls super first, keeping the base callback's handling for
            // that case, and then closes the dialog.
            super.onResError(resCode, errorMsg);
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            super.onFailure(exception, msg);
            dismissLoadingDialog();
        }

        @Override
        public boolean getUseJsonParse() {
            return true;
        }
    }

}

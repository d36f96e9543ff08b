/*
 * Middle step shared by sign-up and password recovery. It shows the phone number, lets the user
 * resend a code and submits the typed code for verification. The find_pwd boolean in the launching
 * intent picks the mode: it selects the endpoint a resend uses and whether a verified code leads
 * to ResetPasswordFragment or RegisterFragment. phone and token are read in onAttach. In recovery
 * mode a resend replaces token, and each successful verification replaces it again. The latest
 * value is sent with the next verify call and passed to the next screen with the phone and code.
 */
package com.allerel.buyer.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ValidateCodeView;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.R;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;

import org.json.JSONObject;

public class ValidateCodeFragment extends BuyerFragment {

    private ValidateCodeView validateCodeView;


    /**
     * Package-private and mutable. token is null when launched from sign-up, which passes no token
     * extra.
     */
    String phone;
    String token;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        phone = getActivityIntent().getStringExtra("phone");
        token = getActivityIntent().getStringExtra("token");
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        validateCodeView = (ValidateCodeView) inflater.inflate(R.layout.validate_code_view, null);
        validateCodeView.setValidateCodeViewClickListener(new ValidateCodeView.ValidateCodeViewListener() {
            @Override
            public void onCodeButtonClick(Context context) {
                // In recovery mode a resend returns a fresh token that replaces the stored one, so
                // the next verification pairs the new code with it. An empty or unparseable
                // response keeps the old token and shows an error toast. No loader is shown for
                // resends.
                if (getActivityIntent().getBooleanExtra("find_pwd", false)) {
                    UserApi.sendFindPwdCode(phone, new LoginRedirectCallback() {
                        @Override
                        protected void onSuccess(ObjectContainer objectContainer) {

                            String newToken = null;
                            try {
                                JSONObject jsonObject = new JSONObject(objectContainer.getDataString());
                                newToken = jsonObject.getString("token");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(newToken)) {
                                ToastUtils.showText("服务器异常,请重试");
                            } else {
                                token = newToken;
                            }
                        }
                    });
                } else {
                    // Sign-up resends pass null as the callback, so this fragment does nothing
                    // with the result.
                    UserApi.sendWebPhoneCode(phone, null);
                }
            }

            @Override
            public void onNextButtonClick(Context context, String code) {
                // Only emptiness is checked locally. The code's length and content are left to the
                // server.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showResText(R.string.input_validate_code);
                } else {
                    verifyCode(code);
                }
            }
        });
        validateCodeView.setPhone(phone);

        return new RefreshLoadLayout(context, null, validateCodeView, null, null, null);
    }

    @Override
    protected void onContentReady() {
    }

    private void verifyCode(final String code) {
        showLoading(false);

        // The same verify endpoint is used in both modes, with whatever token is current.
        UserApi.validateFindPwdCode(phone, token, code, new LoginRedirectCallback() {
            @Override
            protected void onSuccess(ObjectContainer objectContainer) {

                dismissLoading();

                // As in the resend handler, a missing or non-JSON token leaves newToken null. The
                // flow then stops at the toast and this screen stays open for another try.
                String newToken = null;
                try {
                    JSONObject jsonObject = new JSONObject(objectContainer.getDataString());
                    newToken = jsonObject.getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(newToken)) {
                    ToastUtils.showText("服务器异常,请重试");
                } else {
                    token = newToken;

                    Intent intent;
                    // The mode is read again from the launching intent, with a missing flag
                    // defaulting to registration.
                    if (getActivityIntent().getBooleanExtra("find_pwd", false)) {

                        intent = GeneralFragmentActivity.createIntent(getContext(), ResetPasswordFragment.class);
                    } else {
                        intent = GeneralFragmentActivity.createIntent(getContext(), RegisterFragment.class);
                    }

                    intent.putExtra("phone", phone);
                    intent.putExtra("code", code);
                    // newToken, just stored into token, is what ResetPasswordFragment sends.
                    // RegisterFragment reads only phone and code.
                    intent.putExtra("token", newToken);
                    startActivity(intent);
                    finishActivity();
                }
            }

            @Override
            protected void onResError(String errorCode, String desc) {
                super.onResError(errorCode, desc);
                dismissLoading();
            }

            @Override
            protected void onSessionFail(String errorCode) {
                super.onSessionFail(errorCode);
                dismissLoading();
            }
        });
    }


}

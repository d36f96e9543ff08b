/*
 * Final step of sign-up. It reads the phone and the verified code handed over by
 * ValidateCodeFragment, collects a nickname and a password entered twice, validates them locally
 * and submits the registration. The extras are read in onAttach, before createContentView builds
 * the RegisterView, so they are in place when the next button fires. On success the loader is
 * dismissed, the activity finished and a success toast shown. Response and session errors only
 * clear the loader after the base handling.
 */
package com.allerel.buyer.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.RegisterView;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.R;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.bean.UserEntity;

public class RegisterFragment extends BuyerFragment implements RegisterView.RegisterViewClickListener {

    private RegisterView registerView;

    /**
     * Filled in onAttach from the activity intent. getStringExtra gives null when the extra is
     * absent.
     */
    private String phone;
    private String code;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        phone = getActivityIntent().getStringExtra("phone");
        code = getActivityIntent().getStringExtra("code");
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerView = (RegisterView) inflater.inflate(R.layout.register_view, null);
        registerView.setRegisterViewClickListener(this);
        return new RefreshLoadLayout(context, null, registerView, null, null, null);
    }

    @Override
    protected void onContentReady() {

    }

    @Override
    public void onNextButtonClicked(Context context, final String nickName, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showResText(R.string.input_nick_name);
        } else if (nickName.length() > 10) {
            ToastUtils.showResText(R.string.nick_name_length_long);
        } else if (nickName.length() < 3) {
            ToastUtils.showResText(R.string.nick_name_length_short);
        } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            ToastUtils.showResText(R.string.set_password_hit);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showResText(R.string.re_input_password);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showResText(R.string.input_password_error);
        } else {
            showLoading(false);
            // Only newPassword is sent, and it equals confirmPassword once the checks pass. The
            // token extra that ValidateCodeFragment also attaches is not read in this fragment.
            UserApi.register(phone, nickName, newPassword, code, 0, new LoginRedirectCallback() {
                @Override
                protected void onSuccess(ObjectContainer objectContainer) {
                    // The loading dialog is dismissed before the activity is finished.
                    dismissLoading();
                    finishActivity();
                    ToastUtils.showText("注册成功");
                }

                @Override
                protected void onSessionFail(String errorCode) {
                    super.onSessionFail(errorCode);
                    dismissLoading();
                }

                @Override
                protected void onResError(String errorCode, String desc) {
                    super.onResError(errorCode, desc);
                    dismissLoading();
                }

                @Override
                protected Class getClassT() {
                    return UserEntity.class;
                }
            });
        }
    }
}

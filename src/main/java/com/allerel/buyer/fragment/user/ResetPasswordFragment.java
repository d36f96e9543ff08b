/*
 * Last step of password recovery. It reads the phone, the verified code and the token handed over
 * by ValidateCodeFragment, asks for the new password twice and submits it. All three extras are
 * read in onAttach so they are set before the next button can fire. The password rules match
 * RegisterFragment's: at least 6 characters, and the confirmation present and equal. Response
 * errors and transport failures clear the loader after the base handling.
 */
package com.allerel.buyer.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.RestPassWordView;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.buyer.R;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerFragment;

public class ResetPasswordFragment extends BuyerFragment implements RestPassWordView.onNextButtonClickListener {

    private RestPassWordView restPasswordView;

    /**
     * Read once in onAttach and sent unchanged with the modify request.
     */
    private String phone;
    private String code;
    private String token;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        phone = getActivityIntent().getStringExtra("phone");
        code = getActivityIntent().getStringExtra("code");
        token = getActivityIntent().getStringExtra("token");
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restPasswordView = (RestPassWordView) inflater.inflate(R.layout.rest_password_view, null);
        restPasswordView.setOnNextButtonClickListener(this);
        return new RefreshLoadLayout(context, null, restPasswordView, null, null, null);
    }


    @Override
    protected void onContentReady() {

    }

    @Override
    public void onNextButtonClick(String newPassword, String confirmPassword) {
        // Empty or short passwords are rejected first: "12345" fails, "123456" passes. Only after
        // that is the confirmation checked for presence and equality.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            ToastUtils.showResText(R.string.set_password_hit);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showResText(R.string.re_input_password);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showResText(R.string.input_password_error);
        } else {
            showLoading(false);
            // confirmPassword is sent, and it is identical to newPassword at this point. The token
            // is the one ValidateCodeFragment received from its verify call.
            UserApi.modifyPassword(phone, confirmPassword, token, code, new LoginRedirectCallback() {
                @Override
                protected void onSuccess(ObjectContainer objectContainer) {
                    ToastUtils.showText("修改成功");
                    // The loading state is not cleared on success. finishActivity is relied on
                    // to move the user on.
                    finishActivity();
                }

                @Override
                protected void onResError(String errorCode, String desc) {
                    super.onResError(errorCode, desc);
                    dismissLoading();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures also clear the loader here. onSessionFail is not
                    // overridden, so it does not call dismissLoading.
                    super.onFailure(error, msg);
                    dismissLoading();
                }
            });
        }
    }
}

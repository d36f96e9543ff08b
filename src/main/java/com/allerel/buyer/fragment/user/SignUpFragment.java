/*
 * Starts sign-up. It takes a phone number, checks it locally, respects a resend cool-down, and
 * asks the server to text a code before opening ValidateCodeFragment in new-user mode. The
 * fragment registers itself as the input view's listener in createContentView. The remaining wait
 * comes from the CodeTimeStore singleton, so it is held outside this fragment and can outlive it.
 * No token is obtained on this path.
 */
package com.allerel.buyer.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.CodeTimeStore;
import com.base.common.gui.widget.PhoneNumberInputView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.CommonUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.R;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;

public class SignUpFragment extends BuyerFragment implements PhoneNumberInputView.OnPhoneNumberInputViewClickListener {

    private PhoneNumberInputView phoneInputView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phoneInputView = (PhoneNumberInputView) inflater.inflate(R.layout.phone_num_input_view, null);
        phoneInputView.setPhoneNumberInputViewClickListener(this);
        return new RefreshLoadLayout(context, null, phoneInputView, null, null, null);
    }

    @Override
    protected void onContentReady() {
    }

    @Override
    public void onNextButtonClick(Context context, final String phone) {

        // Empty input and a number failing isPhoneNumber get separate messages. Only a number
        // passing both checks reaches the cool-down check.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(
                    getContext().getResources().getString(R.string.warning_message_please_input_phone_number), false);
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(
                    getContext().getResources().getString(R.string.warning_message_phone_number_error), false);
        } else {
            // wait time left before another code may be requested
            long time = CodeTimeStore.getInstance().getRemainingTime();
            // Any positive remaining time blocks the request. The value is substituted into the
            // busy message, so 42 yields that text with 42 in the placeholder.
            if (time > 0) {
                ToastUtils.showToast(String.format(getResources().getString(R.string.get_validate_code_busy), time), false);
            } else {
                showLoading(false);
                UserApi.sendWebPhoneCode(phone, new LoginRedirectCallback() {
                    @Override
                    protected void onSuccess(ObjectContainer objectContainer) {
                        dismissLoading();

                        // No token and no find_pwd flag are passed. ValidateCodeFragment therefore
                        // resends through sendWebPhoneCode and routes to RegisterFragment after
                        // verification.
                        Intent intent = GeneralFragmentActivity.createIntent(getContext(), ValidateCodeFragment.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("new_user", true);
                        startActivity(intent);
                        finishActivity();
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
    }

    @Override
    public void onProvisionTextClick(Context context) {

    }
}

/*
 * Starts password recovery. It takes a phone number, asks the server to send a recovery code, and
 * on success opens ValidateCodeFragment in find-password mode, passing the phone and the token the
 * server returned. The next-button callback set up in createContentView drives the request. The
 * loader is shown before the call and cleared in each callback this fragment overrides. The token
 * obtained here is what ValidateCodeFragment later sends back together with the typed code.
 */
package com.allerel.buyer.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.PhoneNumberInputView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.R;
import com.allerel.buyer.api.LoginRedirectCallback;
import com.allerel.buyer.api.UserApi;
import com.allerel.buyer.base.BuyerFragment;
import com.allerel.buyer.base.GeneralFragmentActivity;

import org.json.JSONObject;

public class FindPasswordFragment extends BuyerFragment {

    private PhoneNumberInputView phoneInputView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phoneInputView = (PhoneNumberInputView) inflater.inflate(R.layout.phone_num_input_view, null);
        // Hides the provision text. The matching onProvisionTextClick below is empty.
        phoneInputView.hideProvisionText();
        phoneInputView.setPhoneNumberInputViewClickListener(new PhoneNumberInputView.OnPhoneNumberInputViewClickListener() {
            @Override
            public void onNextButtonClick(Context context, final String phone) {

                // Only emptiness is checked here. Unlike SignUpFragment, there is no phone-format
                // check and no resend cool-down.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getContext().getString(R.string.input_phone), false);
                } else {
                    showLoading(false);
                    UserApi.sendFindPwdCode(phone, new LoginRedirectCallback() {
                        @Override
                        protected void onSuccess(ObjectContainer objectContainer) {

                            dismissLoading();

                            // token stays null if the data string is not JSON or has no "token"
                            // key, because the exception is caught and only printed. Both cases
                            // end in the failure toast below instead of navigation.
                            String token = null;
                            try {
                                JSONObject jsonObject = new JSONObject(objectContainer.getDataString());
                                token = jsonObject.getString("token");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(token)) {
                                ToastUtils.showText("获取验证码失败");
                            } else {
                                // The find_pwd flag makes ValidateCodeFragment resend through
                                // sendFindPwdCode and route to ResetPasswordFragment. The token is
                                // what it sends with the code. This activity is then finished.
                                Intent intent = GeneralFragmentActivity.createIntent(getContext(), ValidateCodeFragment.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("find_pwd", true);
                                intent.putExtra("token", token);
                                startActivity(intent);
                                finishActivity();
                            }
                        }

                        @Override
                        protected void onResError(String errorCode, String desc) {
                            // Base handling runs first, then the loader is cleared so the button
                            // can be pressed again.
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

            @Override
            public void onProvisionTextClick(Context context) {

            }
        });

        return new RefreshLoadLayout(context, null, phoneInputView, null, null, null);
    }

    @Override
    protected void onContentReady() {
    }
}

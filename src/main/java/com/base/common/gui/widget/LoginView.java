/*
 * Phone-and-password login form whose children come from its XML layout; onFinishInflate finds
 * them and wires every click. Login, forget-password and sign-up taps go to the optional
 * OnLoginViewClickListener together with the context saved in the constructor. The login tap
 * passes the two field texts unchecked. Cancel pops the current fragment through FragmentManager,
 * and an eye icon toggles whether the password is shown. Methods that touch the fields need
 * inflation to have finished first.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.base.common.R;
import com.base.common.tools.KeyboardHelper;
import com.base.framework.gui.fragment.FragmentManager;

public class LoginView extends LinearLayout {

    EditText phoneEditText;
    EditText passwordEditText;

    private View loginButton;

    private View forgetButton;
    private View signUpButton;
    private View cancelButton;

    /**
     * Optional; when null, taps on login, forget and sign-up do nothing.
     */
    OnLoginViewClickListener listener;

    /**
     * Uses the button found in onFinishInflate, so calling it before inflation throws
     * NullPointerException.
     */
    public void setLoginButtonEnable(boolean isEnable) {
        loginButton.setEnabled(isEnable);
    }

    public interface OnLoginViewClickListener {

        void onLoginButtonClick(Context context, String phoneNumber, String password);

        void onForgetButtonClick(Context context);

        void onSingUpButtonClick(Context context);
    }

    public void setOnLoginViewClickListener(OnLoginViewClickListener listener) {
        this.listener = listener;
    }

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * Set in the constructor and passed to every listener callback and to the keyboard helper.
     */
    Context context;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loginButton = findViewById(R.id.login_button_login);
        phoneEditText = (EditText) findViewById(R.id.login_view_et_phone);
        passwordEditText = (EditText) findViewById(R.id.login_view_et_pw);

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoginButtonClick(context, phoneEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        });

        forgetButton = findViewById(R.id.login_view_forget_password_btn);
        forgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgetButtonClick(context);
                }
            }
        });

        signUpButton = findViewById(R.id.login_view_sing_up_btn);
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSingUpButtonClick(context);
                }
            }
        });

        cancelButton = findViewById(R.id.login_view_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager.getInstance().goBack();
            }
        });

        findViewById(R.id.imgSeePw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the input type can move the cursor, so the selection is saved first and
                // restored afterwards.
                passwordVisible = !passwordVisible;
                int start = passwordEditText.getSelectionStart();
                int end = passwordEditText.getSelectionEnd();
                // TYPE_CLASS_TEXT is kept in both states; only the variation switches between a
                // visible and a masked password.
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                        | (passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                passwordEditText.setSelection(start, end);
            }
        });
        // Opens the soft keyboard on the phone field as soon as the form is inflated.
        KeyboardHelper.showKeyboard(context, phoneEditText);
    }

    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    boolean passwordVisible;

    /**
     * Sets both fields, for example to prefill a saved account; needs inflation to be done.
     */
    public void fillInput(String account, String password) {
        phoneEditText.setText(account);
        passwordEditText.setText(password);
    }

    public String getPassword() {
        return passwordEditText.getEditableText().toString();
    }
}

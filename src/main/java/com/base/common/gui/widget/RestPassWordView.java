/*
 * The next button hands both entries as raw strings to the optional listener, which does any
 * comparison; with no listener the tap does nothing. Children are found in onFinishInflate, so
 * setNextButtonEnabled works only after inflation. Back pops the current fragment, and the
 * keyboard opens on the first password field.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.base.common.R;
import com.base.common.tools.KeyboardHelper;
import com.base.framework.gui.fragment.FragmentManager;

/**
 * Password reset form: the new password and its confirmation.
 */
public class RestPassWordView extends RelativeLayout {

    EditText passwordEditText;
    private View nextButton;

    onNextButtonClickListener listener;

    public void setOnNextButtonClickListener(onNextButtonClickListener listener) {
        this.listener = listener;
    }

    public RestPassWordView(Context context) {
        this(context, null);
    }

    public RestPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passwordEditText = (EditText) findViewById(R.id.rest_password_view_et_pw);
        // The confirmation field is only a final local captured by the click listener; no method
        // exposes it.
        final EditText rePasswordEditText = (EditText) findViewById(R.id.rest_password_view_et_re_pw);
        nextButton = findViewById(R.id.rest_password_view_button_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextButtonClick(passwordEditText.getText().toString(), rePasswordEditText.getText().toString());
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentManager.getInstance() != null) {
                    FragmentManager.getInstance().goBack();
                }
            }
        });
        KeyboardHelper.showKeyboard(getContext(),passwordEditText);
    }

    public void setNextButtonEnabled(boolean isEnable) {
        nextButton.setEnabled(isEnable);
    }

    public interface onNextButtonClickListener {

        void onNextButtonClick(String password, String reEnterPassword);
    }
}

/*
 * Account details form for sign-up: nickname, password and repeated password, with children found
 * in onFinishInflate. Next hands the three raw strings to the optional listener, leaving any
 * matching or length checks to it. Back pops the current fragment, and the keyboard opens on the
 * nickname field after inflation.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.tools.KeyboardHelper;
import com.base.framework.gui.fragment.FragmentManager;

public class RegisterView extends RelativeLayout {

    EditText nickNameEditText;
    private TextView nextButton;

    RegisterViewClickListener listener;

    public interface RegisterViewClickListener {

        void onNextButtonClicked(Context context, String nickName, String password, String confirm);
    }

    public void setRegisterViewClickListener(RegisterViewClickListener listener) {
        this.listener = listener;
    }

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nickNameEditText = (EditText) findViewById(R.id.register_view_et_nick_name);
        // The password fields are kept only as final locals captured by the click listener, so no
        // other method can read them.
        final EditText passwordEditText = (EditText) findViewById(R.id.register_view_et_pw);
        final EditText rePasswordEditText = (EditText) findViewById(R.id.register_view_et_re_pw);
        nextButton = (TextView) findViewById(R.id.register_view_button_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Takes the context from getContext() at click time rather than from a stored
                    // field.
                    listener.onNextButtonClicked(getContext(),
                            nickNameEditText.getText().toString(),
                            passwordEditText.getText().toString(),
                            rePasswordEditText.getText().toString());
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
        KeyboardHelper.showKeyboard(getContext(), nickNameEditText);
    }

    /**
     * Needs inflation to be done, since nextButton is set in onFinishInflate.
     */
    public void setNextButtonEnabled(boolean isEnable) {
        nextButton.setEnabled(isEnable);
    }
}

/*
 * First step of sign-up: a phone-number field with a next button and a terms link, all found in
 * onFinishInflate. Next passes the raw field text to the optional listener, while the terms link
 * first hides the keyboard and then notifies it. Back pops the current fragment, and the keyboard
 * opens on the phone field once inflation completes.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.tools.KeyboardHelper;
import com.base.framework.gui.fragment.FragmentManager;

public class PhoneNumberInputView extends RelativeLayout {

    EditText phoneEditText;
    private TextView nextButton;
    private TextView provisionText;

    /**
     * Optional; with none set, a next tap has no effect and a terms tap only hides the keyboard.
     */
    OnPhoneNumberInputViewClickListener listener;

    public interface OnPhoneNumberInputViewClickListener {

        void onNextButtonClick(Context context, String phoneNumber);

        /**
         * 注册前阅读协议
         * @param context
         */
        void onProvisionTextClick(Context context);
    }

    public void setPhoneNumberInputViewClickListener(OnPhoneNumberInputViewClickListener listener) {
        this.listener = listener;
    }

    public PhoneNumberInputView(Context context) {
        this(context, null);
    }

    Context context;

    public PhoneNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nextButton = (TextView) findViewById(R.id.sing_up_view_button_next);
        phoneEditText = (EditText) findViewById(R.id.sing_up_view_et_phone);

        provisionText = (TextView) findViewById(R.id.sing_up_view_provision_btn);
        provisionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (listener != null) {
                    listener.onProvisionTextClick(context);
                }
            }
        });
        // The notice text is set in code from HTML, so any text in the layout is replaced, and the
        // terms title inside the font tag is drawn in red.
        provisionText.setText(Html.fromHtml("点击下一步，即表示同意<font color='#FF5555'>《示例服务条款》</font>"));

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextButtonClick(context, phoneEditText.getText().toString());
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
        KeyboardHelper.showKeyboard(context, phoneEditText);
    }

    public void hideKeyboard(){
        KeyboardHelper.hideKeyboard(context, phoneEditText);
    }

    public void setNextButtonEnabled(boolean isEnable) {
        // Needs inflation to be done, since nextButton is found in onFinishInflate.
        nextButton.setEnabled(isEnable);
    }

    public void hideProvisionText() {
        // INVISIBLE keeps the notice's space in the layout, so the views around it do not shift.
        provisionText.setVisibility(INVISIBLE);
    }
}

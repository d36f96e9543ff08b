/*
 * Layout for entering an SMS code that wires its children once inflation finishes. The countdown
 * button forwards clicks to the listener's onCodeButtonClick, and the next button passes the typed
 * code to onNextButtonClick. The back view asks the shared FragmentManager to go back. setPhone
 * shows the target number, and the code field is given the keyboard as soon as the layout is
 * built.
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

/**
 * 短信验证码输入
 */
public class ValidateCodeView extends RelativeLayout {

    /**
     * Context kept from construction and handed to every listener callback.
     */
    Context context;
    EditText codeEditText;
    private ValidateCodeButton codeButton;
    private TextView nextButton;
    private TextView phoneText;
    ValidateCodeViewListener listener;

    private void setCodeButtonText(int countTime) {
        codeButton.setText(String.format("(%d)", countTime));
    }

    public void setNextButtonEnabled(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    public void setValidateCodeViewClickListener(ValidateCodeViewListener listener) {
        this.listener = listener;
    }

    public interface ValidateCodeViewListener {
        public void onCodeButtonClick(Context context);

        public void onNextButtonClick(Context context, String code);
    }


    public ValidateCodeView(Context context) {
        this(context, null);
    }

    public ValidateCodeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // These lookups expect the layout to provide the ids; onFinishInflate must have run before
        // setPhone or setNextButtonEnabled use the fields.
        codeButton = (ValidateCodeButton) findViewById(R.id.validate_code_get_button);
        codeButton.setOnValidateCodeButtonClickListener(new ValidateCodeButton.OnValidateCodeButtonClickListener() {
            @Override
            public void onValidateCodeButtonClick() {
                if (listener != null) {
                    listener.onCodeButtonClick(context);
                }
            }
        });

        codeEditText = (EditText) findViewById(R.id.validate_code_view_et_code);


        nextButton = (TextView) findViewById(R.id.validate_code_view_button_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the raw field text, which may be empty; checking it is left to the
                    // listener.
                    listener.onNextButtonClick(context, codeEditText.getText().toString());
                }
            }
        });

        phoneText = (TextView) findViewById(R.id.textView1);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is skipped when no FragmentManager instance exists.
                if (FragmentManager.getInstance() != null) {
                    FragmentManager.getInstance().goBack();
                }
            }
        });
        // The keyboard is requested during inflation, so it opens as soon as the view is built.
        KeyboardHelper.showKeyboard(context, codeEditText);
    }

    public void setPhone(String phone) {
        phoneText.setText("已发送验证码至手机号：" + phone);
    }
}

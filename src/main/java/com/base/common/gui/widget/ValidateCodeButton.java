/*
 * Button that runs a 60-second countdown after a verification code is requested, and keeps that
 * countdown across view recreation through CodeTimeStore. On inflation it reads the stored time,
 * works out how many seconds remain and starts a once-per-second tick on a Handler that holds the
 * button weakly. Each tick lowers countdownSeconds and relabels the button; at zero the button is
 * re-enabled with a resend label. A click restarts the count at 60 and notifies the listener.
 * Detaching writes back a time from which the remaining count can be rebuilt.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.base.common.CodeTimeStore;
import com.base.framework.log.LoggerImpl;

import java.lang.ref.WeakReference;

public class ValidateCodeButton extends Button {

    private long lastCodeTime;
    private CodeTimeStore codeTimeStore;
    /**
     * Seconds left in the countdown; it is package-visible because the handler reads and
     * decrements it.
     */
    int countdownSeconds;
    ValidateCodeButtonHandler handler;
    OnValidateCodeButtonClickListener clickListener;

    public void setOnValidateCodeButtonClickListener(OnValidateCodeButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ValidateCodeButton(Context context) {
        this(context, null);
    }

    /**
     * constructor for  xml
     * @param context
     * @param attrs
     */
    public ValidateCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeTimeStore = CodeTimeStore.getInstance();
        codeTimeStore.init(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeTimeStore = CodeTimeStore.getInstance();
        codeTimeStore.init(getContext());
        handler = new ValidateCodeButtonHandler(this);
        CodeTimeStore.getInstance().init(getContext());
        lastCodeTime = CodeTimeStore.getInstance().getLastCodeTime();
        long time = System.currentTimeMillis() - lastCodeTime;
        LoggerImpl.getInstance().debug("ValidateCodeButton", "currentTimeMillis=%s, lastCodeTime=%s, time=%s",
                System.currentTimeMillis(), lastCodeTime, time);
        // Example: a code sent 20 s ago gives time = 20000 and 60 - 20 = 40 seconds left. Anything
        // over a minute starts a full 60 again, because a tick is sent below either way.
        if (time > 1000 * 60) {
            countdownSeconds = 60;
        } else {
            countdownSeconds = 60 - (int) (time / 1000);
        }
        setCodeButtonText(countdownSeconds);
        handler.sendEmptyMessage(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownSeconds = 60;
                setCodeButtonText(countdownSeconds);
                handler.sendEmptyMessage(0);
                if(clickListener != null){
                    clickListener.onValidateCodeButtonClick();
                }
            }
        });
    }

    protected static class ValidateCodeButtonHandler extends Handler {
        /**
         * Held weakly so pending delayed messages do not keep a detached button alive; a cleared
         * reference ends the loop.
         */
        private WeakReference<ValidateCodeButton> mWeakReference;

        public ValidateCodeButtonHandler(ValidateCodeButton validateCodeButton) {
            mWeakReference = new WeakReference<ValidateCodeButton>(validateCodeButton);
        }

        @Override
        public void handleMessage(Message msg) {
            ValidateCodeButton validateCodeButton = mWeakReference.get();
            switch (msg.what) {
                case 0:
                    if (validateCodeButton != null) {
                        if (validateCodeButton.countdownSeconds <= 0) {
                            validateCodeButton.setText("重新发送");
                            validateCodeButton.setEnabled(true);
                        } else {
                            validateCodeButton.setEnabled(false);
                            validateCodeButton.countdownSeconds -= 1;
                            validateCodeButton.setCodeButtonText(validateCodeButton.countdownSeconds);
                            sendEmptyMessageDelayed(0, 1000L);
                        }
                    }
                    break;
            }
        }
    }

    final void setCodeButtonText(int countTime) {
        setText(String.format("重新发送(%d)", countTime));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stores a back-dated start time: with 25 seconds left it saves now - 35000, so the next
        // inflation finds 35 s elapsed and resumes at 25.
        codeTimeStore.setLastCodeTime((System.currentTimeMillis() - (60 - countdownSeconds) * 1000));
    }

    public interface OnValidateCodeButtonClickListener {

        public void onValidateCodeButtonClick();
    }
}

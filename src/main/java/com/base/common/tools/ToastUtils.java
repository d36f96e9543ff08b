/*
 * Shows one text toast at a time, pinned to the top at full width, using a single TextView
 * inflated in init; init must run before any show call, since context and messageView are null
 * until then.
 */
package com.base.common.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.R;

/**
 * 信息提示
 */
public class ToastUtils {

    private static Toast toast;
    private static TextView messageView;
    private static android.content.Context context;

    public static void init(android.content.Context context_){
        context = context_;
        messageView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast, null);
    }

    public static void showResText(int resId) {
        showToast(context.getResources().getString(resId), false);
    }

    public static void showText(String text) {
        showToast(text, false);
    }

    public static void showToast(String text, boolean longTime) {
        if(!TextUtils.isEmpty(text)){
            // Cancelling the old toast first means rapid calls replace the message instead of
            // queuing; null or empty text leaves any current toast showing.
            if(toast != null){ toast.cancel(); }
            toast = new Toast(context);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(messageView);
            messageView.setText(text);
            toast.show();
        }
    }
}

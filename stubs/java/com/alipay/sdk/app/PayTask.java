/* Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves. No payment is made:
   pay always answers, in Alipay's result format, status 6001 (cancelled by the user, not paid). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers that the order was not paid; payInfo is not sent anywhere. */
    public String pay(String payInfo, boolean showLoading) {
        return "resultStatus={6001};memo={Alipay is not available here, the order was not paid};result={}";
    }
}

/*
 * Base activity that owns one reusable loading dialog, turns off welcomeEnabled once the activity
 * has paused, and opens WelcomeActivity on first run.
 */
package com.allerel.buyer.base;

import android.content.Intent;
import android.os.Bundle;

import com.base.common.gui.activity.CommonBaseActivity;
import com.allerel.buyer.WelcomeActivity;
import com.allerel.buyer.gui.LoadingDialog;

public class BuyerBaseActivity extends CommonBaseActivity {
    private LoadingDialog loadingDialog;
    protected boolean welcomeEnabled = true;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
    }

    /**
     * One dialog is reused per activity and shown only if hidden; cancelable is applied on every
     * call, so a later call can change whether back or an outside touch closes it.
     */
    public LoadingDialog showLoadingDialog(boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setCancelable(cancel);
        loadingDialog.setCanceledOnTouchOutside(cancel);
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismiss errors are printed rather than thrown, so a failing dismiss does not reach
            // the caller.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAfterPause() {
        super.onAfterPause();
        welcomeEnabled = false;
    }

    @Override
    protected void onFirstRun() {
        super.onFirstRun();
        startActivity(new Intent(this, WelcomeActivity.class));
    }
}

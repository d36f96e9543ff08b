/*
 * Splash screen that waits one second and then runs an update check. When the check allows the app
 * to continue, it opens BuyerMain if a session id and user id are stored, or otherwise
 * LoginActivity with auto_login set, and then finishes itself. navigateNext is called only from
 * the update listener's continuation.
 */
package com.allerel.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.common.CodeTimeStore;
import com.base.common.update.UpdateHelper;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.base.GeneralFragmentActivity;
import com.allerel.buyer.fragment.BuyerMain;

public class WelcomeActivity extends BuyerBaseActivity {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkUpdate();
            }
        }
    };

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The handler acts only on message 1, which starts checkUpdate after 1000 ms.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    final void navigateNext() {
        // If either value is missing, the user goes to login, where the stored phone and password
        // may still log in automatically.
        if (TextUtils.isEmpty(CodeTimeStore.getInstance().getSessionId()) ||
                TextUtils.isEmpty(CodeTimeStore.getInstance().getUserId())) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("auto_login", true);//从Welcome页面自动登录
            startActivity(intent);
        } else {
            startActivity(GeneralFragmentActivity.createIntent(this, BuyerMain.class));
        }
        finish();
    }

    final void checkUpdate() {
        UpdateHelper.checkUpdate(this, ApiEndpoints.androidAppInfoUrl, new UpdateHelper.UpdateListener() {
            @Override
            public void onComplete(boolean success) {

            }

            @Override
            public void continuation() {
                navigateNext();
            }
        });
    }


}

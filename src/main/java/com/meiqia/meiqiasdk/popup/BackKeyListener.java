/*
 * Key listener that dismisses the given popup on the back key and consumes that key. All other
 * keys are left unhandled.
 */
package com.meiqia.meiqiasdk.popup;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final BasePopupWindow popup;

    BackKeyListener(BasePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popup.dismiss();
            ret = true;
        }
        return ret;
    }
}

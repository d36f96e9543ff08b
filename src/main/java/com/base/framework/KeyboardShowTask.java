/*
 * TimerTask that, when its timer fires, asks the input method service to show the soft keyboard
 * for the held EditText, with no extra flags.
 */
package com.base.framework;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class KeyboardShowTask extends TimerTask {

    final EditText editText;

    KeyboardShowTask(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示键盘
        mgr.showSoftInput(editText, 0);
    }

}

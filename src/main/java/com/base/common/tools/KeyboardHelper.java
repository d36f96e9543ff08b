/*
 * Hides the soft keyboard for an EditText at once, or shows it after a delay by sleeping on an
 * AsyncTask background thread and then calling the input method manager on the main thread.
 */
package com.base.common.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

    public static void hideKeyboard(Context context, EditText view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(final Context context, final EditText view) {
        showKeyboardDelayed(context, view, 100);
    }

    public static void showKeyboardDelayed(final Context context, final EditText view,
            final int delayMilliseconds) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An interrupted sleep is swallowed, so the keyboard is still shown, just
                    // earlier.
                    Thread.sleep(delayMilliseconds);
                } catch (Throwable t) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, which is where the view and input method
                // manager are used.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }.execute();
    }
}

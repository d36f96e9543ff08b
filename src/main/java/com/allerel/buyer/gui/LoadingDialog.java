/*
 * Dialog that shows the loading_progress layout in the lodingDialog style and does nothing else.
 */
package com.allerel.buyer.gui;

import android.app.Dialog;
import android.content.Context;

import com.allerel.buyer.R;

public class LoadingDialog extends Dialog
{
  public LoadingDialog(Context context)
  {
    super(context, R.style.lodingDialog);
    init();
  }

  private void init()
  {
    setContentView(R.layout.loading_progress);
  }
}

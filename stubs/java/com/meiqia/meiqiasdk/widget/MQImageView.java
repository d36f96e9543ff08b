/* Stand-in for a Meiqia SDK widget (com.meiqia.meiqiasdk.widget), which no registry serves:
   a plain ImageView, usable from layouts. */
package com.meiqia.meiqiasdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MQImageView extends ImageView {

    public MQImageView(Context context) {
        super(context);
    }

    public MQImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

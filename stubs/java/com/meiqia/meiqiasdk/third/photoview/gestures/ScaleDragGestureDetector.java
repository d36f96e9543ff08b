/* Stand-in for part of the Meiqia SDK's photo-view gestures (com.meiqia.meiqiasdk.third.photoview.gestures),
   which no registry serves: TouchGestureDetector (drag/fling) plus pinch scaling through
   android.view.ScaleGestureDetector, reported by the app's ScaleGestureListener. */
package com.meiqia.meiqiasdk.third.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ScaleDragGestureDetector extends TouchGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public ScaleDragGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}

/*
 * Forwards pinch-scale events to the owning detector's listener with the scale factor and focus
 * point, dropping NaN or infinite factors. onScaleBegin always accepts so scaling can start.
 * onScale returns true only when it forwarded a valid factor.
 */
package com.meiqia.meiqiasdk.third.photoview.gestures;

import android.view.ScaleGestureDetector;

class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ScaleDragGestureDetector owner;

    ScaleGestureListener(ScaleDragGestureDetector scaleDragGestureDetector) {
        owner = scaleDragGestureDetector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        boolean ret = false;
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        if ((!Float.isNaN(scaleFactor)) && (!Float.isInfinite(scaleFactor))) {
            owner.listener.onScale(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            ret = true;

        }
        return ret;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
}

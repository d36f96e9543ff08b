/* Stand-in for part of the Meiqia SDK's photo-view gestures (com.meiqia.meiqiasdk.third.photoview.gestures),
   which no registry serves: what the gesture detectors report. */
package com.meiqia.meiqiasdk.third.photoview.gestures;

public interface OnPhotoGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}

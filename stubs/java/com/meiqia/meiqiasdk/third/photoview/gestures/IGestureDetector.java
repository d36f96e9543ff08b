/* Stand-in for part of the Meiqia SDK's photo-view gestures (com.meiqia.meiqiasdk.third.photoview.gestures),
   which no registry serves: the detector interface TouchGestureDetector implements. */
package com.meiqia.meiqiasdk.third.photoview.gestures;

import android.view.MotionEvent;

public interface IGestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setListener(OnPhotoGestureListener listener);
}

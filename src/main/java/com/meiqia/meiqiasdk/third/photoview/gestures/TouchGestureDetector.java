/*
 * Single-pointer drag and fling detector for the photo view. It tracks the last touch point,
 * reports drags once movement reaches the system touch slop, and reports a fling on release when
 * the velocity reaches the system minimum. A VelocityTracker is obtained on down, fed moves while
 * dragging, and recycled on up or cancel. The listener must be set before a drag starts, since it
 * is called without a null check.
 */
package com.meiqia.meiqiasdk.third.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.meiqia.meiqiasdk.third.photoview.log.LogManager;

/**
 * 与系统的GestureDetector的实现类似，主要是加了点对点的距离判断
 */
public class TouchGestureDetector implements IGestureDetector {

    private VelocityTracker velocityTracker;
    /**
     * Both thresholds come from ViewConfiguration for the given context, already scaled for screen
     * density.
     */
    final float minFlingVelocity;
    final float touchSlop;

    float lastX;
    float lastY;

    private boolean isDragging;

    protected OnPhotoGestureListener listener;

    @Override
    public void setListener(OnPhotoGestureListener listener) {
        this.listener = listener;
    }

    public TouchGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * All coordinate reads in onTouchEvent go through getActualX and getActualY, which return the
     * first pointer's position.
     */
    float getActualX(MotionEvent ev) {
        return ev.getX();
    }

    float getActualY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    LogManager.getLogger().log("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActualX(ev);
                lastY = getActualY(ev);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActualX(ev);
                final float y = getActualY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // A drag starts when the straight-line distance from the down point reaches
                // touchSlop. For example, with a slop of 8, dx 6 and dy 6 give about 8.49 and
                // start a drag.
                if (!isDragging) {
                    // 判断是否拖动
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // The first drag step reports the whole distance from the down point. After that,
                // lastX and lastY move so each step reports only the change since the previous
                // move. Moves below the slop are not added to the tracker.
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // 回收释放快速滑动
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActualX(ev);
                        lastY = getActualY(ev);

                        // 计算快速滑动的速度
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 gives velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // 当速度大于最小滑动速度时，调用滑动手势
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Reported at the release point with negated velocities. For example,
                            // a release moving right at 2000 px/s passes -2000 as the x velocity.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // 回收释放快速滑动
                if (null != velocityTracker) {
                    // Nulling the field after recycle keeps later events from touching a recycled
                    // tracker until the next down obtains a new one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Always returns true, so every event is consumed, including moves below the slop.
        return true;
    }

}

package com.torvoto.weddingdressesmarried.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports two-finger turns. The delta is the change, in degrees since the previous event, of the
 * angle of the line between the two fingers; counter-clockwise on screen is positive.
 */
public class RotationGestureDetector {
    private final RotationListener listener;
    private float delta;
    private float lastAngle;
    private boolean tracking;

    public RotationGestureDetector(Context context, RotationListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer up the lifted pointer is still in the event, so it is skipped.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count != 2) {
            tracking = false;
            return true;
        }
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        // Screen y grows downwards, so it is flipped to make counter-clockwise positive.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(first) - event.getY(second),
                event.getX(second) - event.getX(first)));
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            delta = angle - lastAngle;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            listener.onRotate(this);
        }
        lastAngle = angle;
        tracking = true;
        return true;
    }

    public float getDelta() {
        return delta;
    }

    public static class RotationListener {
        public boolean onRotate(RotationGestureDetector detector) {
            return false;
        }
    }
}

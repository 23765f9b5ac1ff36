package com.torvoto.weddingdressesmarried.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports three-finger vertical drags: the delta is how many pixels the fingers' average
 * position moved up since the previous event (up is positive, down negative).
 */
public class OpacityGestureDetector {
    private final OpacityListener listener;
    private float delta;
    private float lastY;
    private boolean tracking;

    public OpacityGestureDetector(Context context, OpacityListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer up the lifted pointer is still in the event, so it is skipped.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count != 3) {
            tracking = false;
            return true;
        }
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                y += event.getY(i);
            }
        }
        y /= count;
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            delta = lastY - y;
            listener.onOpacityChange(this);
        }
        lastY = y;
        tracking = true;
        return true;
    }

    public float getDelta() {
        return delta;
    }

    public static class OpacityListener {
        public boolean onOpacityChange(OpacityGestureDetector detector) {
            return false;
        }
    }
}

package com.torvoto.weddingdressesmarried.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports one-finger drags. The delta is how far the finger moved since the previous event.
 */
public class MoveGestureDetector {
    private final MoveListener listener;
    private final PointF delta = new PointF();
    private float lastX, lastY;
    private boolean tracking;

    public MoveGestureDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer up the lifted pointer is still in the event, so it is skipped.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count != 1) {
            tracking = false;
            return true;
        }
        int index = skip == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            delta.set(x - lastX, y - lastY);
            listener.onPan(this);
        }
        lastX = x;
        lastY = y;
        tracking = true;
        return true;
    }

    public PointF getDelta() {
        return delta;
    }

    public static class MoveListener {
        public boolean onPan(MoveGestureDetector detector) {
            return false;
        }
    }
}

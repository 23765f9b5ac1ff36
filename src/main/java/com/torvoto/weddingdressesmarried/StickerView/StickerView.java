/*
 * Draws the stickers over the picture and edits them by touch. Each item's matrix alone places it.
 * onDraw paints each item through its matrix and frames the selected item. onTouchEvent picks the
 * topmost item under the first finger, then on each move changes that item's matrix by how the
 * finger midpoint, distance and angle changed since the last event.
 */
package com.torvoto.weddingdressesmarried.StickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer over the picture that draws the stickers. While unlocked, a touch on a sticker selects
 * and drags it, and two fingers scale and turn it; touches elsewhere fall through to the views
 * below.
 */
public class StickerView extends View {
    /**
     * Static, so every StickerView draws the same list; later entries are drawn on top of earlier
     * ones.
     */
    public static List<StickerItem> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path frame = new Path();
    private StickerItem selected;
    private boolean locked;
    private float lastX, lastY, lastSpan, lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.rgb(0, 160, 255));
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void addSticker(StickerItem item) {
        stickers.add(item);
        selected = item;
        placeNew();
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            deselectAll();
        }
    }

    public void deselectAll() {
        selected = null;
        invalidate();
    }

    /**
     * Centres stickers not yet placed; before the first layout the view has no size, so this is
     * retried on draw and touch.
     */
    private void placeNew() {
        if (getWidth() == 0) {
            return;
        }
        for (StickerItem item : stickers) {
            if (!item.placed) {
                // Centres by natural size: a 200x100 sticker on a 1080x1920 view is translated to
                // (440, 910).
                item.matrix.setTranslate((getWidth() - item.drawable.getIntrinsicWidth()) / 2f,
                        (getHeight() - item.drawable.getIntrinsicHeight()) / 2f);
                item.placed = true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeNew();
        for (StickerItem item : stickers) {
            canvas.save();
            canvas.concat(item.matrix);
            item.drawable.draw(canvas);
            canvas.restore();
            // The frame is drawn after restore, and its path is mapped by the matrix instead, so
            // the stroke keeps its 2dp width at any scale.
            if (item == selected) {
                frame.reset();
                frame.addRect(new RectF(item.drawable.getBounds()), Path.Direction.CW);
                frame.transform(item.matrix);
                canvas.drawPath(frame, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        placeNew();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            selected = null;
            // Walks from the end, the last drawn and so topmost sticker, and stops at the first
            // hit.
            for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                if (stickers.get(i).contains(event.getX(), event.getY())) {
                    selected = stickers.get(i);
                }
            }
            invalidate();
        }
        if (selected == null) {
            return false;
        }
        // Uses the first two pointers still down; a lifting pointer is skipped so the reference
        // moves to the remaining ones without a jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // Example with three fingers and the one at index 1 lifting: skip 1, first 0, second 2.
        // With two fingers and index 0 lifting: first 1, second 2, which is past the count, so
        // only one finger counts.
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        boolean two = second < event.getPointerCount();
        float dx = two ? event.getX(second) - event.getX(first) : 0;
        float dy = two ? event.getY(second) - event.getY(first) : 0;
        float focusX = event.getX(first) + dx / 2;
        float focusY = event.getY(first) + dy / 2;
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Only moves change the matrix; down and up events just reset the references below, so
        // adding or lifting a finger makes no jump.
        if (action == MotionEvent.ACTION_MOVE) {
            selected.matrix.postTranslate(focusX - lastX, focusY - lastY);
            // Skipped while lastSpan is 0, as after a one-finger event, so nothing is divided by
            // zero; a span going from 100 to 150 scales by 1.5.
            if (two && lastSpan > 0) {
                selected.matrix.postScale(span / lastSpan, span / lastSpan, focusX, focusY);
                // A turn across ±180 gives, for example, 179 to -179, which is -358 degrees and
                // lands where +2 would.
                selected.matrix.postRotate(angle - lastAngle, focusX, focusY);
            }
            invalidate();
        }
        lastX = focusX;
        lastY = focusY;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}

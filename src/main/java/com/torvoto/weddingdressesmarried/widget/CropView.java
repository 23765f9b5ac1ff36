/*
 * Lets the user pick a rectangle of the photo at AppState.selectedImagePath. The constructor
 * decodes it downsampled and keeps the frame in that bitmap's pixels. Every draw and touch first
 * recomputes the fit of bitmap to view, so a view point maps to a bitmap pixel by subtracting the
 * offset and dividing by the scale. A touch-down chooses a corner, the whole frame or nothing, and
 * moves then shift those edges. getCroppedBitmap cuts the frame out of the decoded bitmap.
 */
package com.torvoto.weddingdressesmarried.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvoto.weddingdressesmarried.utils.AppState;

/**
 * Shows the image at AppState.selectedImagePath fitted and centred, with a rectangular crop frame
 * that is moved by dragging inside it and resized by dragging a corner. The frame is kept in
 * bitmap pixels and stays inside the image.
 */
public class CropView extends View {
    /**
     * Drag modes are bit flags, so a corner is one horizontal and one vertical edge ORed together:
     * top-left is LEFT | TOP = 3. MOVE is a separate bit that drag checks first.
     */
    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    /**
     * The sample size keeps doubling while the photo's longer side divided by it is still above
     * this many pixels.
     */
    private static final int MAX_SIDE = 1500;

    private Bitmap bitmap;
    private RectF crop = new RectF();
    private Paint dimPaint = new Paint();
    private Paint framePaint = new Paint();
    /**
     * How close, in view pixels, a touch must land to a frame edge to grab it: 24 dp, so 72 px at
     * density 3.
     */
    private float touchRadius;
    /**
     * View pixels per bitmap pixel. The offsets are where the bitmap's top-left corner lands in
     * the view, and fit sets all three before each draw or touch.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    /**
     * Previous touch point in view pixels; each move is measured from it.
     */
    private float lastX;
    private float lastY;
    private int dragMode = NONE;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        // When decoding gives null, the frame stays empty, nothing is drawn and touches are
        // refused.
        bitmap = decode(AppState.selectedImagePath);
        if (bitmap != null) {
            // Initial frame: 80% of the image, centred.
            crop.set(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f, bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For a 4000x3000 photo: 4000/1 and 4000/2 exceed 1500, 4000/4 = 1000 does not, so
        // inSampleSize is 4 and the bitmap is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The part of the image inside the frame, at the decoded bitmap's resolution.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null)
            return null;
        // Rounding then clamping keeps the origin inside the bitmap and the size between 1 and
        // what remains to the right and below, so createBitmap gets a valid region. For example,
        // left 10.4 and right 500 on a 500-wide bitmap gives x = 10 and w = 490.
        int x = clamp(Math.round(crop.left), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round(crop.top), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(crop.width()), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(crop.height()), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    // Scale and offset that fit the bitmap in the view, centred.
    private void fit() {
        // A 1000x750 bitmap in a 1080x1920 view gives scale = min(1.08, 2.56) = 1.08, offsetX = 0
        // and offsetY = (1920 - 810) / 2 = 555.
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        fit();
        // Both rectangles are in view pixels: the whole fitted image and the crop frame mapped
        // through the same scale and offset.
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        RectF frame = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        // Full-width bands above and below the frame, plus side bands only between frame.top and
        // frame.bottom, so no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout, fit would give scale 0 and moves would divide by it. Returning false lets
        // the event go to other views.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return false;
        fit();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = pick(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // View-pixel movement divided by scale gives bitmap pixels: a 54 px finger move at
                // scale 1.08 moves the edges 50 bitmap pixels.
                drag((x - lastX) / scale, (y - lastY) / scale);
                invalidate();
                break;
            // Up, cancel and extra-finger actions set NONE, so later moves change nothing until
            // the next down.
            default:
                dragMode = NONE;
                break;
        }
        // Stored on every action, so the first move after a down measures from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    // Which frame edges a touch at view point (x, y) drags: a corner's two edges, all (MOVE), or none.
    private int pick(float x, float y) {
        float left = offsetX + crop.left * scale;
        float top = offsetY + crop.top * scale;
        float right = offsetX + crop.right * scale;
        float bottom = offsetY + crop.bottom * scale;
        // A corner needs an edge within touchRadius on both axes. Being near one edge alone falls
        // through to the inside test, which gives MOVE.
        int horizontal = Math.abs(x - left) <= touchRadius ? LEFT : Math.abs(x - right) <= touchRadius ? RIGHT : NONE;
        int vertical = Math.abs(y - top) <= touchRadius ? TOP : Math.abs(y - bottom) <= touchRadius ? BOTTOM : NONE;
        if (horizontal != NONE && vertical != NONE)
            return horizontal | vertical;
        // Outside the frame and away from its corners, NONE makes the whole drag do nothing.
        return x >= left && x <= right && y >= top && y <= bottom ? MOVE : NONE;
    }

    // Moves the dragged edges by (dx, dy) bitmap pixels, keeping the frame inside the image and at
    // least two touch radii across.
    private void drag(float dx, float dy) {
        if (dragMode == MOVE) {
            // The offset is clamped so the frame keeps its size and stays in the bitmap: with left
            // at 20, dx = -50 moves it by only -20.
            crop.offset(clamp(dx, -crop.left, bitmap.getWidth() - crop.right), clamp(dy, -crop.top, bitmap.getHeight() - crop.bottom));
            return;
        }
        // The minimum side is two touch radii converted to bitmap pixels, so both corners stay
        // grabbable: 144 view px at scale 1.08 is about 133 bitmap pixels.
        float min = 2 * touchRadius / scale;
        // Each edge is clamped between the bitmap border and the opposite edge less the minimum
        // side.
        if ((dragMode & LEFT) != 0)
            crop.left = clamp(crop.left + dx, 0, crop.right - min);
        if ((dragMode & RIGHT) != 0)
            crop.right = clamp(crop.right + dx, crop.left + min, bitmap.getWidth());
        if ((dragMode & TOP) != 0)
            crop.top = clamp(crop.top + dy, 0, crop.bottom - min);
        if ((dragMode & BOTTOM) != 0)
            crop.bottom = clamp(crop.bottom + dy, crop.top + min, bitmap.getHeight());
    }

    /**
     * Keeps value within [low, high]; low wins if the two cross.
     */
    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}

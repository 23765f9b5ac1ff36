/*
 * Keeps a mutable ARGB copy of the photo at the given size and draws it through a matrix that
 * starts centred in the view; only zoom mode changes it, by pinch and one-finger drag. Eraser and
 * repair strokes draw into that bitmap through bitmapCanvas, with touch points mapped back through
 * the inverse matrix. Magic mode clears every pixel whose original colour is near that of a tapped
 * pixel. Before each stroke or magic pick the whole pixel array is pushed for undo, and undo and
 * redo move whole snapshots between the two stacks. After a change they ask
 * ImageEditorActivity1.instance, when it is set, to refresh its undo and redo buttons.
 */
package com.torvoto.weddingdressesmarried.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity1;

import java.util.ArrayList;

/**
 * Cut-out view of the editor screen: shows the photo centred and erases, repairs, magic-erases by
 * colour or zooms it, with undo and redo. Eraser is mode 0.
 */
public class PhotoEraserView extends View {
    /**
     * Any mode other than these three, including 0, takes the eraser-stroke path in onTouchEvent.
     */
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;

    private final int width, height;
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    /**
     * Pixels of the scaled photo before any edit. Magic matching compares against them, and the
     * repair shader is built from them.
     */
    private final int[] originalPixels;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Each entry is a full width*height snapshot at 4 bytes per pixel: about 4 MB for a 1000x1000
     * bitmap.
     */
    private final ArrayList<int[]> undoStack = new ArrayList<>();
    private final ArrayList<int[]> redoStack = new ArrayList<>();

    /**
     * eraseOffset is the brush diameter in view pixels and circleSpace how far above the finger
     * the brush sits. magicThreshold is the per-channel colour distance limit, and magicIndex is
     * the picked pixel's index in the row-major array.
     */
    private int mode, eraseOffset = 50, circleSpace, magicThreshold, magicIndex;
    // Pixels before the current magic pass; null when no pass is open.
    private int[] magicBase;
    // Last stroke point in bitmap coordinates (last finger point in zoom mode), circle in view ones.
    private float lastX, lastY, circleX, circleY;
    private boolean touching;

    public PhotoEraserView(Context context, Bitmap bitmap, int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        super(context);
        width = bitmapWidth;
        height = bitmapHeight;
        // Scaling then copying gives a mutable ARGB_8888 bitmap, which a Canvas can draw into and
        // setPixels can write. setHasAlpha lets cleared pixels show as transparent.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        this.bitmap.setHasAlpha(true);
        bitmapCanvas = new Canvas(this.bitmap);
        originalPixels = pixels();
        Bitmap original = Bitmap.createBitmap(originalPixels, width, height, Bitmap.Config.ARGB_8888);
        // Starts centred and unscaled: a 600x800 bitmap in a 1080x1920 view lands at (240, 560).
        matrix.setTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);

        for (Paint paint : new Paint[]{erasePaint, repairPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        // CLEAR makes stroked pixels fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Repair paints the untouched original back in place.
        repairPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // SRC with the shader puts the original pixels, alpha included, over whatever is there
        // now, so erased areas come back.
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);
        circlePaint.setColor(Color.RED);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling around the pinch focus keeps the point between the fingers fixed on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        // Only two-finger pinches zoom, not double-tap-and-drag.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Closes any open magic pass, so applyMagic does nothing until the next pick, and hides
        // the brush circle.
        magicBase = null;
        touching = false;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    public void setCircleSpace(int circleSpace) {
        this.circleSpace = circleSpace;
    }

    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /**
     * Erases, on top of the pixels from before this pass, every pixel whose original colour is
     * closer than the threshold to the picked point's original colour on each of R, G and B.
     */
    public void applyMagic() {
        // Since it always starts again from magicBase, calling it after setMagicThreshold redoes
        // the same pass with the new threshold. With threshold 30 and a picked colour of
        // (200,100,50), (220,120,70) is erased but (231,100,50) is not.
        if (magicBase == null) return;
        int[] result = magicBase.clone();
        int picked = originalPixels[magicIndex];
        for (int i = 0; i < result.length; i++) {
            int color = originalPixels[i];
            if (Math.abs(Color.red(color) - Color.red(picked)) < magicThreshold
                    && Math.abs(Color.green(color) - Color.green(picked)) < magicThreshold
                    && Math.abs(Color.blue(color) - Color.blue(picked)) < magicThreshold) {
                result[i] = Color.TRANSPARENT;
            }
        }
        // Does not invalidate; pickMagicPoint does, and other callers use refresh.
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
    }

    public void refresh() {
        invalidate();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        restore(undoStack, redoStack);
    }

    public void redo() {
        restore(redoStack, undoStack);
    }

    public Bitmap getResultBitmap() {
        // Returns a new bitmap, so later edits in the view leave it unchanged.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only the bitmap goes through the matrix; the circle is drawn after restore, in view
        // coordinates.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // The radius is half the brush size in view pixels, matching the on-screen stroke at any
        // zoom.
        if (touching) canvas.drawCircle(circleX, circleY, eraseOffset / 2f, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            zoom(event);
        } else if (mode == MODE_MAGIC) {
            // Picks only when the finger lifts, so a drag picks once, at its end point.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) pickMagicPoint(event.getX(), event.getY());
        } else {
            stroke(event);
        }
        return true;
    }

    private void zoom(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pans only with one finger and no pinch running, by the step since the previous event's
        // point.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // When one finger of a pinch lifts, the drag goes on from the finger that stays.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    private void stroke(MotionEvent event) {
        int action = event.getActionMasked();
        // Eraser and repair share the stroke logic and differ only in paint.
        Paint paint = mode == MODE_REPAIR ? repairPaint : erasePaint;
        circleX = event.getX();
        // The brush sits circleSpace pixels above the finger so the finger does not hide it.
        circleY = event.getY() - circleSpace;
        float[] point = toBitmap(circleX, circleY);
        if (action == MotionEvent.ACTION_DOWN) {
            startAction();
            touching = true;
            // The size is in view pixels, so it is divided by the zoom.
            paint.setStrokeWidth(eraseOffset / matrix.mapRadius(1f));
            // With a round cap a single point paints a disc, so a tap alone still edits.
            bitmapCanvas.drawPoint(point[0], point[1], paint);
        } else if (touching) {
            // Joining to the last point leaves no gaps when the finger moves fast.
            bitmapCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
        } else {
            return;
        }
        lastX = point[0];
        lastY = point[1];
        // The undo entry was pushed at the down, so the buttons only need updating at the stroke's
        // end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            updateButtons();
        }
        invalidate();
    }

    private void pickMagicPoint(float x, float y) {
        float[] point = toBitmap(x, y);
        // A tap outside the bitmap does nothing and pushes no undo entry.
        if (point[0] < 0 || point[1] < 0 || point[0] >= width || point[1] >= height) return;
        // The snapshot pushed for undo is also the base this pass erases onto.
        magicBase = startAction();
        // Row-major index: bitmap point (12.7, 3.2) in a 600-wide bitmap gives 3*600 + 12 = 1812.
        magicIndex = (int) point[1] * width + (int) point[0];
        applyMagic();
        invalidate();
        updateButtons();
    }

    // Saves the pixels for undo before a stroke or magic pass, dropping redo and any open pass.
    private int[] startAction() {
        // A new edit clears redo, since the redone states no longer follow from the current
        // pixels.
        int[] snapshot = pixels();
        undoStack.add(snapshot);
        redoStack.clear();
        magicBase = null;
        return snapshot;
    }

    private void restore(ArrayList<int[]> from, ArrayList<int[]> to) {
        if (from.isEmpty()) return;
        // The current pixels go to the other stack first, so the step can be reversed.
        to.add(pixels());
        bitmap.setPixels(from.remove(from.size() - 1), 0, width, 0, 0, width, height);
        magicBase = null;
        invalidate();
        updateButtons();
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps a view point to bitmap pixels: with the bitmap unscaled at (240, 560), view (300,
        // 600) becomes (60, 40).
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private int[] pixels() {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private void updateButtons() {
        // When the static instance is null, the buttons are left alone.
        if (ImageEditorActivity1.instance != null) {
            ImageEditorActivity1.instance.updateUndoButton();
            ImageEditorActivity1.instance.updateRedoButton();
        }
    }
}

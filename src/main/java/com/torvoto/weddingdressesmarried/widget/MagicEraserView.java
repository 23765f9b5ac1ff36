/*
 * A touch-driven editor view over one mutable ARGB bitmap that holds a scaled background image,
 * centred. In mode 0 strokes paint the bitmap's own pixels back, in mode 1 they clear pixels, and
 * in modes 2 and 3 a touch picks a colour point for the magic passes. Brush and eraser strokes are
 * kept as path and paint pairs, drawn over the bitmap in onDraw and used for undo, redo and
 * export. The magic passes compare three pixel arrays of equal layout: the current bitmap, a
 * snapshot taken on each magic touch-up and the unedited pixels saved by setBackgroundBitmap.
 */
package com.torvoto.weddingdressesmarried.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity;
import com.torvoto.weddingdressesmarried.callbacks.Callback;

import java.util.ArrayList;

public class MagicEraserView extends View implements View.OnTouchListener {
    /**
     * Mode number for the second magic mode; static, so every instance shares it.
     */
    public static int magicMode = 3;
    /**
     * Per-channel distance bound for the magic passes: a pixel matches only when its R, G and B
     * each differ from the picked colour by strictly less than this.
     */
    public int magicThreshold;
    /**
     * Finished strokes, oldest first, each with its own copy of the paint used, so later width
     * changes do not alter recorded strokes.
     */
    private ArrayList<Pair<Path, Paint>> paths;
    private ArrayList<Pair<Path, Paint>> undonePaths;
    private Paint eraserPaint;
    private Paint bitmapPaint;
    private Paint handlePaint;
    private Paint brushPaint;
    private Paint circlePaint;
    private Callback drawChangedListener;
    private Canvas canvas;
    private Bitmap backgroundBitmap;
    private float strokeWidth;
    private float eraserWidth;
    private float lastX;
    private float lastY;
    private int strokeColor;
    private Path path;
    private BitmapShader shader;
    private Context context;
    private int mode;
    private int viewWidth;
    private int viewHeight;

    /**
     * Vertical offset between the finger and the point actually drawn; onTouch subtracts it from
     * y, so strokes land this many pixels above the finger.
     */
    private int circleSpace;
    /**
     * Raw finger position, not offset, where the colour-picker marker is drawn.
     */
    public PointF magicPosition;
    private Bitmap bitmap;

    Bitmap magicBitmap;
    /**
     * Offset-adjusted touch-up point whose colour in originalPixels becomes the reference for
     * magicErase and magicRestore.
     */
    public PointF magicPoint;
    /**
     * Bitmap pixels as they were at the last magic touch-up; the magic passes use it to tell what
     * their own earlier runs changed.
     */
    int[] snapshotPixels;
    int[] originalPixels;
    Matrix matrix;
    public boolean isZoom;
    public MagicEraserView(Context context) {
        super(context);
        path = new Path();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        strokeWidth = 20;
        eraserWidth = 20;
        strokeColor = Color.TRANSPARENT;

        matrix = new Matrix();

        drawChangedListener = null;
        this.context = context;
        bitmapPaint = new Paint();
        magicPosition = new PointF();
        magicPoint = new PointF();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(3f);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);

        this.mode = 0;
        setCircleSpace(500);
    }

    /**
     * The scale fits both sides within maxSize and keeps the aspect ratio, and may enlarge:
     * 2000x1000 with maxSize 1080 gives min(0.54, 1.08) = 0.54, so 1080x540, while 500x250 gives
     * 2.16 and also 1080x540.
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, float maxSize, boolean filter) {
        Log.e("TAG", "scaleDown");
        float scale = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        int width = Math.round(scale * bitmap.getWidth());
        int height = Math.round(scale * bitmap.getHeight());

        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }


    /**
     * Curves to the midpoint of the previous and new points with the previous point as control,
     * which smooths the stroke; the final segment is closed by touchUp.
     */
    private void touchMove(float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

        lastX = x;
        lastY = y;

    }

    /**
     * Starting any stroke drops the redo history. The eraser reuses one shared paint with CLEAR
     * mode, so its strokes make pixels transparent; other modes build a new paint whose shader
     * samples the bitmap itself, painting its own content at the same coordinates.
     */
    private void touchStart(float x, float y, MotionEvent event) {
        undonePaths.clear();

        if (mode == 1) {
            eraserPaint.setColor(strokeColor);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setStrokeWidth(eraserWidth);
        } else {
            shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            brushPaint = new Paint();
            brushPaint.setColor(Color.WHITE);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setShader(shader);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeWidth(strokeWidth);
            brushPaint.setAntiAlias(true);
            brushPaint.setFilterBitmap(true);
            brushPaint.setDither(true);
            Log.e("Repaire", "touch_start Repaire");
        }

        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
     }

    /**
     * A stroke is kept only for a single pointer, when it is not empty, and in eraser mode only
     * once a background or an earlier stroke exists. In modes 2 and 3 the last point becomes the
     * magic reference and the bitmap is snapshotted; the context must be an ImageEditorActivity
     * for the seek bar reset. A new Path is made afterwards because the kept pair holds the old
     * one.
     */
    private void touchUp(MotionEvent event) {
        path.lineTo(lastX, lastY);
        if (event.getPointerCount() != 2) {
            if (event.getPointerCount() == 1) {
                if (paths.size() != 0 || mode != 1 || backgroundBitmap != null) {
                    if (!path.isEmpty()) {
                        if (mode == 1) {
                            paths.add(new Pair<>(path, new Paint(eraserPaint)));
                        } else {
                            paths.add(new Pair<>(path, new Paint(brushPaint)));
                        }
                    }
                }
           }
        }

        if(mode == 2 || mode == magicMode)
        {
            magicPoint.x = lastX;
            magicPoint.y = lastY;
            savePixels();
            ((ImageEditorActivity)context).resetMagicSeekBar();
        }

        path = new Path();
    }

    /**
     * Requires snapshotPixels to hold at least width times height entries, as allocated in
     * onSizeChanged.
     */
    public void savePixels()
    {
        bitmap.getPixels(snapshotPixels,0,bitmap.getWidth(),
                0,0,bitmap.getWidth(),bitmap.getHeight());

    }

    /**
     * Tool 0 sets the brush width and tool 1 the eraser width, each also switching to that mode;
     * any other tool is ignored.
     */
    public void setStrokeSizeFor(int size, int tool) {
        int mode;
        switch (tool) {
            case 0:
                mode = 0;
                strokeWidth = size;
                break;
            case 1:
                mode = 1;
                eraserWidth = size;
                break;
            default:
                return;
        }
        setMode(mode);
    }

    //Magic Eraser
    public Bitmap magicErase() {
        // Preconditions: originalPixels from setBackgroundBitmap and snapshotPixels from
        // savePixels, both laid out row by row with the bitmap's width.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (magicPoint != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // get pixels
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

             // Coordinates are truncated; a point outside the bitmap leaves it unchanged and it is
             // returned as is.
             int x = (int) magicPoint.x;
            int y = (int) magicPoint.y;
            if (x >= w || x < 0 || y >= h || y < 0) {
                // It is for ignoring it
            } else {
                int rColor, gColor, bColor;


                rColor = (originalPixels[x + y * w] >> 16) & 0xff; // R
                gColor = (originalPixels[x + y * w] >> 8) & 0xff;  // G
                bColor = originalPixels[x + y * w] & 0xff;         // B

                for (int i = 0; i < h; i++) {
                    for (int j = 0; j < w; j++)
                    {
                        int snapshotColor = snapshotPixels[j + i * w];
                        int aPix = (pixels[j + i * w] >> 24) & 0xff; // A
                        int aOriginalPix = (originalPixels[j + i * w] >> 24) & 0xff; // A
                        int rOriginalPix = (originalPixels[j + i * w] >> 16) & 0xff; // R
                        int gOriginalPix = (originalPixels[j + i * w] >> 8) & 0xff;  // G
                        int bOriginalPix = originalPixels[j + i * w] & 0xff;         // B
                        int aSnapshotPix = (snapshotColor >> 24) & 0xff; // A
                        // Visible pixels whose original colour is near the reference are cleared.
                        // With reference 200,200,200 and threshold 30, original 220,190,205
                        // differs by 20,10,5 and is cleared, while 240,200,200 differs by 40 and
                        // stays.
                        if (aPix > 0 && Math.abs(rOriginalPix - rColor) < magicThreshold && Math.abs(gOriginalPix - gColor) < magicThreshold && Math.abs(bOriginalPix - bColor) < magicThreshold) {
                            pixels[j + i * w] = 0;
                        }else if (aSnapshotPix > 0 && aPix == 0 && (Math.abs(rOriginalPix - rColor) >=  magicThreshold || Math.abs(gOriginalPix - gColor) >=  magicThreshold || Math.abs(bOriginalPix - bColor) >=  magicThreshold)) {
                            // Rebuilds the packed ARGB value from its four channels, which equals
                            // the original pixel.
                            pixels[j + i * w] = (bOriginalPix | (gOriginalPix << 8) | (rOriginalPix << 16) | (aOriginalPix << 24));
                        }
                    }
                }


                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            }
        }
        return bitmap;
    }
    // Magic Restore
    public Bitmap magicRestore() {
        Log.e("TAG", "magicRestoreBitmap");
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (magicPoint != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // get pixels
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                 int x = (int) magicPoint.x;
                int y = (int) magicPoint.y;
                if (x >= w || x < 0 || y >= h || y < 0) {
                    // ignore
                } else {
                    int rColor = (originalPixels[(y * w) + x] >> 16) & 0xff; // R
                    int gColor = (originalPixels[(y * w) + x] >> 8) & 0xff;  // G
                    int bColor = (originalPixels[(y * w) + x] & 0xff);         // B
                    int aOriginalPix, rOriginalPix, gOriginalPix, bOriginalPix;

                    for (int i = 0; i < h; i++) {
                        for (int j = 0; j < w; j++)
                        {
                            int aPix = (pixels[j + i * w] >> 24) & 0xff; // A
                            int aSnapshotPix = (snapshotPixels[j + i * w] >> 24) & 0xff; // A

                            if (aPix == 0) {
                                aOriginalPix = (originalPixels[j + i * w] >> 24) & 0xff; // A
                                rOriginalPix = (originalPixels[j + i * w] >> 16) & 0xff; // R
                                gOriginalPix = (originalPixels[j + i * w] >> 8) & 0xff;  // G
                                bOriginalPix = originalPixels[j + i * w] & 0xff;         // B
                                if (Math.abs(rOriginalPix - rColor) < magicThreshold && Math.abs(gOriginalPix - gColor) < magicThreshold && Math.abs(bOriginalPix - bColor) < magicThreshold) {
                                    pixels[j + i * w] = (bOriginalPix | (gOriginalPix << 8) | (rOriginalPix << 16) | (aOriginalPix << 24));
                                }

                            }else if (aPix > 0 && aSnapshotPix == 0) {
                                aOriginalPix = (originalPixels[j + i * w] >> 24) & 0xff; // A
                                rOriginalPix = (originalPixels[j + i * w] >> 16) & 0xff; // R
                                gOriginalPix = (originalPixels[j + i * w] >> 8) & 0xff;  // G
                                bOriginalPix = originalPixels[j + i * w] & 0xff;         // B
                                if (Math.abs(rOriginalPix - rColor) >= magicThreshold || Math.abs(gOriginalPix - gColor) >= magicThreshold || Math.abs(bOriginalPix - bColor) >= magicThreshold) {
                                    pixels[j + i * w] = Color.TRANSPARENT;
                                }
                            }

                        }
                    }

                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                }

        }

        return bitmap;
    }
    /**
     * Moves the newest stroke to the redo stack; redo moves it back, so each pair keeps its own
     * paint.
     */
    public void undo() {
        if (paths.size() >= 1) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }
    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * Replays every recorded stroke onto a mutable copy, so eraser strokes punch transparent holes
     * and brush strokes paint bitmap pixels; drawing a transparent colour with the default
     * SRC_OVER mode leaves the copy unchanged.
     */
    public Bitmap getBitmapTransparent() {
        Bitmap b = bitmap.copy(bitmap.getConfig(), true);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        for(Pair<Path, Paint> p : paths) {
            c.drawPath(p.first, p.second);
        }
        return b;
    }

    public int getCircleSpace() {
        return circleSpace;
    }

    public int getMode() {
        return mode;
    }

    public ArrayList<Pair<Path, Paint>> getPaths() {
        return paths;
    }

    public int getRedoCount() {
        return undonePaths.size();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Returns the brush width only, rounded; the eraser width is not reported here.
     */
    public int getStrokeSize() {
        return Math.round(strokeWidth);
    }

    public int getUndoCount() {
        return paths.size();
    }

    public ArrayList<Pair<Path, Paint>> getUndonePaths() {
        return undonePaths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("TAG", "onDraw");


        canvas.drawColor(Color.TRANSPARENT);

        if (bitmap != null) {
            Log.e("TAG", "onDraw if");
            canvas.drawBitmap(bitmap, new Matrix(), null); //Bitmap sized, no need to scale before hand
        }

        for (Pair<Path, Paint> p : paths) {
            Log.e("TAG", "onDraw for");
            canvas.drawPath(p.first, p.second);
        }

        if (mode == 1) {
            canvas.drawPath(path, eraserPaint);
        } else if(mode!=0) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }else {
            canvas.drawPath(path, brushPaint);
        }

        if (!isZoom) {
            if (mode == 1) {
                canvas.drawCircle(lastX, lastY, eraserWidth / 2, circlePaint);
            } else {
                canvas.drawCircle(lastX, lastY, strokeWidth / 2, circlePaint);
            }

            handlePaint.setColor(Color.RED);
            canvas.drawCircle(lastX, lastY + circleSpace, 10, handlePaint);
        }



        // In brush mode with a background, a faded copy of the bitmap is laid over the strokes at
        // alpha 100 of 255.
        if (backgroundBitmap != null && mode == 0 && !isZoom) {
            Paint renderPaint = new Paint();
            renderPaint.setAlpha(100);
            canvas.drawBitmap(bitmap, new Matrix(), renderPaint); //Bitmap sized, no need to scale before hand

        }

        // check for magic select
        if(mode == 2 || mode == magicMode) {

            magicBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.color_select);
        }

        // The marker image is centred on the raw finger position.
        if(mode == 2 || mode == magicMode && !isZoom)
        {
            Log.e("TAG","Magic");
            canvas.drawBitmap(magicBitmap,magicPosition.x-magicBitmap.getWidth()/2,magicPosition.y-magicBitmap.getHeight()/2,bitmapPaint);
        }


        drawChangedListener.execute();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("TAG", "onSizeChanged");

        try {
            viewWidth = w;
            viewHeight = h;
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                snapshotPixels = new int[w * h];
            }
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            if (backgroundBitmap != null) {
                // Centres the background: a 1080x540 image in a 1080x1920 view is drawn at (0,
                // 690).
                canvas.drawBitmap(backgroundBitmap, (viewWidth / 2) - (backgroundBitmap.getWidth() / 2), (viewHeight / 2) - (backgroundBitmap.getHeight() / 2), eraserPaint);
            }
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            brushPaint.setColor(Color.WHITE);
            brushPaint.setShader(shader);
            brushPaint.setShadowLayer(10, strokeWidth, strokeWidth,
                    Color.TRANSPARENT);
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setShader(shader);

            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeWidth(strokeWidth);
            brushPaint.setAntiAlias(true);
            brushPaint.setFilterBitmap(true);
            brushPaint.setDither(true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if(mode == 2 || mode == magicMode) {
            magicPosition.x = x;
            magicPosition.y = y;
        }

        y-=circleSpace;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y, event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Immutable input is copied to a mutable one first, falling back to ARGB_8888 when the config
     * is unknown. The image is scaled so its larger side matches the view width.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        Log.e("setBackgroundBitmap","Called");

        if (!backgroundBitmap.isMutable()) {
            Bitmap.Config mConfig = backgroundBitmap.getConfig();
            if (mConfig == null) mConfig = Bitmap.Config.ARGB_8888;
            backgroundBitmap = backgroundBitmap.copy(mConfig, true);
        }
        this.backgroundBitmap = scaleDownBitmap(backgroundBitmap, viewWidth, false);
        // onSizeChanged configures brushPaint inside its try block, so a paint must exist before
        // it is called here.
        brushPaint = new Paint();
        // The bitmap was made empty at layout: this draws the background into it, centred.
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);

        // Keeps the unedited pixels that both magic passes compare against, laid out as the
        // bitmap is.
        originalPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(originalPixels, 0, bitmap.getWidth(),
                0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setCircleSpace(int circleSpace) {
        this.circleSpace = circleSpace;
        invalidate();
    }

    public void setZoom(boolean zoom)
    {
        isZoom = zoom;
    }

    public void setMagicThreshold(int threshold)
    {
        magicThreshold = threshold;
    }

    /**
     * Unknown modes are ignored but the view still redraws.
     */
    public void setMode(int mode) {
        if (mode == 0 || mode == 1 || mode == 2 || mode == magicMode) {
            this.mode = mode;
        }
        invalidate();
    }

    public void setOnDrawChangedListener(Callback onDrawChangedListener) {
        drawChangedListener = onDrawChangedListener;
    }

    /**
     * Replaces the stroke list by reference; undo, redo and drawing then work on the list passed
     * in.
     */
    public void setPaths(ArrayList<Pair<Path, Paint>> paths) {
        this.paths = paths;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setUndonePaths(ArrayList<Pair<Path, Paint>> undonePaths) {
        this.undonePaths = undonePaths;
    }
}

/*
 * Robolectric tests for the face editors, run with native graphics. open() draws a 200x300 green
 * photo with a 100x150 light block at (50, 75) to (150, 225), saves it through
 * AppState.saveBitmap, and starts ImageEditorActivity1 with the returned path as "cropfile".
 * start() finds the PhotoEraserView and records its result bitmap size and the offset that centres
 * that bitmap in the view. touch() adds this offset, so tests give positions in bitmap
 * coordinates. Tabs are chosen by clicking the tab strip and idling the main looper; tests then
 * read result pixels and the enabled state of undo and redo.
 */
package com.torvoto.weddingdressesmarried;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity;
import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity1;
import com.torvoto.weddingdressesmarried.activities.MainActivity;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.widget.MagicEraserView;
import com.torvoto.weddingdressesmarried.widget.PhotoEraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face editor opened as CropImageActivity hands over a photo: a green background with a
 * light 'face' block in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Background and face colours of the test photo; pixels are compared against them exactly.
     */
    static final int BG = 0xFF2E7D32, FACE = 0xFFFFCC80;
    ActivityController<ImageEditorActivity1> controller;
    ImageEditorActivity1 activity;
    PhotoEraserView view;
    /**
     * Result bitmap size, set by start().
     */
    int w, h;
    /**
     * Offset from view to bitmap coordinates; for example a view as tall as the bitmap gives dy =
     * 0.
     */
    float dx, dy;
    long time;

    @Before
    public void open() {
        // The reload flag and the static editor instance are reset so each test starts one fresh
        // editor.
        AppState.needsReload = false;
        ImageEditorActivity1.instance = null;
        // Pictures go to the app cache; the done test later reads the cut-out from below this
        // folder.
        AppState.imageFolder = RuntimeEnvironment.getApplication().getCacheDir() + "/pictures";
        Bitmap photo = TestSupport.solid(200, 300, BG);
        Paint paint = new Paint();
        paint.setColor(FACE);
        new Canvas(photo).drawRect(50, 75, 150, 225, paint);
        start(AppState.saveBitmap(RuntimeEnvironment.getApplication(), photo));
    }

    void start(String dir) {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(ImageEditorActivity1.class, new Intent().putExtra("cropfile", dir)).setup();
        activity = controller.get();
        TestSupport.settle();
        // The eraser view is the first child of the main layout.
        view = (PhotoEraserView) ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
        w = view.getResultBitmap().getWidth();
        h = view.getResultBitmap().getHeight();
        dx = (view.getWidth() - w) / 2f;
        dy = (view.getHeight() - h) / 2f;
    }

    // Sends one event with pointers at the given bitmap coordinates.
    void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + dx;
            coords[i].y = xy[2 * i + 1] + dy;
        }
        // Events are 20 ms apart.
        time += 20;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A horizontal stroke of one move; if a name is given, a screenshot is taken mid-stroke,
     * before the finger lifts.
     */
    void stroke(float y, float x0, float x1, String screen) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        touch(MotionEvent.ACTION_MOVE, x1, y);
        if (screen != null) TestSupport.screenshot(activity, screen);
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    void tab(int i) {
        ((ViewGroup) ((TabLayout) activity.findViewById(R.id.simpleTabLayout)).getChildAt(0)).getChildAt(i).performClick();
        // Idling runs what the tab listener posted before the test reads the mode.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int pixel(int x, int y) {
        return view.getResultBitmap().getPixel(x, y);
    }

    // Eraser tab, offset bar at 40 (the stroke lands 40 px above the finger), size bar at 20.
    void eraseAcrossFace(String screen) throws Exception {
        tab(1);
        ((SeekBar) activity.findViewById(R.id.sb_offset)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sb_eraser_size)).setProgress(20);
        // With offset 40, a finger at h / 2 + 40 erases along h / 2, from w / 2 - 20 to w / 2 +
        // 20.
        stroke(h / 2 + 40, w / 2 - 20, w / 2 + 20, screen);
    }

    boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void opensWithFourTabsInMagicMode() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.simpleTabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"Magic", "Eraser", "Repair", "Zoom"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(PhotoEraserView.MODE_MAGIC, view.getMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_magic_seekbar).getVisibility());
        // The whole photo fits the editor area, drawn centred.
        assertEquals(view.getHeight(), h);
        assertEquals(FACE, TestSupport.draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // Undo and redo start disabled, since there is nothing to step through yet.
        assertFalse(enabled(R.id.tv_undo1));
        assertFalse(enabled(R.id.tv_redo1));
        TestSupport.screenshot(activity, "editor_open");
    }

    @Test
    public void magicErasesTheTappedColourOnly() throws Exception {
        // A tap in the green corner changes nothing until the threshold bar moves.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(BG, pixel(3, 3));
        SeekBar bar = activity.findViewById(R.id.magic_seekbar);
        // At threshold 30 both far corners clear, though the tap was only near the top left, while
        // the light block stays.
        bar.setProgress(30);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.screenshot(activity, "editor_magic");
        assertEquals(Color.TRANSPARENT, pixel(3, 3));
        assertEquals(Color.TRANSPARENT, pixel(w - 3, h - 3));
        assertEquals(FACE, pixel(w / 2, h / 2));
        // The magic erase counts as an edit, so undo is enabled.
        assertTrue(enabled(R.id.tv_undo1));
        // The threshold is applied to the original, so moving the bar back restores.
        bar.setProgress(0);
        assertEquals(BG, pixel(3, 3));
    }

    @Test
    public void eraserClearsAStrokeAndRepairBringsItBack() throws Exception {
        eraseAcrossFace("editor_eraser");
        // The eraser tab puts the view in mode 0.
        assertEquals(0, view.getMode());
        // The stroke clears the centre and 25 px left of it, but not 20 px above or 35 px left.
        assertEquals(Color.TRANSPARENT, pixel(w / 2, h / 2));
        assertEquals(Color.TRANSPARENT, pixel(w / 2 - 25, h / 2));
        assertEquals(FACE, pixel(w / 2, h / 2 - 20));
        assertEquals(FACE, pixel(w / 2 - 35, h / 2));
        tab(2);
        // The same stroke on the repair tab brings back the pixels the eraser cleared.
        stroke(h / 2 + 40, w / 2 - 20, w / 2 + 20, "editor_repair");
        assertEquals(PhotoEraserView.MODE_REPAIR, view.getMode());
        assertEquals(FACE, pixel(w / 2, h / 2));
        assertEquals(FACE, pixel(w / 2 - 25, h / 2));
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() throws Exception {
        eraseAcrossFace(null);
        tab(2);
        stroke(h / 2 + 40, w / 2 - 20, w / 2 + 20, null);
        // After erase then repair, undo returns to the erased state with both buttons enabled.
        activity.findViewById(R.id.tv_undo1).performClick();
        assertEquals(Color.TRANSPARENT, pixel(w / 2, h / 2));
        assertTrue(enabled(R.id.tv_undo1));
        assertTrue(enabled(R.id.tv_redo1));
        // A second undo reaches the photo as opened, so undo disables.
        activity.findViewById(R.id.tv_undo1).performClick();
        assertEquals(FACE, pixel(w / 2, h / 2));
        assertFalse(enabled(R.id.tv_undo1));
        // Two redos replay erase then repair.
        activity.findViewById(R.id.tv_redo1).performClick();
        activity.findViewById(R.id.tv_redo1).performClick();
        assertEquals(FACE, pixel(w / 2, h / 2));
        activity.findViewById(R.id.tv_undo1).performClick();
        assertEquals(Color.TRANSPARENT, pixel(w / 2, h / 2));
        // A new edit drops what could be redone.
        tab(1);
        // The finger is 50 px higher, so the new stroke lands 50 px above the first; any new edit
        // disables redo.
        stroke(h / 2 + 40 - 50, w / 2 - 20, w / 2 + 20, null);
        assertFalse(enabled(R.id.tv_redo1));
    }

    /**
     * Counts face-coloured pixels along the middle row of a drawing, as a measure of how wide the
     * block is drawn.
     */
    int faceWidth(Bitmap drawn) {
        int count = 0;
        for (int x = 0; x < drawn.getWidth(); x++) if (drawn.getPixel(x, drawn.getHeight() / 2) == FACE) count++;
        return count;
    }

    @Test
    public void zoomScalesWithoutEditing() throws Exception {
        tab(3);
        Bitmap pixels = view.getResultBitmap();
        int before = faceWidth(TestSupport.draw(view));
        float y = h / 2;
        // Two fingers start 200 apart; four moves spread each by 10 more, ending 280 apart.
        touch(MotionEvent.ACTION_DOWN, w / 2 - 100, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 100, y, w / 2 + 100, y);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, w / 2 - 100 - 10 * i, y, w / 2 + 100 + 10 * i, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2 - 140, y, w / 2 + 140, y);
        touch(MotionEvent.ACTION_UP, w / 2 - 140, y);
        TestSupport.screenshot(activity, "editor_zoom");
        int after = faceWidth(TestSupport.draw(view));
        // The block must be drawn more than 10% wider, while the result pixels and undo state stay
        // unchanged.
        assertTrue(before + " -> " + after, after > before * 11 / 10);
        assertTrue(pixels.sameAs(view.getResultBitmap()));
        assertFalse(enabled(R.id.tv_undo1));
    }

    @Test
    public void doneWritesTheCutOutAndOpensMain() throws Exception {
        // The old cut-out is deleted so the file read below can only come from this done click.
        File out = new File(AppState.imageFolder + "/.tempImage/profile.png");
        out.delete();
        eraseAcrossFace(null);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.tv_title).getParent();
        // Done is the last child of the title bar.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // The saved file keeps the erased centre, the face above the stroke and the untouched
        // background.
        assertEquals(Color.TRANSPARENT, saved.getPixel(w / 2, h / 2));
        assertEquals(FACE, saved.getPixel(w / 2, h / 2 - 20));
        assertEquals(BG, saved.getPixel(3, 3));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offsetIsKeptForTheNextVisit() throws Exception {
        tab(1);
        ((SeekBar) activity.findViewById(R.id.sb_offset)).setProgress(40);
        // The editor is closed completely and reopened on the same photo.
        controller.pause().stop().destroy();
        start(activity.getIntent().getStringExtra("cropfile"));
        // The offset of 40 comes back, so the stroke lands at h / 2 and leaves h / 2 + 30
        // untouched.
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.sb_offset)).getProgress());
        tab(1);
        stroke(h / 2 + 40, w / 2 - 20, w / 2 + 20, null);
        assertEquals(Color.TRANSPARENT, pixel(w / 2, h / 2));
        assertEquals(FACE, pixel(w / 2, h / 2 + 30));
    }

    @Test
    public void aMissingPhotoClosesTheEditor() {
        // An empty folder holds no photo, and the editor is expected to finish.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty");
        empty.mkdirs();
        ImageEditorActivity1 editor = Robolectric.buildActivity(ImageEditorActivity1.class,
                new Intent().putExtra("cropfile", empty.getPath())).setup().get();
        TestSupport.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backgroundButtonSwitchesLightAndDark() {
        View main = activity.findViewById(R.id.mainLayout);
        // The button toggles the backdrop: light grey after the first click, dark grey after the
        // second.
        activity.findViewById(R.id.tv_bg_img1).performClick();
        assertEquals(0xFFE0E0E0, TestSupport.draw(main).getPixel(2, 2));
        activity.findViewById(R.id.tv_bg_img1).performClick();
        assertEquals(0xFF424242, TestSupport.draw(main).getPixel(2, 2));
    }

    // ImageEditorActivity, the editor over MagicEraserView: a wide photo sits centred with room
    // above and below, and a magic tap clears its colour only.
    @Test
    public void magicEraserViewEditorErasesTheTappedColour() throws Exception {
        // A 200x100 photo with its left half green and its right half light.
        Bitmap photo = TestSupport.solid(200, 100, BG);
        Paint paint = new Paint();
        paint.setColor(FACE);
        new Canvas(photo).drawRect(100, 0, 200, 100, paint);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, new Intent()
                .putExtra("cropfile", AppState.saveBitmap(RuntimeEnvironment.getApplication(), photo))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MagicEraserView eraser = (MagicEraserView) ((ViewGroup) editor.findViewById(R.id.mainLayout)).getChildAt(0);
        // A point a quarter across and halfway down the view, on the drawn green half.
        int x = eraser.getWidth() / 4, y = eraser.getHeight() / 2;
        // The view is taller than the photo's aspect needs, leaving room above and below.
        assertTrue(eraser.getHeight() > eraser.getWidth() / 2);
        assertEquals(BG, TestSupport.draw(eraser).getPixel(x, y));
        ((TabLayout) editor.findViewById(R.id.simpleTabLayout)).getTabAt(0).select();
        // Single-pointer events in view coordinates, a tap with down and up 20 ms apart.
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        ((SeekBar) editor.findViewById(R.id.magic_seekbar)).setProgress(30);
        TestSupport.screenshot(editor, "editor_magic_eraser_view");
        // The cut bitmap is read in its own coordinates: the point at x / 4 is expected cleared
        // and the one at 3x kept.
        Bitmap cut = eraser.getBitmapTransparent();
        assertEquals(Color.TRANSPARENT, cut.getPixel(x / 4, y + 30));
        assertEquals(FACE, cut.getPixel(3 * x, y - 30));
    }
}

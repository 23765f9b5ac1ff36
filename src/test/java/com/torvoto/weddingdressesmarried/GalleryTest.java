/*
 * Drives the gallery screens under Robolectric with native drawing. The screens read album rows
 * from a small images provider registered under the "media" authority. Each test builds real
 * activities from the intents the previous screen started. setUp resets the shared AppState fields
 * and the activities' static instances, then writes three PNGs to external storage and lists them
 * in the provider. openBeach walks from the albums list to the Beach grid, checking both screens.
 * The tests then crop a picked image and follow it to the editor, pick a background instead, check
 * how the crop frame is clamped, or press each back control.
 */
package com.torvoto.weddingdressesmarried;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvoto.weddingdressesmarried.activities.AlbumsActivity;
import com.torvoto.weddingdressesmarried.activities.AlbumsImagesActivity;
import com.torvoto.weddingdressesmarried.activities.CropImageActivity;
import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity1;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery chain: albums from MediaStore, an album's grid, cropping, and the background pick.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** MediaStore's images table: one row per image (album name, file path). */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test and whichever provider instance Robolectric creates share one list.
         * setUp clears and refills it before each test.
         */
        static final ArrayList<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection, arguments and order are ignored. Every query returns all
            // rows in insertion order, with the bucket name in column 0 and the file path in
            // column 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
            for (String[] row : rows)
                cursor.addRow(row);
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Absolute paths of the PNGs written in setUp. They are compared against intent extras,
     * AppState and Prefs.
     */
    private String halves, green, yellow;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test. Resetting them keeps a previous test's selected
        // path, editor items, flags or finishing activities out of this one.
        AppState.selectedImagePath = null;
        AppState.editorItems.clear();
        AppState.changeFaceMode = false;
        AppState.faceChanged = false;
        AppState.backgroundSource = AppState.BackgroundSource.NONE;
        AlbumsActivity.instance = null;
        AlbumsImagesActivity.instance = null;
        // Robolectric's external storage root. The Beach and Party subfolders match the album
        // names given in the rows.
        File pictures = Environment.getExternalStorageDirectory();
        // 160x80: left half red, right half blue
        Bitmap bitmap = TestSupport.solid(160, 80, Color.BLUE);
        // The 80x80 red square drawn at the origin covers x 0..79, so the left half turns red and
        // the right half stays blue. The crop tests use this to tell which part of the image was
        // kept.
        new Canvas(bitmap).drawBitmap(TestSupport.solid(80, 80, Color.RED), 0, 0, null);
        halves = TestSupport.writePng(new File(pictures, "Beach/halves.png"), bitmap).getPath();
        green = TestSupport.writePng(new File(pictures, "Beach/green.png"), TestSupport.solid(90, 90, Color.GREEN)).getPath();
        yellow = TestSupport.writePng(new File(pictures, "Party/yellow.png"), TestSupport.solid(90, 90, Color.YELLOW)).getPath();
        // Three rows but only two albums, with Beach listed first. The Beach images are expected
        // in row order, halves before green.
        Media.rows.clear();
        Media.rows.add(new String[]{"Beach", halves});
        Media.rows.add(new String[]{"Party", yellow});
        Media.rows.add(new String[]{"Beach", green});
        // Registers the provider under "media", the authority of MediaStore content URIs, so the
        // activities' image queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /**
     * Renders the view offscreen and reads its middle pixel. That is enough to tell which
     * solid-colour image a thumbnail or cell shows.
     */
    private static int center(View view) {
        return TestSupport.draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Runs pending work first, then asserts that layoutViewAdd is GONE before returning the decor
     * view. Every screen passed in must therefore contain that view.
     */
    private static View gone(Activity activity) {
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutViewAdd).getVisibility());
        return activity.getWindow().getDecorView();
    }

    // Albums list -> tap the first album -> its grid, carrying the "activities" extra when given.
    private AlbumsImagesActivity openBeach(String from) throws Exception {
        // A null from leaves the "activities" extra out, which gives the crop path. "MainActivity"
        // makes a tap in the grid pick a background instead, as the second test shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class);
        if (from != null)
            start.putExtra("activities", from);
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, start).setup().get();
        gone(albums);
        TestSupport.screenshot(albums, "gallery_albums");
        RecyclerView list = albums.findViewById(R.id.rcv_albums);
        // The rows are grouped by bucket name. Beach comes first with count "2", and Party's
        // thumbnail centre is yellow.
        assertEquals(2, list.getAdapter().getItemCount());
        View beach = list.getChildAt(0), party = list.getChildAt(1);
        assertEquals("Beach", ((TextView) beach.findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals("2", ((TextView) beach.findViewById(R.id.tv_album_count)).getText().toString());
        assertEquals("Party", ((TextView) party.findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals(Color.YELLOW, center(party.findViewById(R.id.iv_album_thumb)));

        // Tapping Beach starts the grid with "image_list" holding the Beach paths. The grid is
        // then built from that same intent, so its extras arrive unchanged.
        beach.performClick();
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(AlbumsImagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList(halves, green), open.getStringArrayListExtra("image_list"));
        AlbumsImagesActivity grid = Robolectric.buildActivity(AlbumsImagesActivity.class, open).setup().get();
        gone(grid);
        TestSupport.screenshot(grid, "gallery_album_grid");
        assertEquals("Beach", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView cells = grid.findViewById(R.id.rcv_album_images);
        // Both Beach images are laid out: child 0 is halves.png and child 1 is green.png.
        assertEquals(2, cells.getChildCount());
        assertEquals(Color.GREEN, center(cells.getChildAt(1)));
        return grid;
    }

    /**
     * Sends down, one move and up, 50 ms apart, in view-local coordinates. The single move carries
     * the whole offset in one step.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void pickedImageIsCroppedToTheMovedFrameAndOpensTheEditor() throws Exception {
        // changeFaceMode and a stale editor item are set beforehand, so the crop can be shown to
        // clear the items and set faceChanged.
        AppState.changeFaceMode = true;
        AppState.editorItems.add("old");
        AlbumsImagesActivity grid = openBeach(null);
        ((RecyclerView) grid.findViewById(R.id.rcv_album_images)).getChildAt(0).performClick();
        // Tapping cell 0 starts the crop screen with halves.png as "selected_image".
        Intent crop = shadowOf(grid).getNextStartedActivity();
        assertEquals(halves, crop.getStringExtra("selected_image"));

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        gone(cropper);
        assertEquals(halves, AppState.selectedImagePath);
        View view = cropper.findViewById(R.id.crop_view);
        // Image fitted at scale s; frame starts at (16,8)-(144,72) in image pixels.
        float s = Math.min(view.getWidth() / 160f, view.getHeight() / 80f);
        // The image is fitted and centred, so image pixel (px, py) sits at view point (x0 + px*s,
        // y0 + py*s). For example, a 320x320 view gives s = min(2, 4) = 2, x0 = 0 and y0 = (320 -
        // 160) / 2 = 80.
        float x0 = (view.getWidth() - 160 * s) / 2, y0 = (view.getHeight() - 80 * s) / 2;
        // The drag starts at the image centre (80,40), which lies inside the frame, so the whole
        // frame moves 16 image pixels left and keeps its 128x64 size.
        drag(view, x0 + 80 * s, y0 + 40 * s, -16 * s, 0);                 // move to (0,8)-(128,72)
        // The drag starts on the moved frame's bottom-right corner (128,72), so only that corner
        // moves, by (-64,-16), leaving a 64x48 frame.
        drag(view, x0 + 128 * s, y0 + 72 * s, -64 * s, -16 * s);          // corner to (0,8)-(64,56)
        TestSupport.screenshot(cropper, "gallery_crop");
        cropper.findViewById(R.id.btn_crop).performClick();

        Intent editor = shadowOf(cropper).getNextStartedActivity();
        assertEquals(ImageEditorActivity1.class.getName(), editor.getComponent().getClassName());
        // The crop is written as profile.png in the app-private "imageDir" directory. The
        // "cropfile" extra carries the directory path, not the file.
        File dir = cropper.getDir("imageDir", 0);
        assertEquals(dir.getAbsolutePath(), editor.getStringExtra("cropfile"));
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "profile.png").getPath());
        // The kept region is x 0..63 and y 8..55, which lies entirely in the red left half (x <
        // 80). Both of its corner pixels are therefore red.
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(63, 47));
        // After cropping, the editor items are cleared and faceChanged is set. Both the crop
        // screen and the grid finish.
        assertTrue(AppState.editorItems.isEmpty());
        assertTrue(AppState.faceChanged);
        assertTrue(cropper.isFinishing());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void fromTheBackgroundDialogATapSetsTheBackgroundAndReturns() throws Exception {
        AlbumsImagesActivity grid = openBeach("MainActivity");
        ((RecyclerView) grid.findViewById(R.id.rcv_album_images)).getChildAt(1).performClick();
        // In this mode no activity is started. The chosen path goes to Prefs under "camera_file",
        // backgroundSource becomes CAMETA, and the grid finishes along with the albums list,
        // reached through its static instance.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(green, Prefs.getPath(grid, "camera_file"));
        assertEquals(AppState.BackgroundSource.CAMETA, AppState.backgroundSource);
        assertTrue(grid.isFinishing());
        assertTrue(AlbumsActivity.instance.isFinishing());
    }

    @Test
    public void cropFrameStaysInsideTheImageAndKeepsItsMinimumSize() {
        // Opens the crop screen directly with halves.png, skipping the gallery screens.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("selected_image", halves);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
        TestSupport.settle();
        View view = cropper.findViewById(R.id.crop_view);
        float s = Math.min(view.getWidth() / 160f, view.getHeight() / 80f);
        float x0 = (view.getWidth() - 160 * s) / 2, y0 = (view.getHeight() - 80 * s) / 2;
        // The initial frame is (16,8)-(144,72). A huge move from its centre is clamped at the
        // image's top-left edges, giving (0,0)-(128,64) with the size kept.
        drag(view, x0 + 80 * s, y0 + 40 * s, -1000, -1000);              // move stops at (0,0)-(128,64)
        // Dragging the corner far up-left cannot shrink the frame below its minimum side, so the
        // frame ends up square.
        drag(view, x0 + 128 * s, y0 + 64 * s, -1000, -1000);             // corner stops at two touch radii
        cropper.findViewById(R.id.btn_crop).performClick();
        Bitmap saved = BitmapFactory.decodeFile(new File(cropper.getDir("imageDir", 0), "profile.png").getPath());
        // The minimum side is 2 × 24 dp in view pixels, divided by s to give image pixels. For
        // example, density 1 and s = 2 give round(48 / 2) = 24.
        int min = Math.round(2 * 24 * cropper.getResources().getDisplayMetrics().density / s);
        assertEquals(min, saved.getWidth());
        assertEquals(min, saved.getHeight());
        // The frame's top-left stays at (0,0), which is in the red half.
        assertEquals(Color.RED, saved.getPixel(0, 0));
    }

    @Test
    public void backControlsLeaveEachScreenAndDropAPendingFaceChange() {
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        AppState.faceChanged = true;
        ((ViewGroup) albums.findViewById(R.id.tv_title).getParent()).getChildAt(0).performClick();
        assertTrue(albums.isFinishing());
        assertFalse(AppState.faceChanged);

        // The grid is built with only an "album_name" extra and no image list.
        AlbumsImagesActivity grid = Robolectric.buildActivity(AlbumsImagesActivity.class,
                new Intent().putExtra("album_name", "Beach")).setup().get();
        AppState.faceChanged = true;
        grid.findViewById(R.id.iv_back).performClick();
        assertTrue(grid.isFinishing());
        assertFalse(AppState.faceChanged);

        // The crop screen is built with no extras. Back finishes it, clears faceChanged and starts
        // nothing.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        AppState.faceChanged = true;
        cropper.onBackPressed();
        assertTrue(cropper.isFinishing());
        assertFalse(AppState.faceChanged);
        assertNull(shadowOf(cropper).getNextStartedActivity());
    }
}

/*
 * Builds MainActivity with a face image in the .tempImage folder, background image 2 and a blue
 * text sticker. It then checks that done writes one picture to imageFolder and opens it full
 * screen. compose resets the static sticker list and face state before building the activity, and
 * keeps the controller so a test can pause and resume it. saved() counts only plain files directly
 * in imageFolder, so the .tempImage folder is not counted. The tests cover a granted save with the
 * face moved and flipped, a save with a loaded interstitial, and a save that waits for the
 * permission result.
 */
package com.torvoto.weddingdressesmarried;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torvoto.weddingdressesmarried.StickerView.StickerView;
import com.torvoto.weddingdressesmarried.activities.FontActivity;
import com.torvoto.weddingdressesmarried.activities.FullScreenImageActivity;
import com.torvoto.weddingdressesmarried.activities.MainActivity;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: done on the compose screen saves the picture (background, face, stickers) and opens
 * it full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerSaveTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * A colour distinct enough to recognise face pixels in the saved picture.
     */
    private static final int FACE = Color.rgb(200, 120, 90);
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void compose() throws Exception {
        AppState.imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Editor";
        StickerView.stickers.clear();
        AppState.savedFaceMatrix = null;
        AppState.suitMode = false;
        TestSupport.writePng(new File(AppState.imageFolder + "/.tempImage/profile.png"), TestSupport.solid(200, 300, FACE));
        Prefs.putInt(app, "background_image", 2);
        AppState.backgroundSource = AppState.BackgroundSource.BGIMAGE;
        // The sticker is a bitmap of "Hello" drawn in Color.BLUE. Any exactly blue pixel in the
        // output therefore shows the sticker was drawn.
        AppState.selectedSticker = new BitmapDrawable(app.getResources(),
                FontActivity.createTextBitmap(app, "Hello", Color.BLUE, 0, Typeface.DEFAULT));
        AppState.stickerState = 1;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.settle();
    }

    private File[] saved() {
        File[] files = new File(AppState.imageFolder).listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        // listFiles gives null when the folder does not exist yet, as before any save. That case
        // counts as zero files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void doneSavesThePictureAndShowsIt() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The 200 px wide face, dragged 60 px right of the centre and flipped, is mirrored.
        View background = main.findViewById(R.id.rl_main_background);
        // Down at (100,100), then a move to (160,100) 500 ms later, drags the face 60 px right.
        // The flip then mirrors it before the screen is captured.
        background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 160, 100, 0));
        main.findViewById(R.id.iv_flip_face).performClick();
        TestSupport.screenshot(main, "save_compose");
        main.findViewById(R.id.iv_done).performClick();
        TestSupport.settle();
        assertEquals(1, saved().length);
        Bitmap picture = BitmapFactory.decodeFile(saved()[0].getPath());
        TestSupport.writePng(new File("target/screens/save_picture.png"), picture);
        assertEquals(0xFFAAF218, picture.getPixel(2, picture.getHeight() - 2));
        assertEquals(FACE, picture.getPixel(picture.getWidth() / 2 - 120, 20));
        assertTrue(FACE != picture.getPixel(picture.getWidth() / 2 + 120, 20));
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        boolean text = false;
        // Every pixel is checked against a colour that must not appear anywhere, while at least
        // one pixel must be exact blue text.
        for (int p : pixels) {
            assertTrue(p != Color.rgb(0, 160, 255));
            text |= p == Color.BLUE;
        }
        assertTrue(text);
        assertEquals(app.getString(R.string.save_image), ShadowToast.getTextOfLatestToast());

        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.screenshot(full, "save_full_screen");
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.iv_full_image)).getDrawable()).getBitmap();
        // sameAs compares size, config and every pixel, so the full-screen view shows exactly the
        // file just saved.
        assertTrue(shown.sameAs(picture));

        // The save hid the face controls: another tap does nothing until the face is shown again.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.iv_done).performClick();
        TestSupport.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saveWithALoadedAdShowsThePictureOnceTheAdCloses() {
        shadowOf(app).grantPermissions(STORAGE);
        // With an interstitial loaded, the test checks only that after settling one file exists
        // and the full-screen start happened.
        TestSupport.loadedInterstitial();
        main.findViewById(R.id.iv_done).performClick();
        TestSupport.settle();
        assertEquals(1, saved().length);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("FullScreenImageActivity"));
    }

    @Test
    public void saveWaitsForPermission() {
        // With no permissions granted, done requests them with code 23 instead of saving.
        main.findViewById(R.id.iv_done).performClick();
        TestSupport.settle();
        assertEquals(23, shadowOf(main).getLastRequestedPermission().requestCode);
        // Drops the queued permission-request intent, so the later checks see only starts made
        // after the grant.
        shadowOf(main).clearNextStartedActivities();
        // A denial leaves no file saved and shows a toast beginning with "OOps".
        main.onRequestPermissionsResult(23, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, -1, -1});
        TestSupport.settle();
        assertEquals(0, saved().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OOps"));

        // As on the host: the permission dialog pauses the screen, the result comes, then resume.
        shadowOf(app).grantPermissions(STORAGE);
        // The grant arrives while the screen is paused. The save only shows up after resume and
        // settle: one file, the saved toast and exactly one full-screen start.
        controller.pause();
        main.onRequestPermissionsResult(23, STORAGE, new int[]{0, 0, 0});
        controller.resume();
        TestSupport.settle();
        assertEquals(1, saved().length);
        assertEquals(app.getString(R.string.save_image), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("FullScreenImageActivity"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

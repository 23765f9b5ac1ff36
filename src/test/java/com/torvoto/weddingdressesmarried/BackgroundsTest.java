/*
 * Drives MainActivity under Robolectric with native graphics through each background choice,
 * checking one pixel near the bottom-left of the picture's background view. Each run starts from
 * reset AppState flags and a 60x60 blue face written where the compose screen reads it, then opens
 * the background menu by clicking children by position. Other screens are played out by stopping
 * the main activity, running the other screen or placing its results, then restarting main.
 * assertBackground also requires the colour to survive pause/resume and a recreate. Screenshots
 * are written along the way.
 */
package com.torvoto.weddingdressesmarried;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvoto.weddingdressesmarried.activities.AlbumsActivity;
import com.torvoto.weddingdressesmarried.activities.BGImagesActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The compose screen's background menu: bundled images, camera and gallery photos, colour, none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {

    /**
     * PLACEHOLDER is the colour expected with no background set; PHOTO fills the generated camera
     * and gallery photos.
     */
    private static final int PLACEHOLDER = 0xFFE0E0E0, PHOTO = 0xFFCC6633;

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AppState is static and outlives each run, so the flags the background code reads are
        // reset first.
        AppState.backgroundSource = AppState.BackgroundSource.NONE;
        AppState.pickFromCamera = AppState.useCache = AppState.suitMode = false;
        AppState.stickerState = 0;
        // Written before setup so the compose screen finds a face to load.
        TestSupport.writePng(new File(AppState.imageFolder + "/.tempImage/profile.png"), TestSupport.solid(60, 60, Color.BLUE));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
    }

    /** A pixel of the picture's background, away from the face. */
    private int background() {
        Bitmap picture = TestSupport.draw(main.get().findViewById(R.id.rl_main_background));
        // (5, height - 5) is taken as background, away from the face.
        return picture.getPixel(5, picture.getHeight() - 5);
    }

    private static void assertNear(int expected, int actual) {
        // Shifts of 0, 8, 16 and 24 pick blue, green, red and alpha. Masking with 255 drops the
        // sign bits that >> carries into the alpha byte, and each channel may differ by up to 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 3);
        }
    }

    /** The background shows the colour, still after a pause and resume, and in a recreated screen. */
    private void assertBackground(int color) {
        // Hex strings make a failure print readable ARGB values.
        assertEquals(Integer.toHexString(color), Integer.toHexString(background()));
        main.pause().resume();
        TestSupport.settle();
        assertEquals(Integer.toHexString(color), Integer.toHexString(background()));
        // recreate destroys and rebuilds the activity, so the choice must come back from saved
        // state, preferences or statics rather than view fields.
        main.recreate();
        TestSupport.settle();
        assertEquals(Integer.toHexString(color), Integer.toHexString(background()));
    }

    /** Opens the background menu (bottom menu's "Backdrop") and taps its item'th entry. */
    private void tapMenu(int item) {
        ((ViewGroup) main.get().findViewById(R.id.ll_bottom_menu)).getChildAt(2).performClick();
        ((ViewGroup) main.get().findViewById(R.id.ll_background)).getChildAt(item).performClick();
    }

    /**
     * Mirrors the user coming back to a stopped screen, then settles queued work.
     */
    private void returnToMain() {
        main.restart().start().resume();
        TestSupport.settle();
    }

    private void pickBundled(int position, String screen) throws Exception {
        tapMenu(1);
        // The click only records the intent; the grid activity is built from it by hand.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is stopped first, as it would be behind the grid.
        main.pause().stop();
        BGImagesActivity grid = Robolectric.buildActivity(BGImagesActivity.class, intent).setup().get();
        TestSupport.settle();
        assertEquals(View.GONE, grid.findViewById(R.id.layoutViewAdd).getVisibility());
        TestSupport.screenshot(grid, "backgrounds_grid");
        ((RecyclerView) grid.findViewById(R.id.rv_bg_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // A pick finishes the grid, handing control back to main.
        assertTrue(grid.isFinishing());
        returnToMain();
        TestSupport.screenshot(main.get(), screen);
    }

    @Test
    public void bundledImagesShowTheDrawableAtThePickedPosition() throws Exception {
        pickBundled(2, "backgrounds_bg3");
        assertBackground(0xFFAAF218);
        // Position 9 is bg11: bg6 is listed twice and bg9, bg10 are not.
        pickBundled(9, "backgrounds_bg11");
        assertBackground(0xFFF218AA);
    }

    @Test
    public void aPickWithALoadedAdAppliesOnceTheAdCloses() throws Exception {
        // Only the first background check is made here, without the pause/resume and recreate
        // round.
        TestSupport.loadedInterstitial();
        pickBundled(2, "backgrounds_after_ad");
        assertEquals(Integer.toHexString(0xFFAAF218), Integer.toHexString(background()));
    }

    private File writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.solid(1600, 1200, PHOTO).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void cameraPhotoBecomesTheBackground() throws Exception {
        tapMenu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        // The chooser carries the camera intent as its first initial intent, and its EXTRA_OUTPUT
        // names the file the app expects.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The camera writes its shot to the file it was given and returns no data.
        writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        main.pause().stop();
        // The result arrives while main is stopped, as on a real return from the camera.
        shadowOf(main.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        returnToMain();
        TestSupport.screenshot(main.get(), "backgrounds_camera");
        // Decoded at sample size 3, the first one that keeps both sides >= 400.
        Bitmap stored = BitmapFactory.decodeFile(Prefs.getPath(app, "camera_file"));
        // 1200 / 3 = 400 rows, while sample size 4 would give 300.
        assertEquals(400, stored.getHeight());
        int color = stored.getPixel(0, 0);
        // JPEG is lossy, so the photo colour is compared loosely. The stored pixel itself then
        // goes to assertBackground for an exact match.
        assertNear(PHOTO, color);
        assertBackground(color);
    }

    @Test
    public void cameraWaitsForPermissionAndIgnoresCancelledOrMissingShots() throws Exception {
        // Denied, so the click must ask for the permission instead of opening the chooser.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        tapMenu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The same request code 23 is fed back below with a grant.
        assertEquals(23, shadowOf(main.get()).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, which is consumed here
        // so the next started activity is the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main.get()).getNextStartedActivity().getAction());
        main.get().onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Set by hand to show that a cancelled result clears it.
        AppState.pickerInProgress = true;
        shadowOf(main.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(AppState.pickerInProgress);
        // OK but the camera wrote nothing, then a shot that can't be decoded.
        shadowOf(main.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(main.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        TestSupport.settle();
        // Neither the missing nor the undecodable shot gets stored, so the background stays the
        // placeholder.
        assertFalse(Prefs.contains(app, "camera_file"));
        assertBackground(PLACEHOLDER);
    }

    @Test
    public void galleryPhotoShowsOnReturn() throws Exception {
        tapMenu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent albums = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals("MainActivity", albums.getStringExtra("activities"));
        main.pause().stop();
        // What the album adapter hands over for a picked image.
        Prefs.putString(app, "camera_file", TestSupport.writePng(new File(app.getFilesDir(), "picked.png"),
                TestSupport.solid(500, 500, PHOTO)).getAbsolutePath());
        // Together with the path under "camera_file", this is the state a gallery pick leaves for
        // main to read on return.
        AppState.backgroundSource = AppState.BackgroundSource.CAMETA;
        AppState.useCache = false;
        // Offline, the photo is loaded with Picasso's offline policy; a local file still loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        returnToMain();
        TestSupport.screenshot(main.get(), "backgrounds_gallery");
        assertBackground(PHOTO);
    }

    private void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // A single down at y = 10 is enough, since GradientView reports the colour on down as well
        // as move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    @Test
    public void colourPopupPaintsTheColourUnderTheFinger() throws Exception {
        tapMenu(3);
        // Runs queued main-looper work so the popup is actually showing.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View top = popup.getContentView().findViewById(R.id.top);
        View bottom = popup.getContentView().findViewById(R.id.bottom);
        // A third along the hue strip is green.
        touch(top, (top.getWidth() - 1) / 3f);
        // Column (w-1)/3 gives t = 1/3 in colorAt, so hue 120 with full saturation and value,
        // exactly Color.GREEN.
        assertEquals(Color.GREEN, background());
        // A quarter along the brightness strip is that green at half brightness.
        touch(bottom, (bottom.getWidth() - 1) / 4f);
        // Lets the brightness strip's redraw, queued by the hue touch, run before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.writePng(new File("target/screens/backgrounds_colour_popup.png"), TestSupport.draw(popup.getContentView()));
        TestSupport.screenshot(main.get(), "backgrounds_colour");
        // Read back from the strip rather than computed: t near 0.25 gives saturation 1 and value
        // 0.5, so green near 0x80.
        int shade = TestSupport.draw(bottom).getPixel((bottom.getWidth() - 1) / 4, 10);
        assertNear(0xFF008000, shade);
        assertBackground(shade);
    }

    @Test
    public void noneRestoresThePlaceholder() throws Exception {
        pickBundled(0, "backgrounds_bg1");
        tapMenu(0);
        // Lets delayed main-looper work run for a second before the placeholder is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestSupport.screenshot(main.get(), "backgrounds_none");
        assertBackground(PLACEHOLDER);
    }
}

/*
 * Exercises the home screen and the screens it opens. Each test builds HomeActivity fresh and
 * reads the intents it starts from the application's queue through next(). setUp points
 * AppState.imageFolder into the app's files directory and clears the static MainActivity and
 * editor references. The permission tests grant or withhold the three permissions and call
 * onRequestPermissionsResult by hand with request code 23. The other tests cover camera capture
 * into crop, saved photos ordered by modification time, the full-screen view, the privacy page,
 * rating through a store link or a web page, and the exit dialog.
 */
package com.torvoto.weddingdressesmarried;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torvoto.weddingdressesmarried.activities.AlbumsActivity;
import com.torvoto.weddingdressesmarried.activities.CropImageActivity;
import com.torvoto.weddingdressesmarried.activities.FullScreenImageActivity;
import com.torvoto.weddingdressesmarried.activities.HomeActivity;
import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity1;
import com.torvoto.weddingdressesmarried.activities.MainActivity;
import com.torvoto.weddingdressesmarried.activities.MyPhotosActivity;
import com.torvoto.weddingdressesmarried.activities.PrivacyPolicyActivity;
import com.torvoto.weddingdressesmarried.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The order matters: the permissions home requests are compared with this array element by
     * element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The photo-list and full-screen tests write their PNGs here.
        AppState.imageFolder = new File(app.getFilesDir(), "saved").getAbsolutePath();
        MainActivity.activity = null;
        ImageEditorActivity1.activity = null;
    }

    /**
     * setup() takes the activity through create, start and resume. settle then flushes pending
     * work so the views are laid out before any clicks.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle();
        return home;
    }

    private Intent next() {
        // The application's queue collects starts from every activity. Each call removes one
        // intent, so successive calls see the starts in order, and null means nothing is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void openShowsHomeAndCopiesTheDatabase() throws Exception {
        // A plain Activity stored in MainActivity.activity lets the test check that opening home
        // finishes whatever is held there.
        Activity editor = Robolectric.buildActivity(Activity.class).create().get();
        MainActivity.activity = editor;
        // Seeded so the test can see home reset "showface" to "false" and remove
        // "background_image".
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("showface", "true").putInt("background_image", 3).commit();
        HomeActivity home = home();
        TestSupport.screenshot(home, "home");

        assertEquals(View.GONE, home.findViewById(R.id.layoutViewAdd).getVisibility());
        assertTrue(home.findViewById(R.id.iv_gallery).isShown());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(AppState.screenWidth > 0 && AppState.screenHeight > 0);
        assertEquals("false", app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("showface", null));
        assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("background_image"));
        assertTrue(editor.isFinishing());

        byte[] asset;
        try (InputStream in = app.getAssets().open("Suitdb.sql")) {
            // The whole asset is read into a buffer sized by available(). The database file is
            // then expected to be a byte-for-byte copy of it.
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        assertArrayEquals(asset, Files.readAllBytes(app.getDatabasePath("Suitdb.sql").toPath()));
    }

    @Test
    public void galleryWithPermissionsOpensAlbums() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With all three permissions granted, the gallery tap goes straight to AlbumsActivity.
        home().findViewById(R.id.iv_gallery).performClick();
        assertEquals(AlbumsActivity.class.getName(), component(next()));
    }

    @Test
    public void galleryAsksForPermissionsThenResumesOrToastsOnDenial() {
        HomeActivity home = home();
        home.findViewById(R.id.iv_gallery).performClick();
        // Without grants, Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS
        // intent. next() consumes it, so the queue is empty for the checks that follow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(PERMISSIONS, asked);

        // A single denial among the three results is enough for the exact toast text and for no
        // activity to start.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(23, asked, denied);
        assertEquals("عفوًا ، لقد رفضت إذن وصول لصورك", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // new int[3] is all zeros, and 0 is PERMISSION_GRANTED, so every permission counts as
        // granted and AlbumsActivity opens.
        home.onRequestPermissionsResult(23, asked, new int[3]);
        assertEquals(AlbumsActivity.class.getName(), component(next()));
    }

    @Test
    public void cameraShotGoesToCrop() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        HomeActivity home = home();
        home.findViewById(R.id.iv_camera).performClick();
        // The camera tap starts a chooser for a result. Its first initial intent is the capture
        // intent, whose EXTRA_OUTPUT names the file the camera should write.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The PNG is written to that file, and then RESULT_OK arrives with no data. Home must
        // therefore use the file it chose itself, passing its path on as "selected_phone_image".
        TestSupport.writePng(shot, TestSupport.solid(40, 30, Color.RED));

        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent crop = next();
        assertEquals(CropImageActivity.class.getName(), component(crop));
        assertEquals(shot.getAbsolutePath(), crop.getStringExtra("selected_phone_image"));
    }

    @Test
    public void myPhotosListsNewestFirstAndOpensFullScreen() throws Exception {
        File older = TestSupport.writePng(new File(AppState.imageFolder, "a.png"), TestSupport.solid(60, 60, Color.BLUE));
        File newer = TestSupport.writePng(new File(AppState.imageFolder, "b.png"), TestSupport.solid(60, 60, Color.GREEN));
        // Setting a.png's time 60 s before b.png's fixes the order whatever the write timing.
        // Newest first puts green at child 0 and blue at child 1.
        older.setLastModified(newer.lastModified() - 60000);
        shadowOf(app).grantPermissions(PERMISSIONS);
        home().findViewById(R.id.iv_myphoto).performClick();
        Intent open = next();
        assertEquals(MyPhotosActivity.class.getName(), component(open));

        MyPhotosActivity photos = Robolectric.buildActivity(MyPhotosActivity.class, open).setup().get();
        TestSupport.settle();
        TestSupport.screenshot(photos, "my_photos");
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.rv_my_photos);
        assertEquals(2, list.getAdapter().getItemCount());
        Bitmap first = TestSupport.draw(list.getChildAt(0).findViewById(R.id.iv_photo));
        assertEquals(Color.GREEN, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));
        // The second cell is the older, blue file, so the full-screen bitmap must be blue.
        list.getChildAt(1).performClick();
        Intent full = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), component(full));

        FullScreenImageActivity shown = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        Bitmap picked = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_full_image)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, picked.getPixel(30, 30));
        TestSupport.screenshot(shown, "full_screen");
    }

    @Test
    public void fullScreenWithoutPathShowsNewest() throws Exception {
        File older = TestSupport.writePng(new File(AppState.imageFolder, "a.png"), TestSupport.solid(60, 60, Color.BLUE));
        TestSupport.writePng(new File(AppState.imageFolder, "b.png"), TestSupport.solid(60, 60, Color.GREEN));
        // a.png is made 60 s older than now, which leaves b.png as the newest.
        older.setLastModified(System.currentTimeMillis() - 60000);
        // The "avairy" extra is empty and gives no path. The full-screen view falls back to the
        // newest file in imageFolder, the green b.png.
        Intent intent = new Intent(app, FullScreenImageActivity.class).putExtra("avairy", "");
        FullScreenImageActivity shown = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        Bitmap screen = TestSupport.screenshot(shown, "full_screen_newest");
        assertEquals(Color.GREEN, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
    }

    @Test
    public void privacyPolicyOpens() throws Exception {
        home().findViewById(R.id.privacypolicy).performClick();
        Intent open = next();
        assertEquals(PrivacyPolicyActivity.class.getName(), component(open));
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        TestSupport.screenshot(policy, "privacy");
        assertTrue(policy.findViewById(R.id.tv_privacy_policy).isShown());
    }

    @Test
    public void rateYesOpensStore() {
        home().findViewById(R.id.rateapp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutStoreAppRatingOpensWebPage() {
        // With checkActivities on, a start that no activity resolves throws. Only the https
        // browser registered here resolves, so the market link fails and home falls back to the
        // web page.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("web", "web.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        HomeActivity home = home();
        home.findViewById(R.id.rateapp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        assertEquals(page, next().getData());

        home.onBackPressed();
        // The exit dialog's rate control takes the same fallback.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        assertEquals(page, next().getData());
    }

    @Test
    public void backShowsExitDialog() {
        HomeActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Without checkActivities, the market link start succeeds.
        exit.findViewById(R.id.rateus).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());

        exit.findViewById(R.id.shareapp).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent. Its text must contain the store link for the build's
        // application id, and the dialog is gone afterwards.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Photo Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + BuildConfig.APPLICATION_ID));
        assertFalse(exit.isShowing());

        // A new exit dialog is shown; "nothnks" finishes home.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.nothnks).performClick();
        assertTrue(home.isFinishing());
    }
}

/*
 * Robolectric tests, with native graphics, that drive MainActivity: the saved face over a suit,
 * its gestures, the suit strip, new-face permissions, stickers, the exit dialog, and the gesture
 * detectors on their own. setUp writes a 100x120 red PNG into a temporary image folder as the
 * saved face, resets static state, builds the activity and reads the display size. Touches are
 * synthetic MotionEvents from event(), dispatched to a view by touch(). Face placement is checked
 * by comparing the face ImageView's matrix with one built by assertFace around the bitmap centre
 * (50, 60).
 */
package com.torvoto.weddingdressesmarried;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvoto.weddingdressesmarried.StickerView.StickerItem;
import com.torvoto.weddingdressesmarried.StickerView.StickerView;
import com.torvoto.weddingdressesmarried.activities.AlbumsActivity;
import com.torvoto.weddingdressesmarried.activities.CropImageActivity;
import com.torvoto.weddingdressesmarried.activities.ImageEditorActivity1;
import com.torvoto.weddingdressesmarried.activities.MainActivity;
import com.torvoto.weddingdressesmarried.gestures.MoveGestureDetector;
import com.torvoto.weddingdressesmarried.gestures.OpacityGestureDetector;
import com.torvoto.weddingdressesmarried.gestures.RotationGestureDetector;
import com.torvoto.weddingdressesmarried.utils.AppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.Manifest.permission.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The compose screen: the saved face on a suit, its gestures, the suit strip, flip, close, edit,
 * a new face, the sticker layer and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {
    /**
     * Each test gets a fresh root, used as the image folder and for the camera shot file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity a;
    /**
     * Event time, advanced 500 ms per event by event(), so each event is later than the one
     * before.
     */
    private long time;
    /**
     * Display size read in setUp; the face is expected centred at (w / 2, h / 5).
     */
    private int w, h;
    /**
     * Pointer-down and pointer-up actions with index 1 in the index bits, that is the second
     * finger going down or lifting.
     */
    private static final int DOWN2 = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, UP2 = ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT;

    /**
     * Static fields outlive an activity, so each one a test touches is reset here before the
     * activity is built.
     */
    @Before
    public void setUp() throws Exception {
        AppState.imageFolder = tmp.getRoot().getAbsolutePath();
        AppState.savedFaceMatrix = null;
        AppState.stickerState = 0;
        AppState.suitMode = false;
        AppState.backgroundSource = AppState.BackgroundSource.NONE;
        StickerView.stickers.clear();
        // backAsksBeforeLeaving checks that every editor opened on the way finishes.
        ImageEditorActivity1.activity = null;
        // The face sits at the path MainActivity loads it from; its size gives assertFace the
        // pivot (50, 60).
        TestSupport.writePng(new File(AppState.imageFolder + "/.tempImage/profile.png"), TestSupport.solid(100, 120, Color.RED));
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending posts run so the layout is final before the display is read.
        TestSupport.settle();
        Display display = a.getWindowManager().getDefaultDisplay();
        w = display.getWidth();
        h = display.getHeight();
    }

    @Test
    public void opensWithTheFaceCentred() {
        // Scale 1 and no turn, with the bitmap centre on (w / 2, h / 5).
        assertFace(w / 2f, h / 5f, 1, 0);
        Bitmap picture = TestSupport.draw(v(R.id.rl_main_background));
        // The drawn background shows the red face at that same point.
        assertEquals(Color.RED, picture.getPixel(w / 2, h / 5));
        assertEquals(AppState.titleText, ((TextView) v(R.id.tv_app_title)).getText().toString());
        // No dialog is showing at start, and the add layer stays hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, v(R.id.layoutViewAdd).getVisibility());
    }

    @Test
    public void dragTurnPinchAndFadeTheFace() {
        // A one-finger drag from (100, 100) to (130, 120) moves the face centre by (30, 20).
        float cx = w / 2f + 30, cy = h / 5f + 20;
        View picture = v(R.id.rl_main_background);
        touch(picture, ACTION_DOWN, 100, 100);
        touch(picture, ACTION_MOVE, 130, 120);
        touch(picture, ACTION_UP, 130, 120);
        assertFace(cx, cy, 1, 0);
        // The line between the fingers turns 30 degrees clockwise on screen, and so does the face.
        touch(picture, ACTION_DOWN, 60, 200);
        // Fingers at (60, 200) and (260, 200) are 200 apart with midpoint (160, 200); after the
        // move the offsets are (173.2, 100), still 200 long with the same midpoint, so only the
        // angle changes (atan(100 / 173.2) = 30 degrees).
        touch(picture, DOWN2, 60, 200, 260, 200);
        touch(picture, ACTION_MOVE, 73.3975f, 150, 246.6025f, 250);
        touch(picture, UP2, 73.3975f, 150, 246.6025f, 250);
        touch(picture, ACTION_UP, 73.3975f, 150);
        assertFace(cx, cy, 1, 30);
        // The first spread starts the pinch, the second scales by 360 / 240.
        touch(picture, ACTION_DOWN, 60, 300);
        // The midpoint stays at x = 160 through both moves, so the face does not pan while it
        // scales.
        touch(picture, DOWN2, 60, 300, 260, 300);
        touch(picture, ACTION_MOVE, 40, 300, 280, 300);
        touch(picture, ACTION_MOVE, -20, 300, 340, 300);
        touch(picture, UP2, -20, 300, 340, 300);
        touch(picture, ACTION_UP, -20, 300);
        // At scale 1.5 assertFace pivots on (75, 90).
        assertFace(cx, cy, 1.5f, 30);
        // Three fingers dragged down 40 fade the face to 215, dragged up 30 bring it to 245.
        touch(picture, ACTION_DOWN, 60, 300);
        touch(picture, DOWN2, 60, 300, 160, 300);
        // A third finger goes down with pointer index 2.
        touch(picture, ACTION_POINTER_DOWN | 2 << ACTION_POINTER_INDEX_SHIFT, 60, 300, 160, 300, 260, 300);
        touch(picture, ACTION_MOVE, 60, 340, 160, 340, 260, 340);
        // Alpha is read from the drawn face view at the face centre; 255 - 40 = 215.
        assertEquals(215, Color.alpha(TestSupport.draw(v(R.id.iv_view_face)).getPixel((int) cx, (int) cy)));
        touch(picture, ACTION_MOVE, 60, 310, 160, 310, 260, 310);
        assertEquals(245, Color.alpha(TestSupport.draw(v(R.id.iv_view_face)).getPixel((int) cx, (int) cy)));
    }

    @Test
    public void suitStripMarksAndShowsTheLastTappedSuit() throws Exception {
        // Opening the strip shows the suit thumbnails and hides the bottom menu.
        v(R.id.ll_select_suit).performClick();
        TestSupport.settle();
        assertEquals(View.VISIBLE, v(R.id.ll_suit_items).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_bottom_menu).getVisibility());
        v(R.id.iv_suit3).performClick();
        v(R.id.iv_suit5).performClick();
        // The frame colour is read at (1, 30), near the thumbnail's left edge, where the frame is
        // drawn.
        int frame = Color.parseColor("#FF5722");
        assertEquals(frame, TestSupport.draw(v(R.id.iv_suit5)).getPixel(1, 30));
        // Only the last tapped thumbnail keeps the frame.
        assertNotEquals(frame, TestSupport.draw(v(R.id.iv_suit3)).getPixel(1, 30));
        Bitmap suit5 = BitmapFactory.decodeResource(a.getResources(), R.drawable.suit_5);
        // The pager background is the same bitmap as the decoded suit_5 resource.
        assertTrue(((BitmapDrawable) v(R.id.viewpager).getBackground()).getBitmap().sameAs(suit5));
        // The face shows through the suit's transparent head area.
        Bitmap picture = TestSupport.screenshot(a, "compose_suit5");
        // The screenshot spans the whole window, so the face point is shifted down by the toolbar
        // height.
        assertEquals(Color.RED, picture.getPixel(w / 2, v(R.id.toolbar).getHeight() + h / 5));
        // With an ad loaded, suit 3 is marked once the ad has shown and closed.
        TestSupport.loadedInterstitial();
        v(R.id.iv_suit3).performClick();
        assertEquals(frame, TestSupport.draw(v(R.id.iv_suit3)).getPixel(1, 30));
    }

    @Test
    public void flipCloseAndEditFace() {
        // Flip turns the face's parent, not the ImageView itself; each click toggles rotationY
        // between -180 and 0.
        View flipped = (View) v(R.id.iv_view_face).getParent();
        v(R.id.iv_flip_face).performClick();
        assertEquals(-180f, flipped.getRotationY(), 0);
        v(R.id.iv_flip_face).performClick();
        assertEquals(0f, flipped.getRotationY(), 0);

        v(R.id.ll_select_suit).performClick();
        // Close reverses what opening the strip did.
        v(R.id.iv_close_menu).performClick();
        assertEquals(View.GONE, v(R.id.ll_suit_items).getVisibility());
        assertEquals(View.GONE, v(R.id.iv_close_menu).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ll_bottom_menu).getVisibility());

        // Edit starts ImageEditorActivity1.
        v(R.id.iv_edit_face).performClick();
        assertEquals(ImageEditorActivity1.class.getName(), started());
    }

    @Test
    public void newFaceFromCameraOrGallery() throws Exception {
        // With all three permissions granted, camera goes straight to the picker.
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        newFace().findViewById(R.id.tv_camera).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        File shot = TestSupport.writePng(tmp.newFile("shot.png"), TestSupport.solid(40, 40, Color.BLUE));
        // The picker's result carries a file Uri for a 40x40 blue PNG; the activity answers by
        // starting the crop screen with that file's absolute path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), crop.getStringExtra("selected_phone_image"));

        newFace().findViewById(R.id.tv_gallery).performClick();
        // Gallery starts AlbumsActivity.
        assertEquals(AlbumsActivity.class.getName(), started());
    }

    @Test
    public void deniedPermissionsAskFirstThenShowTheToast() {
        // With nothing granted, the new-face button requests permissions under code 0 and no
        // dialog shows.
        clickNewFace();
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        newFace().findViewById(R.id.tv_camera).performClick();
        // With storage granted, camera asks for CAMERA alone under code 23, and a denial answered
        // with that code shows a toast starting with "OOps".
        assertEquals(23, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(23, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OOps"));
    }

    @Test
    public void unlockedStickerIsSelectedDraggedAndDeselected() {
        StickerView stickers = v(R.id.sticker_view);
        // Sticker selection is switched on before a sticker is added.
        v(R.id.iv_stickerselect).performClick();
        stickers.addSticker(new StickerItem(new BitmapDrawable(a.getResources(), TestSupport.solid(80, 40, Color.GREEN))));
        // The 80x40 sticker sits centred, so cx - 40 is its left edge, where the selection frame
        // is drawn.
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2, frame = Color.rgb(0, 160, 255);
        assertEquals(frame, TestSupport.draw(stickers).getPixel(cx - 40, cy));
        // Deselecting removes the frame, so the edge shows the sticker's green.
        stickers.deselectAll();
        assertEquals(Color.GREEN, TestSupport.draw(stickers).getPixel(cx - 40, cy));
        // Dragging from the centre by 50 moves the sticker to span cx + 10 to cx + 90; the touch
        // selects it again, so its new left edge shows the frame and cx - 20 is left transparent.
        touch(stickers, ACTION_DOWN, cx, cy);
        touch(stickers, ACTION_MOVE, cx + 50, cy);
        touch(stickers, ACTION_UP, cx + 50, cy);
        Bitmap moved = TestSupport.draw(stickers);
        assertEquals(frame, moved.getPixel(cx + 10, cy));
        assertEquals(Color.GREEN, moved.getPixel(cx + 50, cy));
        assertEquals(0, moved.getPixel(cx - 20, cy));
    }

    @Test
    public void backAsksBeforeLeaving() {
        // A sticker is put straight into the static list so the yes path can be checked for
        // clearing it.
        StickerView.stickers.add(new StickerItem(new BitmapDrawable(a.getResources(), TestSupport.solid(8, 8, Color.GREEN))));
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No closes the dialog and the activity keeps running.
        exit.findViewById(R.id.nobtn).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // Rate us opens the store page for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), shadowOf(a).getNextStartedActivity().getData());

        // The editor from the way in, then the one that EDIT starts: yes leaves neither.
        ImageEditorActivity1 first = Robolectric.buildActivity(ImageEditorActivity1.class).create().get();
        // onFaceEdit starts the editor; the second editor is built from that started intent.
        a.onFaceEdit(null);
        ImageEditorActivity1 second = Robolectric.buildActivity(ImageEditorActivity1.class, shadowOf(a).getNextStartedActivity()).create().get();
        a.onBackPressed();
        // Yes finishes main and both editors and empties the sticker list.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn).performClick();
        assertTrue(a.isFinishing());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(StickerView.stickers.isEmpty());
    }

    @Test
    public void detectorsReportTheChangeSinceTheLastEvent() {
        // Slots: 0 turn delta, 1 and 2 pan x and y, 3 opacity delta.
        final float[] got = new float[4];
        RotationGestureDetector turn = new RotationGestureDetector(a, new RotationGestureDetector.RotationListener() {
            public boolean onRotate(RotationGestureDetector d) {
                got[0] = d.getDelta();
                return true;
            }
        });
        // The line between the fingers crosses 180 degrees: a 20 degree turn, not 340.
        turn.onTouchEvent(event(DOWN2, 100, 100, 0, 117.63f));
        turn.onTouchEvent(event(ACTION_MOVE, 100, 100, 0, 82.37f));
        // The half-degree tolerance covers the rounded coordinates.
        assertEquals(-20, got[0], 0.5f);
        MoveGestureDetector move = new MoveGestureDetector(a, new MoveGestureDetector.MoveListener() {
            public boolean onPan(MoveGestureDetector d) {
                got[1] = d.getDelta().x;
                got[2] = d.getDelta().y;
                return true;
            }
        });
        // After the first of two fingers lifts, the other one moves on without a jump.
        move.onTouchEvent(event(ACTION_DOWN, 10, 10));
        move.onTouchEvent(event(DOWN2, 10, 10, 200, 200));
        // Pointer-up without index bits lifts pointer index 0; the remaining finger was at (200,
        // 200), so the move to (205, 203) gives (5, 3).
        move.onTouchEvent(event(ACTION_POINTER_UP, 10, 10, 200, 200));
        move.onTouchEvent(event(ACTION_MOVE, 205, 203));
        assertArrayEquals(new float[]{5, 3}, new float[]{got[1], got[2]}, 0);
        OpacityGestureDetector fade = new OpacityGestureDetector(a, new OpacityGestureDetector.OpacityListener() {
            public boolean onOpacityChange(OpacityGestureDetector d) {
                got[3] = d.getDelta();
                return true;
            }
        });
        // Two fingers moving up 50 leave the opacity delta at 0: fading takes three fingers.
        fade.onTouchEvent(event(DOWN2, 10, 100, 20, 100));
        fade.onTouchEvent(event(ACTION_MOVE, 10, 50, 20, 50));
        assertEquals(0, got[3], 0);
        // With a third finger down, all three moving up 30 give a delta of 30.
        fade.onTouchEvent(event(ACTION_POINTER_DOWN | (2 << ACTION_POINTER_INDEX_SHIFT), 10, 100, 20, 100, 30, 100));
        fade.onTouchEvent(event(ACTION_MOVE, 10, 70, 20, 70, 30, 70));
        assertEquals(30, got[3], 0);
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Grants on the application shadow, so later permission checks by the activity pass.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private Dialog newFace() {
        clickNewFace();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The fourth child of the bottom menu is the new-face button.
     */
    private void clickNewFace() {
        ((ViewGroup) v(R.id.ll_bottom_menu)).getChildAt(3).performClick();
    }

    /**
     * The expected matrix scales about the origin, turns about the scaled bitmap centre, then
     * shifts that centre onto (cx, cy). For scale 1.5 and 30 degrees it pivots on (75, 90) and
     * shifts by (cx - 75, cy - 90); all nine values must match within 0.01.
     */
    private void assertFace(float cx, float cy, float scale, float degrees) {
        Matrix expected = new Matrix();
        expected.setScale(scale, scale);
        expected.postRotate(degrees, 50 * scale, 60 * scale);
        expected.postTranslate(cx - 50 * scale, cy - 60 * scale);
        float[] want = new float[9], got = new float[9];
        expected.getValues(want);
        ((ImageView) v(R.id.iv_view_face)).getImageMatrix().getValues(got);
        assertArrayEquals(want, got, 0.01f);
    }

    private void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    /**
     * Coordinates come in x, y pairs; pointer i gets id i, and all events share down time 0.
     */
    private MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 500;
        return MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

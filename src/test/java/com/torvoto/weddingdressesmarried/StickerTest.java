/*
 * Robolectric tests, run with native graphics so views really draw, of turning typed text into
 * stickers on MainActivity's picture. Each test starts from the static state that reset clears in
 * StickerView and AppState, then builds MainActivity and waits on TestSupport.settle for its
 * background loads. addText drives one full round trip: it opens FontActivity from MainActivity's
 * started intent, types the text, taps a font and a colour swatch, presses done, and restarts the
 * stopped MainActivity with FontActivity's intent. The field color passes the last picked colour
 * from addText to the pixel checks.
 */
package com.torvoto.weddingdressesmarried;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.torvoto.weddingdressesmarried.StickerView.StickerView;
import com.torvoto.weddingdressesmarried.activities.FontActivity;
import com.torvoto.weddingdressesmarried.activities.MainActivity;
import com.torvoto.weddingdressesmarried.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: a text typed on FontActivity, in a chosen font and colour, becomes a sticker on
 * MainActivity's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    /**
     * Overwritten by every addText call, so a test that needs an earlier colour must copy it
     * first.
     */
    private int color;

    /**
     * Stickers and app state live in static fields that outlive each test, so they are cleared
     * here; the profile picture is written fresh in the image folder each time.
     */
    @Before
    public void reset() throws Exception {
        StickerView.stickers.clear();
        AppState.stickerState = 0;
        AppState.restoreText = AppState.isEditingText = false;
        AppState.currentText = "";
        AppState.selectedSticker = null;
        AppState.backgroundSource = AppState.BackgroundSource.NONE;
        TestSupport.writePng(new File(AppState.imageFolder + "/.tempImage/profile.png"), TestSupport.solid(200, 300, Color.rgb(200, 120, 90)));
    }

    /**
     * Starts FontActivity by hand from the intent MainActivity recorded, since Robolectric does
     * not launch it on its own.
     */
    private FontActivity openFont(MainActivity main) {
        main.findViewById(R.id.iv_sticker).performClick();
        FontActivity font = Robolectric.buildActivity(FontActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        return font;
    }

    /** Types the text, taps font cell fontCell and colour cell colorCell, presses done. */
    private MainActivity addText(ActivityController<MainActivity> main, String text, int fontCell, int colorCell) throws Exception {
        FontActivity font = openFont(main.get());
        // Stops MainActivity as a covered screen would be, which returnTo needs before it can
        // restart it.
        main.pause().stop();
        ((EditText) font.findViewById(R.id.et_text)).setText(text);
        ((RecyclerView) font.findViewById(R.id.rv_font)).getChildAt(fontCell).performClick();
        font.findViewById(R.id.iv_color).performClick();
        // The swatch grid comes from the colour-picker dialog builder, and each swatch carries its
        // colour as an Integer tag.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View cell = ((GridLayout) shadowOf(dialog).getView()).getChildAt(colorCell);
        cell.performClick();
        color = (Integer) cell.getTag();
        // Lets the dialog's pending main-looper work run before it is drawn to a file.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.writePng(new File("target/screens/sticker_colour_dialog.png"), TestSupport.draw(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.screenshot(font, "sticker_font");
        assertEquals(View.GONE, font.findViewById(R.id.layoutViewAdd).getVisibility());
        font.findViewById(R.id.iv_done).performClick();
        assertTrue(font.isFinishing());
        // Checks that the manifest makes MainActivity singleTask, then restarts, feeds and resumes
        // the existing instance.
        return TestSupport.returnTo(main, shadowOf(font).getNextStartedActivity());
    }

    /**
     * Looks for an exact ARGB match, so one pixel of the pure colour is enough and blended edge
     * pixels never count.
     */
    private static boolean shows(Bitmap picture, int color) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int p : pixels) {
            if (p == color) return true;
        }
        return false;
    }

    @Test
    public void twoTextsBecomeTwoStickersInTheirColours() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        addText(controller, "Wedding day", 4, 0);
        // Saved because the second addText replaces color.
        int first = color;
        MainActivity main = addText(controller, "Hi", 7, 8);
        // Two separate texts must give two stickers, not one sticker edited twice.
        assertEquals(2, StickerView.stickers.size());
        Bitmap picture = TestSupport.draw(main.findViewById(R.id.rl_main_background));
        TestSupport.screenshot(main, "sticker_main");
        assertTrue(shows(picture, first));
        assertTrue(shows(picture, color));
    }

    @Test
    public void emptyTextShowsToastAndStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        FontActivity font = openFont(main);
        font.findViewById(R.id.iv_done).performClick();
        // Done with an empty field only shows a toast; FontActivity must stay open and start
        // nothing.
        assertEquals("ادخل نصا", ShadowToast.getTextOfLatestToast());
        assertFalse(font.isFinishing());
        assertNull(shadowOf(font).getNextStartedActivity());
    }

    @Test
    public void textReturnsToTheSameScreenWithFaceSuitAndFlipKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        MainActivity main = controller.get();
        View picture = main.findViewById(R.id.rl_main_background);
        ImageView face = main.findViewById(R.id.iv_view_face);
        // A touch gesture on the picture before adding text, so the face's placement is no longer
        // the default.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 140, 130, 0));
        main.findViewById(R.id.ll_select_suit).performClick();
        main.findViewById(R.id.iv_suit5).performClick();
        main.findViewById(R.id.iv_flip_face).performClick();
        // Copied because ImageView hands back the matrix it draws with, and a later change to it
        // would also change a kept reference.
        Matrix placed = new Matrix(face.getImageMatrix());
        Drawable suit = main.findViewById(R.id.viewpager).getBackground();

        // Returning the same instance shows that the text came back to the existing screen and did
        // not open a new one.
        assertSame(main, addText(controller, "Bride", 2, 4));
        TestSupport.screenshot(main, "sticker_same_screen");
        assertEquals(1, StickerView.stickers.size());
        assertEquals(placed, face.getImageMatrix());
        assertSame(suit, main.findViewById(R.id.viewpager).getBackground());
        // Only the face is mirrored: the picture with its text sticker is not.
        assertEquals(-180f, ((View) face.getParent()).getRotationY(), 0);
        assertEquals(0f, picture.getRotationY(), 0);
        // The picture must still draw the picked text colour, unmirrored.
        assertTrue(shows(TestSupport.draw(picture), color));
    }

    @Test
    public void reopeningShowsLastTextFontAndColourOnce() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        MainActivity main = addText(controller, "Bride", 2, 4);
        EditText text = openFont(main).findViewById(R.id.et_text);
        assertEquals("Bride", text.getText().toString());
        assertSame(Typeface.createFromAsset(main.getAssets(), "3.ttf"), text.getTypeface());
        assertEquals(color, text.getCurrentTextColor());
        // A second reopen gets an empty field, so the last text is restored only once.
        assertEquals("", ((EditText) openFont(main).findViewById(R.id.et_text)).getText().toString());
    }
}

/*
 * Runs the main editing screen: a face photo sits over a chosen suit image and a background,
 * stickers can be added on top, and the composed view is saved as a PNG. onCreate binds views,
 * builds four gesture detectors, loads the face from a temp file and loads suit drawables from
 * assets on a background task. Touches on faceView update scale, rotation, center and alpha
 * fields, which onTouch turns into faceMatrix. Background, sticker and mode choices live in static
 * AppState fields and Prefs and are reapplied in onResume. Permission requests record
 * pendingAction so the interrupted flow can resume, and saving hands off between SaveImageTask,
 * onPause and onResume through currentTask.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.android.gms.ads.AdListener;
import com.mvc.imagepicker.ImagePicker;
import com.torvoto.weddingdressesmarried.MainApplication;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.StickerView.StickerItem;
import com.torvoto.weddingdressesmarried.StickerView.StickerView;
import com.torvoto.weddingdressesmarried.device.DisplayUtils;
import com.torvoto.weddingdressesmarried.device.ViewAnimator;
import com.torvoto.weddingdressesmarried.gestures.MoveGestureDetector;
import com.torvoto.weddingdressesmarried.gestures.OpacityGestureDetector;
import com.torvoto.weddingdressesmarried.gestures.RotationGestureDetector;
import com.torvoto.weddingdressesmarried.helpers.ImageLoader;
import com.torvoto.weddingdressesmarried.helpers.SuitSelector;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Connectivity;
import com.torvoto.weddingdressesmarried.utils.Prefs;
import com.torvoto.weddingdressesmarried.widget.GradientView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Clicks from the fifteen suit thumbnails, doneButton, colorPickerButton and colorLayout all come
 * to one onClick, which tells them apart by view identity. Only faceView gets this class as its
 * touch listener. The fields marked public static hold one value shared by every instance, so the
 * last instance to set them wins.
 */
public class MainActivity extends BaseActivity implements OnClickListener, View.OnTouchListener {

    /**
     * Lower size bounds in pixels for decodeBitmap: it keeps retrying with smaller sample factors
     * while either side of the decoded bitmap is below these values.
     */
    private static int minWidth = 400;
    private static int minHeight = 400;
    /**
     * Set to the newest instance in onCreate and used as the Context for permission checks,
     * intents and dialogs across the class, so none of those calls work before onCreate has run.
     */
    public static Activity activity = null;
    /**
     * Filled by initControls from getActionBarHeight; stays 0 if initControls fails before
     * reaching that call.
     */
    public static int actionBarHeight = 0;
    /**
     * Written only by setEditMode. It is static, so the last mode set by any instance is what the
     * field reads.
     */
    public static EditMode editMode = EditMode.NONE;
    /**
     * The fifteen suit thumbnails. bindViews wires each to onClick, which clears the background of
     * the other fourteen, marks the tapped one with bg_select_face and shows the matching suit_N
     * drawable in suitImageView.
     */
    ImageView suit1View;
    ImageView suit2View;
    ImageView suit3View;
    ImageView suit4View;
    ImageView suit5View;
    ImageView suit6View;
    ImageView suit7View;
    ImageView suit8View;
    ImageView suit9View;
    ImageView suit10View;
    ImageView suit11View;
    ImageView suit12View;
    ImageView suit13View;
    ImageView suit14View;
    ImageView suit15View;
    private LinearLayout bottomMenu;
    private LinearLayout backgroundMenu;
    private LinearLayout colorLayout;
    private LinearLayout selectSuitLayout;
    private RelativeLayout mainBackground;
    private ImageView closeMenuButton;
    private ImageView editFaceButton, faceButton, suitButton;
    private ImageView faceView;
    private ImageView doneButton, colorPickerButton, adsView;
    private ImageView suitImageView;
    /**
     * Created in initSuitSelector, which runs only after LoadSuitsTask finishes, so it is null
     * until the first suit load completes.
     */
    private ImageLoader imageLoader;
    private AssetManager assets;
    private ImageView flipFaceButton;
    /**
     * Kept as fields rather than locals so that onRequestPermissionsResult can dismiss whichever
     * dialog started the request once the user grants it.
     */
    private Dialog backgroundDialog, faceDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Intrinsic size of the face drawable, read in showFaceEditor; onTouch halves these, times
     * faceScale, to find the point that rotation pivots on and that is moved to the face center.
     */
    private int faceHeight, faceWidth;
    private TextView appTitle;

    StickerView stickerView;
    LinearLayout stickerButton;

    /**
     * COLOR PICKER
     */

    private PopupWindow colorPopup;
    /**
     * Inflated again each time showColorPicker runs, so the gradient views and their listeners are
     * rebuilt on every opening.
     */
    private View colorPickerView;
    private GradientView topGradient;
    private GradientView bottomGradient;
    /**
     * Its select listener is attached in initSuitSelector, which caps the index it stores in
     * AppState.
     */
    private SuitSelector suitSelector = new SuitSelector();

    /**
     * SUIT HORIZONTAL SCROLL
     */

    HorizontalScrollView suitScroll;

    /**
     * Rebuilt from scratch on every touch event in onTouch. The same object is stored in
     * AppState.savedFaceMatrix, so after the first touch both names point to one matrix and later
     * changes show through both.
     */
    private Matrix faceMatrix = new Matrix();
    /**
     * GESTURE LISTENERS
     */

    private ScaleGestureDetector scaleDetector;
    /**
     * scaleDetector and these three each handle one gesture; their handlers only change faceScale,
     * faceRotation, faceCenterX/Y or faceAlpha, and onTouch reads those fields afterwards to build
     * the matrix.
     */
    private RotationGestureDetector rotationDetector;
    private MoveGestureDetector moveDetector;
    private OpacityGestureDetector opacityDetector;

    /**
     * TOUCH LISTENER
     */

    private float faceScale = 1.0f;
    /**
     * faceScale starts at 1.0 and is kept in 0.1 to 10 by PinchHandler; faceRotation is in degrees
     * as passed to Matrix.postRotate.
     */
    private float faceRotation = 0.0f;
    /**
     * faceCenterX and faceCenterY are the screen point where the center of the scaled face is
     * placed; initControls replaces these zeros with a point derived from the display size.
     */
    private float faceCenterX = 0.0f;
    private float faceCenterY = 0.0f;
    /**
     * Opacity passed to setImageAlpha, held in 0 to 255 by OpacityHandler.
     */
    private int faceAlpha = 255;
    /**
     * INITIAL POSITION AND SIZE OF FACE
     */

    private boolean firstLoad = true;
    private ViewAnimator viewAnimator;

    /**
     * PERMISSION HANDLING
     */
    private String pendingAction = "";
    /**
     * pendingAction holds one of "save", "camera", "gallery", "camera_bg" or "gallery_bg" while a
     * permission request is open. Code 23 marks requests made from hasPermissions, so
     * onRequestPermissionsResult can tell them from the code-0 request made by
     * ensureStoragePermission.
     */
    private int permissionRequestCode = 23;
    /**
     * Rebuilt by every hasPermissions call and then passed straight to requestPermissions, so
     * callers must call hasPermissions right before reading it.
     */
    private List<String> pendingPermissions = new ArrayList<String>();

    /**
     * The running or last SaveImageTask. onPause and onStop cancel it; onResume treats a cancelled
     * task as a save that still needs its full-screen view, and openFullScreenImage sets it back
     * to null.
     */
    AsyncTask currentTask;

    /**
     * SAVE IMAGE PATH
     */

    String savedPath;
    /**
     * Kept in a field because Picasso holds a Target only through a weak reference; a local
     * anonymous Target could be garbage-collected before the load finished and the background
     * would never change. Both loadCameraImage and restoreBackground load into this one callback,
     * and savedPath, declared just above, is filled by SaveImageTask with the absolute path of the
     * last written file.
     */
    private Target imageCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            mainBackground.setBackgroundDrawable(d);
            // Remembered so restoreBackground can drop it when the background is reset to none;
            // load failures leave both the view and this field unchanged.
            backgroundBitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    Bitmap backgroundBitmap;
    /**
     * Set true at the end of onResume and false in onStop and onDestroy.
     */
    boolean active;
    /**
     * Created by SaveImageTask.onPreExecute; onPause and onStop dismiss it, and onPostExecute
     * shows the result only if it is still showing.
     */
    Dialog progressDialog;

    /**
     * Static so the sticker icon highlight can be changed from setEditMode, showFaceEditor and
     * onResume on whichever instance bound it last.
     */
    public static ImageView stickerSelectIcon;

    public static int decodedWidth, decodedHeight;

    /**
     * Swaps the bottom menu or the background menu for the suit scroller. Each panel is hidden
     * only if it is visible, so calling this while the suit panel is already open only re-runs the
     * show animations.
     */
    private void showSuitPanel() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            bottomMenu.setVisibility(View.GONE);
            viewAnimator.hide(bottomMenu);
        }

        if (backgroundMenu.getVisibility() == View.VISIBLE) {
            backgroundMenu.setVisibility(View.GONE);
            viewAnimator.hide(backgroundMenu);
        }

        suitScroll.setVisibility(View.VISIBLE);

        if (closeMenuButton.getVisibility() != View.VISIBLE) {
            closeMenuButton.setVisibility(View.VISIBLE);
            viewAnimator.show(closeMenuButton);
        }

        closeMenuButton.setVisibility(View.VISIBLE);
        viewAnimator.show(suitScroll);
    }

    /**
     * Returns true only when write, read and camera permissions are all granted. As a side effect
     * it fills pendingPermissions with exactly the missing ones, for example only CAMERA when
     * storage is granted, which the click handlers then pass to requestPermissions.
     */
    private boolean hasPermissions() {
        pendingPermissions.clear();
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCam = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (!(permissionWrite == PackageManager.PERMISSION_GRANTED)) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(permissionRead == PackageManager.PERMISSION_GRANTED)) {
            pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!(permissionCam == PackageManager.PERMISSION_GRANTED)) {
            pendingPermissions.add(Manifest.permission.CAMERA);
        }

        if (!pendingPermissions.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Requests both storage permissions with request code 0 and returns false only when neither
     * write nor read is granted; if either one is granted it returns true without asking. The
     * grant result arrives in onRequestPermissionsResult under code 0, where no pending action is
     * resumed, so the user has to tap again.
     */
    private boolean ensureStoragePermission() {
        int permissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED && permissionRead != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return false;
        }

        return true;
    }

    /**
     * Tries sample factors 5, 3, 2 and 1 in that order and stops at the first bitmap whose width
     * and height both reach minWidth and minHeight, at the first null, or after the last factor.
     * For a 1600x1200 photo, factor 5 (rounded down to 4 by the decoder) gives 400x300, whose
     * height is short, so factor 3 (acting as 2) gives 800x600 and the loop stops there.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri) {
        Bitmap resultBitmap;
        int divideFactor[] = {5, 3, 2, 1};
        int counter = 0;
        // The counter is checked after it is incremented, so all four factors can be tried; when
        // the loop ends because counter reached 4, the factor-1 bitmap is returned even if it is
        // still smaller than 400x400.
        do {
            resultBitmap = decodeSampled(context, uri, divideFactor[counter]);
            counter++;

        } while (resultBitmap != null && (resultBitmap.getWidth() < minWidth || resultBitmap.getHeight() < minHeight) && counter < divideFactor.length);


        return resultBitmap;
    }

    /**
     * Only FileNotFoundException and IOException are caught here and turn into a null result; any
     * other exception reaches the caller. A file that the decoder can't read gives null too.
     */
    private static Bitmap decodeSampled(Context context, Uri uri, int divideFactor) {

        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory uses the largest power of two not above inSampleSize, so 5 and 3 decode
        // like 4 and 2, and each side shrinks by that factor.
        options.inSampleSize = divideFactor;

        AssetFileDescriptor fileDescriptor = null;
        try {
            // Opening through the content resolver lets the same code read both file and content
            // Uris; a null descriptor here would throw a NullPointerException, which the two catch
            // clauses below do not handle.
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);
            // decodedWidth and decodedHeight are overwritten on every attempt that decodes, so
            // after decodeBitmap they hold the size of the last decode tried.
            if (bitmap != null) {
                decodedHeight = bitmap.getHeight();
                decodedWidth = bitmap.getWidth();
            }
            fileDescriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Handles clicks from the options menu.
     */

    private void handleMenuAction(MenuAction clickType) {

        // Every branch runs inside one catch-all, so a failure in any menu action is logged and
        // the screen stays as it was. Most branches clear AppState.selectedSticker first so a
        // sticker picked earlier is not added again on the next resume.
        try {
            if (clickType == MenuAction.FRAMES) {

                // Suit drawables are loaded on the first call and the panel is shown when loading
                // ends; later calls show the panel at once.
                loadSuitsIfNeeded(clickType);
                AppState.selectedSticker = null;
            } else if (clickType == MenuAction.BACKGROUND) {

                AppState.selectedSticker = null;

                // Hides the suit scroller and the bottom menu before showing the background menu,
                // so only one panel is visible at a time.
                if (suitScroll.getVisibility() == View.VISIBLE) {
                    suitScroll.setVisibility(View.GONE);
                    viewAnimator.hide(suitScroll);
                }

                if (bottomMenu.getVisibility() == View.VISIBLE) {
                    bottomMenu.setVisibility(View.GONE);
                    viewAnimator.hide(bottomMenu);
                }

                backgroundMenu.setVisibility(View.VISIBLE);
                closeMenuButton.setVisibility(View.VISIBLE);
                viewAnimator.show(backgroundMenu);
                viewAnimator.show(closeMenuButton);
            } else if (clickType == MenuAction.MY_PHOTO) {
                AppState.selectedSticker = null;

                // With no storage permission the request dialog is shown and the action ends; the
                // user taps My Photos again after granting.
                if (!ensureStoragePermission()) {
                    return;
                }

                AppState.selectedSticker = null;
                Intent intent = new Intent(activity, MyPhotosActivity.class);
                overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
                startActivity(intent);
            } else if (clickType == MenuAction.MORE_FRAMES) {

            } else if (clickType == MenuAction.NONE) {
                // Resets to the placeholder drawable and records NONE, which restoreBackground and
                // saveCompositeImage both check.
                mainBackground.setBackgroundResource(R.drawable.bg_light_photo);
                AppState.backgroundSource = AppState.BackgroundSource.NONE;

            } else if (clickType == MenuAction.BGIMAGES) {

                AppState.selectedSticker = null;
                Intent intent = new Intent(this, BGImagesActivity.class);
                overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
                startActivity(intent);

            } else if (clickType == MenuAction.CAMERA) {

                AppState.selectedSticker = null;
                // pickFromCamera tells onActivityResult to treat the returned image as a
                // background; useCache set to false makes loadCameraBackground load the stored
                // path as a File.
                AppState.pickFromCamera = true;
                AppState.useCache = false;
                showCameraGalleryDialog();
            } else if (clickType == MenuAction.COLORS) {

                AppState.selectedSticker = null;
                showColorPicker();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to sticker mode, which unlocks the sticker view so stickers can be moved.
     */
    public void onSelectSticker(View view) {
        setEditMode(EditMode.STICKER);
    }

    /**
     * Turns off face editing controls and faceView, highlights the suit button, and then opens the
     * suit panel through the FRAMES menu action, loading the suits first if none are cached.
     */
    public void onSelectSuit(View view) {
        editFaceButton.setVisibility(View.GONE);
        flipFaceButton.setVisibility(View.GONE);
        faceView.setEnabled(false);
        suitButton.setBackgroundResource(R.drawable.bg_select_face);
        faceButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerSelectIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // performClick runs whatever click handler selectSuitLayout has, in the same call.
        selectSuitLayout.performClick();
        stickerView.setLocked(true);

        handleMenuAction(MenuAction.FRAMES);
    }

    /**
     * AppState.suitDrawables is the cache: an empty list means nothing has been loaded, so
     * LoadSuitsTask fills it and passes clickType along to decide whether to open the panel
     * afterwards.
     */
    private void loadSuitsIfNeeded(MenuAction clickType) {
        if (AppState.suitDrawables.size() == 0) {

            new LoadSuitsTask(clickType).execute();
        } else {
            showSuitPanel();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Must run before initControls, because getActionBarHeight reads getSupportActionBar,
        // which is null until a toolbar is set here.
        setSupportActionBar(toolbar);
    }

    /**
     * Expects bindViews to have run, since it attaches listeners to views found there. Any
     * exception is caught once for the whole block, so a failure part way, for example in
     * getActionBarHeight, leaves the later listeners and detectors unset.
     */
    private void initControls() {
        try {
            viewAnimator = new ViewAnimator(this);

            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            // Stored in the static field, not the local of the same name inside
            // getActionBarHeight.
            actionBarHeight = getActionBarHeight();

            doneButton.setOnClickListener(this);
            colorLayout.setOnClickListener(this);
            colorPickerButton.setOnClickListener(this);
            AppState.controlsReady = true;
            // Each detector gets its own handler, and onTouch passes every event to all four, so
            // pinch, rotate, pan and opacity changes can come from the same gesture.
            scaleDetector = new ScaleGestureDetector(getApplicationContext(), new PinchHandler());
            rotationDetector = new RotationGestureDetector(getApplicationContext(), new RotateHandler());
            moveDetector = new MoveGestureDetector(getApplicationContext(), new PanHandler());
            opacityDetector = new OpacityGestureDetector(getApplicationContext(), new OpacityHandler());
            faceView.setOnTouchListener(this);
            // Reuses the matrix saved by a previous instance if there is one, so the face keeps
            // its placement when the screen is recreated.
            faceView.setImageMatrix(AppState.savedFaceMatrix == null ? faceMatrix : AppState.savedFaceMatrix);
            Display display = getWindowManager().getDefaultDisplay();
            // The initial face center is half the screen width and one fifth of the height; on a
            // 1080x1920 display that is (540, 384).
            faceCenterX = display.getWidth() / 2.0f;
            faceCenterY = display.getHeight() / 5.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the toolbar's laid-out height if it is nonzero. Otherwise it resolves the theme's
     * actionBarSize attribute and converts it to pixels with the display metrics; if that
     * attribute can't be resolved, or on releases before Honeycomb, it returns 0.
     */
    private int getActionBarHeight() {
        int actionBarHeight = getSupportActionBar().getHeight();
        if (actionBarHeight != 0)
            return actionBarHeight;
        final TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * Locks stickers so touches reach the face rather than moving stickers, then enters face mode.
     */
    public void onSelectFace(View view) {
        stickerView.setLocked(true);
        setEditMode(EditMode.FACE);
    }

    /**
     * Also writes the static editMode. The SUIT branch does nothing beyond that assignment, so
     * entering suit mode leaves the views as they were.
     */
    private void setEditMode(EditMode mode) {

        try {
            this.editMode = mode;
            if (EditMode.FACE == mode) {
                stickerView.setLocked(true);
                showFaceEditor();
                Prefs.contains(this, "show_s3");
            } else if (EditMode.SUIT == mode) {

            } else if (EditMode.STICKER == mode) {
                // Sticker mode unlocks the sticker view and highlights only the sticker icon,
                // giving the face and suit buttons the plain primary color.
                stickerView.setLocked(false);
                stickerView.setVisibility(View.VISIBLE);
                stickerSelectIcon.setBackgroundResource(R.drawable.bg_select_face);
                suitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                faceButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else if (EditMode.NONE == mode) {
                // NONE hides all face controls and faceView, shows the bottom menu and disables
                // doneButton at half opacity, so nothing can be saved in this mode.
                editFaceButton.setVisibility(View.GONE);
                flipFaceButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.GONE);
                suitButton.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                doneButton.setAlpha(0.5f);
                doneButton.setEnabled(false);
                bottomMenu.setVisibility(View.VISIBLE);
                suitScroll.setVisibility(View.GONE);
                backgroundMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the face controls and loads the face from profile.png under
     * AppState.imageFolder/.tempImage. If that file is missing, the FileNotFoundException is
     * caught after the buttons are shown but before the face image and highlight are set.
     */
    private void showFaceEditor() {
        try {
            faceButton.setVisibility(View.VISIBLE);
            suitButton.setVisibility(View.VISIBLE);
            faceView.setVisibility(View.VISIBLE);
            doneButton.setAlpha(1.0f);
            doneButton.setEnabled(true);


            // The folder name starts with a dot, which keeps it hidden from ordinary directory
            // listings on Android.
            File tempFolder = new File(AppState.imageFolder + "/.tempImage");
            File file = new File(tempFolder, "profile.png");
            FileInputStream faceStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(faceStream);
            faceStream.close();
            faceView.setImageBitmap(bitmap);
            Drawable drawable = faceView.getDrawable();
            // Intrinsic sizes come from the bitmap, so they reflect the stored file's pixels;
            // onTouch relies on them to center the face.
            faceHeight = drawable.getIntrinsicHeight();
            faceWidth = drawable.getIntrinsicWidth();

            // firstLoad is true only until the first successful load. The initial transform uses
            // postScale and postTranslate, which add to the existing matrix, so running it a
            // second time would stack the offsets; with faceScale 1.0, a 200x300 face and center
            // (540, 384), the translate is (440, 234).
            if (firstLoad) {
                firstLoad = false;
                float scaledImageCenterX = (faceWidth * faceScale) / 2;
                float scaledImageCenterY = (faceHeight * faceScale) / 2;
                faceMatrix.postScale(faceScale, faceScale);
                faceMatrix.postTranslate(faceCenterX - scaledImageCenterX, faceCenterY - scaledImageCenterY);
                faceView.setImageMatrix(faceMatrix);
                // Because firstLoad is cleared first, a click handler that comes back into
                // showFaceEditor takes the else branch and enables editing instead of repeating
                // the initial transform.
                faceButton.performClick();
            } else {
                faceView.setEnabled(true);
                editFaceButton.setVisibility(View.VISIBLE);
                flipFaceButton.setVisibility(View.VISIBLE);
            }

            faceButton.setBackgroundResource(R.drawable.bg_select_face);
            suitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stickerSelectIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the face editor screen; it writes back the profile image that showFaceEditor reads on
     * the next resume.
     */
    public void onFaceEdit(View view) {
        startActivity(new Intent(activity, ImageEditorActivity1.class));
    }

    /**
     * Asks where the face photo comes from. Both choices check all three permissions; if any is
     * missing, pendingAction is recorded and the request is made with code 23, and
     * onRequestPermissionsResult dismisses this dialog and continues.
     */
    public void onClickSelectFace(View view) {

        if (ensureStoragePermission()) {
            faceDialog = new Dialog(this);
            faceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            faceDialog.setContentView(R.layout.dlg_camera_gallery);
            faceDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            faceDialog.setCancelable(true);
            faceDialog.setCanceledOnTouchOutside(true);
            faceDialog.show();


            faceDialog.findViewById(R.id.tv_camera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera choice calls startFacePicker, which clears pickFromCamera, so
                    // onActivityResult sends the picked image to CropImageActivity rather than
                    // using it as a background.
                    if (hasPermissions()) {
                        faceDialog.cancel();
                        pendingAction = "camera";
                        startFacePicker();
                    } else {
                        pendingAction = "camera";
                        ActivityCompat.requestPermissions(MainActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
                    }
                }
            });

            faceDialog.findViewById(R.id.tv_gallery).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPermissions()) {
                        faceDialog.cancel();
                        pendingAction = "gallery";
                        openAlbums();
                    } else {
                        pendingAction = "gallery";
                        ActivityCompat.requestPermissions(MainActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
                    }
                }
            });
        }
    }

    /**
     * Same dialog layout as the face picker, retitled for the background. Its camera path sets
     * pickFromCamera so onActivityResult decodes and applies the image as the background; its
     * gallery path opens AlbumsActivity with the "activities" extra set to "MainActivity".
     */
    private void showCameraGalleryDialog() {
        if (ensureStoragePermission()) {
            backgroundDialog = new Dialog(this);
            backgroundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            backgroundDialog.setContentView(R.layout.dlg_camera_gallery);
            backgroundDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backgroundDialog.setCancelable(true);
            backgroundDialog.setCanceledOnTouchOutside(true);
            backgroundDialog.show();

            TextView tvTitle = (TextView) backgroundDialog.findViewById(R.id.tv_title);
            tvTitle.setText("Background photo from?");

            backgroundDialog.findViewById(R.id.tv_camera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPermissions()) {
                        backgroundDialog.cancel();
                        // pendingAction is set even on the direct path, so it always names the
                        // last choice made in the dialog.
                        pendingAction = "camera_bg";
                        AppState.pickFromCamera = true;
                        openImagePicker();
                    } else {
                        pendingAction = "camera_bg";
                        ActivityCompat.requestPermissions(MainActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
                    }
                }
            });

            backgroundDialog.findViewById(R.id.tv_gallery).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasPermissions()) {
                        backgroundDialog.cancel();
                        pendingAction = "gallery_bg";
                        Intent intent = new Intent(activity, AlbumsActivity.class);
                        intent.putExtra("activities", "MainActivity");
                        startActivity(intent);
                    } else {
                        pendingAction = "gallery_bg";
                        ActivityCompat.requestPermissions(MainActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
                    }
                }
            });
        }
    }

    /**
     * Builds a new popup with two linked gradient views on every call. Either gradient applies its
     * color to mainBackground immediately and records it in AppState so restoreBackground can
     * reapply it on the next resume.
     */
    private void showColorPicker() {
        try {
            colorPopup = new PopupWindow(this);
            colorPickerView = getLayoutInflater().inflate(R.layout.popup_color_picker, null, false);
            colorPopup.setContentView(colorPickerView);
            colorPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setFocusable(true);
            colorPopup.setAnimationStyle(R.style.PopupWindowAnimation);
            colorPopup.setBackgroundDrawable(new BitmapDrawable());


            if (colorPopup.isShowing()) {
                colorPopup.dismiss();
            } else {

                // dx centers the popup horizontally over the button. dy adds part of the button
                // height, with a divisor picked by screen density; for a 96-pixel button on XXHDPI
                // that part is (int)(96 / 1.6) = 60.
                int dx = (colorPickerView.getWidth() - colorPickerButton.getWidth()) / 2;
                int dy = colorPickerView.getHeight() + (int) (colorPickerButton.getHeight() / 1.7);

                if (DisplayUtils.getDensityName().equals("XXHDPI")) {
                    dy = colorPickerView.getHeight() + (int) (colorPickerButton.getHeight() / 1.6);
                } else if (DisplayUtils.getDensityName().equals("XHDPI")) {
                    dy = colorPickerView.getHeight() + (int) (colorPickerButton.getHeight() / 1.8);
                } else if (DisplayUtils.getDensityName().equals("HDPI")) {
                    dy = colorPickerView.getHeight() + (int) (colorPickerButton.getHeight() / 1.9);
                } else if (DisplayUtils.getDensityName().equals("MDPI")) {
                    dy = colorPickerView.getHeight() + (int) (colorPickerButton.getHeight() / 1.87);
                }

                // The popup is placed at a vertical offset of minus ten times dy from the button's
                // drop-down position.
                colorPopup.showAsDropDown(colorPickerButton, dx, -(dy * 10));
            }

            topGradient = (GradientView) colorPickerView.findViewById(R.id.top);
            bottomGradient = (GradientView) colorPickerView.findViewById(R.id.bottom);
            // Links the two gradients so the lower one can follow the upper one's hue; both get
            // their own listener below because either can report the final color.
            topGradient.setBrightnessGradientView(bottomGradient);
            topGradient.setOnColorChangedListener(new GradientView.ColorChangeListener() {
                @Override
                public void onColorChanged(GradientView gradientView, int color) {
                    mainBackground.setBackgroundColor(color);
                    AppState.backgroundColor = color;
                    AppState.backgroundSource = AppState.BackgroundSource.COLOR;
                }
            });

            bottomGradient.setOnColorChangedListener(new GradientView.ColorChangeListener() {
                @Override
                public void onColorChanged(GradientView gradientView, int color) {
                    mainBackground.setBackgroundColor(color);
                    AppState.backgroundColor = color;
                    AppState.backgroundSource = AppState.BackgroundSource.COLOR;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ImagePicker starts the pick from the shared activity reference; the result comes back
     * through onActivityResult, where ImagePicker.getImageUriFromResult reads it.
     */
    private void openImagePicker() {
        try {
            ImagePicker.pickImage(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickBGImage(View view) {
        handleMenuAction(MenuAction.BGIMAGES);
    }

    public void onClickBGCamera(View view) {
        handleMenuAction(MenuAction.CAMERA);
    }

    public void onClickNone(View view) {
        handleMenuAction(MenuAction.NONE);
    }

    /**
     * Closes whichever of the suit scroller or background menu is open and brings the bottom menu
     * back, undoing showSuitPanel and the BACKGROUND action.
     */
    public void onCloseMenu(View view) {
        viewAnimator.hide(closeMenuButton);
        closeMenuButton.setVisibility(View.GONE);

        if (suitScroll.getVisibility() == View.VISIBLE) {
            suitScroll.setVisibility(View.GONE);
            viewAnimator.hide(suitScroll);
        }

        if (backgroundMenu.getVisibility() == View.VISIBLE) {
            backgroundMenu.setVisibility(View.GONE);
            viewAnimator.hide(backgroundMenu);
        }

        bottomMenu.setVisibility(View.VISIBLE);
        viewAnimator.show(bottomMenu);
    }

    /**
     * Mirrors the face by turning its parent around the Y axis. The test is exact: -180 goes to 0,
     * and any other value, including 0 or 90, goes to -180.
     */
    public void onClickFaceFlip(View view) {
        try {
            View mainView = (View) faceView.getParent();
            mainView.setRotationY(mainView.getRotationY() == -180 ? 0 : -180);
            mainView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by the number between the prefix and the first dot, so suit_2.png comes before
     * suit_10.png, which plain string order would reverse. A name without the prefix or with a
     * non-numeric part throws from the comparator; in LoadSuitsTask that exception is caught and
     * no suits are added.
     */
    private void sortSuitFiles(String[] files, final String prefix) {
        Arrays.sort(files, new Comparator<String>() {
            public int compare(String f1, String f2) {
                Integer suit1 = Integer.valueOf(f1.split(prefix)[1].split("\\.")[0]);
                Integer suit2 = Integer.valueOf(f2.split(prefix)[1].split("\\.")[0]);
                return suit1.compareTo(suit2);
            }
        });
    }

    public void onChangeBackground(View view) {
        handleMenuAction(MenuAction.BACKGROUND);

    }

    public void onClickFrames(View view) {

        handleMenuAction(MenuAction.FRAMES);
    }

    public void onClickMoreFrames(View view) {
        handleMenuAction(MenuAction.MORE_FRAMES);
    }

    public void onClickMyPhotos(View view) {
        handleMenuAction(MenuAction.MY_PHOTO);
    }

    public void onClickBGColor() {
        handleMenuAction(MenuAction.COLORS);
    }

    /**
     * Looks up every view from activity_home, records the display size in AppState and resets
     * suitReset. initControls and showFaceEditor both use these fields, so this must run before
     * them.
     */
    public void bindViews() {
        suit1View = (ImageView) findViewById(R.id.iv_suit1);
        suit2View = (ImageView) findViewById(R.id.iv_suit2);
        suit3View = (ImageView) findViewById(R.id.iv_suit3);
        suit4View = (ImageView) findViewById(R.id.iv_suit4);
        suit5View = (ImageView) findViewById(R.id.iv_suit5);
        suit6View = (ImageView) findViewById(R.id.iv_suit6);
        suit7View = (ImageView) findViewById(R.id.iv_suit7);
        suit8View = (ImageView) findViewById(R.id.iv_suit8);
        suit9View = (ImageView) findViewById(R.id.iv_suit9);
        suit10View = (ImageView) findViewById(R.id.iv_suit10);
        suit11View = (ImageView) findViewById(R.id.iv_suit11);
        suit12View = (ImageView) findViewById(R.id.iv_suit12);
        suit13View = (ImageView) findViewById(R.id.iv_suit13);
        suit14View = (ImageView) findViewById(R.id.iv_suit14);
        suit15View = (ImageView) findViewById(R.id.iv_suit15);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerButton = (LinearLayout) findViewById(R.id.iv_sticker);
        backgroundMenu = (LinearLayout) findViewById(R.id.ll_background);
        bottomMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        suitScroll = (HorizontalScrollView) findViewById(R.id.ll_suit_items);
        colorLayout = (LinearLayout) findViewById(R.id.ll_color);
        selectSuitLayout = (LinearLayout) findViewById(R.id.ll_select_suit);
        mainBackground = (RelativeLayout) findViewById(R.id.rl_main_background);
        closeMenuButton = (ImageView) findViewById(R.id.iv_close_menu);
        suitImageView = (ImageView) findViewById(R.id.viewpager);
        editFaceButton = (ImageView) findViewById(R.id.iv_edit_face);
        faceButton = (ImageView) findViewById(R.id.iv_face);
        suitButton = (ImageView) findViewById(R.id.iv_suit);
        faceView = (ImageView) findViewById(R.id.iv_view_face);
        doneButton = (ImageView) findViewById(R.id.iv_done);
        colorPickerButton = (ImageView) findViewById(R.id.iv_color_picker);
        adsView = (ImageView) findViewById(R.id.iv_ads);
        appTitle = (TextView) findViewById(R.id.tv_app_title);
        flipFaceButton = (ImageView) findViewById(R.id.iv_flip_face);
        stickerSelectIcon = (ImageView) findViewById(R.id.iv_stickerselect);

        // Kept for LoadSuitsTask, which lists and opens the suit files from the "suits" asset
        // folder on its background thread.
        assets = getAssets();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        AppState.screenHeight = display.getHeight();
        AppState.screenWidth = display.getWidth();
        AppState.suitReset = false;

        // The sticker button opens FontActivity; the sticker picked there is added in onResume
        // when AppState.stickerState is 1.
        stickerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, FontActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        suit1View.setOnClickListener(this);
        suit2View.setOnClickListener(this);
        suit3View.setOnClickListener(this);
        suit4View.setOnClickListener(this);
        suit5View.setOnClickListener(this);
        suit6View.setOnClickListener(this);
        suit7View.setOnClickListener(this);
        suit8View.setOnClickListener(this);
        suit9View.setOnClickListener(this);
        suit10View.setOnClickListener(this);
        suit11View.setOnClickListener(this);
        suit12View.setOnClickListener(this);
        suit13View.setOnClickListener(this);
        suit14View.setOnClickListener(this);
        suit15View.setOnClickListener(this);
    }

    /**
     * The order matters: the toolbar must exist before initControls reads its height, views must
     * be bound before listeners are set, and initControls must set the face center before
     * showFaceEditor places the face.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Later code reads this static to get the current Context, so it is set before any helper
        // runs.
        activity = this;
        // Clearing the shared cache makes loadSuitsIfNeeded reload the suits on every creation
        // instead of reusing drawables from an earlier instance.
        AppState.suitDrawables.clear();
        setupToolbar();
        bindViews();
        initControls();
        showFaceEditor();

        // A null action loads suits in the background without opening the panel.
        loadSuitsIfNeeded(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // ImagePicker.getImageUriFromResult gives back an image Uri or null. With null, the picker flow is marked as
        // no longer in progress and nothing else happens.
        Uri imageUri = ImagePicker.getImageUriFromResult(activity, requestCode, resultCode, imageReturnedIntent);
        if (imageUri != null) {
            // The file check uses the Uri's path directly, so only Uris that map to an existing
            // file on disk are handled; anything else is ignored.
            File imageFile = new File(imageUri.getPath());
            if (imageFile.exists()) {

                // pickFromCamera decides the route: true means a background from the picker, which
                // is decoded, stored and loaded; false means a face photo, which goes to
                // CropImageActivity with the file path in "selected_phone_image".
                if (AppState.pickFromCamera) {
                    Bitmap backgroundBitmap = decodeBitmap(getApplicationContext(), imageUri);
                    // A shot that can't be decoded leaves the background as it was.
                    if (backgroundBitmap == null) return;

                    // The decoded bitmap is written to a temp file and loaded back through
                    // Picasso, so the same stored path can be reloaded later by
                    // loadCameraBackground.
                    String result = AppState.saveToTemp(getApplicationContext(), backgroundBitmap);
                    File file = new File(result);
                    loadCameraImage(file);
                } else {
                    Intent intent = new Intent(activity, CropImageActivity.class);
                    intent.putExtra("selected_phone_image",
                            imageFile.getAbsolutePath());
                    startActivity(intent);
                }
            }
        } else {
            AppState.pickerInProgress = false;
        }
    }

    /**
     * Clears pickFromCamera so the next picker result is treated as a face photo unless a flow
     * sets it again, marks the background as coming from the camera and stores the file path under
     * "camera_file" for restoreBackground.
     */
    private void loadCameraImage(File cameraImageFile) {
        AppState.pickFromCamera = false;
        AppState.backgroundSource = AppState.BackgroundSource.CAMETA;
        Prefs.putString(activity, "camera_file", cameraImageFile.getAbsolutePath());

        // NO_CACHE skips Picasso's memory cache, so a new image written to a path that was loaded
        // before is read again.
        Picasso.with(this).load(cameraImageFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageCallback);
    }

    /**
     * Marks a picker flow as open and in progress; onActivityResult clears the in-progress flag
     * when the picker returns no image.
     */
    private void startFacePicker() {
        AppState.pickerOpened = true;
        AppState.pickerInProgress = true;
        AppState.pickFromCamera = false;

        openImagePicker();
    }

    @Override
    public void onBackPressed() {
        try {
            // Builds a new exit dialog on each back press instead of finishing at once; the width
            // is the screen width less 50 pixels.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.getWindow().setLayout(DisplayUtils.getScreenWidth() - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = (TextView) dialog.findViewById(R.id.tv_title);
            LinearLayout yesbtn = (LinearLayout) dialog.findViewById(R.id.yesbtn);

            LinearLayout nobtn = (LinearLayout) dialog.findViewById(R.id.nobtn);
            LinearLayout rateus = (LinearLayout) dialog.findViewById(R.id.rateus);

            nobtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yesbtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    AppState.selectedSticker = null;
                    // Clears the static sticker list and the pending sticker so a later
                    // MainActivity starts without stickers, then finishes the editor screen too if
                    // its static reference is set.
                    StickerView.stickers.clear();

                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    if (ImageEditorActivity1.activity != null)
                        ImageEditorActivity1.activity.finish();
                    finish();
                }
            });

            rateus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Tries the store app's market scheme first; if no app handles it, the
                        // ActivityNotFoundException falls back to the store web page for the same
                        // package name.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id"
                                        + "=" + activity.getPackageName())));

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id"
                                        + "=" + activity.getPackageName())));

                    }
                }
            });

            if (dialog.isShowing())
                dialog.cancel();
            else
                dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadCameraBackground() {
        RequestCreator creator;
        // useCache chooses between loading the stored path as a string or as a File. Either way,
        // NetworkPolicy.OFFLINE is added when Connectivity reports no network.
        if (AppState.useCache) {

            if (Connectivity.isOnline(this)) {
                creator = Picasso.with(this).load(Prefs.getPath(this, "camera_file"));
            } else {
                creator = Picasso.with(this).load(Prefs.getPath(this, "camera_file")).networkPolicy(NetworkPolicy.OFFLINE);
            }
        } else {
            if (Connectivity.isOnline(this)) {
                creator = Picasso.with(this).load(new File(Prefs.getPath(this, "camera_file")));
            } else {
                creator = Picasso.with(this).load(new File(Prefs.getPath(this, "camera_file"))).networkPolicy(NetworkPolicy.OFFLINE);
            }
        }

        creator.memoryPolicy(MemoryPolicy.NO_CACHE).into(imageCallback);
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // Appending an empty string turns a null title into the text "null" instead of
            // throwing.
            appTitle.setText(AppState.titleText + "");

            // A cancelled currentTask means a pause or stop cut off a save before its
            // full-screen view. Resuming then opens the saved image and skips the sticker and
            // background restore, and openFullScreenImage clears currentTask so this runs once. A
            // save still running (one started while paused for the permission dialog) opens the
            // image itself in onPostExecute.
            if (currentTask != null && currentTask.isCancelled()) {
                openFullScreenImage();
            } else {

                // stickerState 1 means a sticker was chosen on another screen; it is reset to 0
                // before the sticker is added so it is added once, and the view switches to
                // sticker mode with the sticker icon highlighted.
                if (AppState.stickerState == 1) {
                    AppState.stickerState = 0;
                    stickerView.setLocked(false);
                    stickerView.setVisibility(View.VISIBLE);
                    StickerItem st = new StickerItem(AppState.selectedSticker);
                    stickerView.addSticker(st);
                    AppState.stickerState = 0;
                    setEditMode(EditMode.STICKER);
                    stickerSelectIcon.setBackgroundResource(R.drawable.bg_select_face);
                    suitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    faceButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    stickerSelectIcon.setVisibility(View.VISIBLE);
                } else {
                    // suitMode asks for suit mode on this resume; with suitReset also set, the
                    // suit index goes back to 0 first. restoreBackground clears suitMode
                    // afterwards, so the request lasts one resume.
                    if (AppState.suitMode) {
                        if (AppState.suitReset) {
                            AppState.suitIndex = 0;
                        }
                        setEditMode(EditMode.SUIT);
                    } else {
                        setEditMode(EditMode.FACE);
                    }
                }

                // Reapplies the background chosen before the pause, since other screens may have
                // changed AppState.backgroundSource or the stored paths.
                restoreBackground();
            }

            active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the background to reapply from AppState.backgroundSource. Image and camera sources
     * also need their Prefs key, so without a stored path nothing is loaded and the current
     * background stays.
     */
    private void restoreBackground() {
        try {
            // The OFFLINE policy makes Picasso use only its disk cache or the local file for the
            // stored background Uri.
            if (AppState.backgroundSource == AppState.BackgroundSource.BGIMAGE && Prefs.contains(this, "background_image")) {
                Picasso.with(this).load(Prefs.getUri(activity, "background_image")).networkPolicy(NetworkPolicy.OFFLINE).into(imageCallback);
                AppState.backgroundSource = AppState.BackgroundSource.BGIMAGE;
            } else if (AppState.backgroundSource == AppState.BackgroundSource.CAMETA && Prefs.contains(this, "camera_file")) {
                loadCameraBackground();
            } else if (AppState.backgroundSource == AppState.BackgroundSource.COLOR) {

                AppState.backgroundSource = AppState.BackgroundSource.COLOR;
                mainBackground.setBackgroundColor(AppState.backgroundColor);
            } else if (AppState.backgroundSource == AppState.BackgroundSource.NONE) {
                AppState.backgroundSource = AppState.BackgroundSource.NONE;

                // Runs the no-background button's own handler and drops the stored bitmap.
                findViewById(R.id.iv_nobackground).performClick();
                backgroundBitmap = null;
            }

            // Reset on every call that doesn't throw, whichever source was restored.
            AppState.suitMode = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        if (currentTask != null) {
            // cancel(true) may interrupt doInBackground; the cancelled flag then makes onResume
            // open the saved image instead of onPostExecute.
            currentTask.cancel(true);
            // Dismissing a dialog while the activity finishes can fail once its window is being
            // torn down, so the dismiss is skipped in that case.
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    public void onClick(View view) {
        // Each suit branch does the same three steps for its own index; selecting suit 1 again
        // only redraws the same highlight.
        if (view == suit1View) {

            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit1View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundResource(R.drawable.suit_1);

        } else if (view == suit2View) {

            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_2));

        } else if (view == suit3View) {


            // Suits 3, 7, 11 and 14 show an interstitial first when one is loaded, and apply the
            // selection only when the ad is closed; with no ad loaded the selection is applied at
            // once.
            if (MainApplication.getInstance().isInterstitialLoaded()) {

                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // After an ad closes, its listener is removed and the ad and request are
                        // dropped before a new one is loaded, so the next gated tap finds either a
                        // fresh ad or none.
                        MainApplication.getInstance().interstitialAd.setAdListener(null);
                        MainApplication.getInstance().interstitialAd = null;
                        MainApplication.getInstance().interstitialRequest = null;
                        MainApplication.getInstance().loadInterstitial();

                        suit1View.setBackgroundColor(Color.TRANSPARENT);
                        suit2View.setBackgroundColor(Color.TRANSPARENT);
                        suit4View.setBackgroundColor(Color.TRANSPARENT);
                        suit5View.setBackgroundColor(Color.TRANSPARENT);
                        suit6View.setBackgroundColor(Color.TRANSPARENT);
                        suit7View.setBackgroundColor(Color.TRANSPARENT);
                        suit8View.setBackgroundColor(Color.TRANSPARENT);
                        suit9View.setBackgroundColor(Color.TRANSPARENT);
                        suit10View.setBackgroundColor(Color.TRANSPARENT);
                        suit11View.setBackgroundColor(Color.TRANSPARENT);
                        suit12View.setBackgroundColor(Color.TRANSPARENT);
                        suit13View.setBackgroundColor(Color.TRANSPARENT);
                        suit14View.setBackgroundColor(Color.TRANSPARENT);
                        suit15View.setBackgroundColor(Color.TRANSPARENT);
                        suit3View.setBackgroundResource(R.drawable.bg_select_face);
                        suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_3));

                    }


                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        super.onAdFailedToLoad(errorcode);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();


                    }
                });
                // show() returns at once; the suit highlight and image change happen later in
                // onAdClosed.
                MainApplication.getInstance().interstitialAd.show();
            } else {

                suit1View.setBackgroundColor(Color.TRANSPARENT);
                suit2View.setBackgroundColor(Color.TRANSPARENT);
                suit4View.setBackgroundColor(Color.TRANSPARENT);
                suit5View.setBackgroundColor(Color.TRANSPARENT);
                suit6View.setBackgroundColor(Color.TRANSPARENT);
                suit7View.setBackgroundColor(Color.TRANSPARENT);
                suit8View.setBackgroundColor(Color.TRANSPARENT);
                suit9View.setBackgroundColor(Color.TRANSPARENT);
                suit10View.setBackgroundColor(Color.TRANSPARENT);
                suit11View.setBackgroundColor(Color.TRANSPARENT);
                suit12View.setBackgroundColor(Color.TRANSPARENT);
                suit13View.setBackgroundColor(Color.TRANSPARENT);
                suit14View.setBackgroundColor(Color.TRANSPARENT);
                suit15View.setBackgroundColor(Color.TRANSPARENT);
                suit3View.setBackgroundResource(R.drawable.bg_select_face);
                suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_3));

            }

        } else if (view == suit4View) {

            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_4));

        } else if (view == suit5View) {


            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_5));

        } else if (view == suit6View) {

            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_6));

        } else if (view == suit7View) {

            if (MainApplication.getInstance().isInterstitialLoaded()) {

                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        MainApplication.getInstance().interstitialAd.setAdListener(null);
                        MainApplication.getInstance().interstitialAd = null;
                        MainApplication.getInstance().interstitialRequest = null;
                        MainApplication.getInstance().loadInterstitial();
                        suit1View.setBackgroundColor(Color.TRANSPARENT);
                        suit3View.setBackgroundColor(Color.TRANSPARENT);
                        suit2View.setBackgroundColor(Color.TRANSPARENT);
                        suit4View.setBackgroundColor(Color.TRANSPARENT);
                        suit6View.setBackgroundColor(Color.TRANSPARENT);
                        suit5View.setBackgroundColor(Color.TRANSPARENT);
                        suit8View.setBackgroundColor(Color.TRANSPARENT);
                        suit9View.setBackgroundColor(Color.TRANSPARENT);
                        suit10View.setBackgroundColor(Color.TRANSPARENT);
                        suit11View.setBackgroundColor(Color.TRANSPARENT);
                        suit12View.setBackgroundColor(Color.TRANSPARENT);
                        suit13View.setBackgroundColor(Color.TRANSPARENT);
                        suit14View.setBackgroundColor(Color.TRANSPARENT);
                        suit15View.setBackgroundColor(Color.TRANSPARENT);
                        suit7View.setBackgroundResource(R.drawable.bg_select_face);
                        suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_7));

                    }


                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        super.onAdFailedToLoad(errorcode);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();


                    }
                });
                MainApplication.getInstance().interstitialAd.show();
            } else {
                suit1View.setBackgroundColor(Color.TRANSPARENT);
                suit3View.setBackgroundColor(Color.TRANSPARENT);
                suit2View.setBackgroundColor(Color.TRANSPARENT);
                suit4View.setBackgroundColor(Color.TRANSPARENT);
                suit6View.setBackgroundColor(Color.TRANSPARENT);
                suit5View.setBackgroundColor(Color.TRANSPARENT);
                suit8View.setBackgroundColor(Color.TRANSPARENT);
                suit9View.setBackgroundColor(Color.TRANSPARENT);
                suit10View.setBackgroundColor(Color.TRANSPARENT);
                suit11View.setBackgroundColor(Color.TRANSPARENT);
                suit12View.setBackgroundColor(Color.TRANSPARENT);
                suit13View.setBackgroundColor(Color.TRANSPARENT);
                suit14View.setBackgroundColor(Color.TRANSPARENT);
                suit15View.setBackgroundColor(Color.TRANSPARENT);
                suit7View.setBackgroundResource(R.drawable.bg_select_face);
                suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_7));

            }


        } else if (view == suit8View) {


            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_8));

        } else if (view == suit9View) {


            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_9));

        } else if (view == suit10View) {

            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_10));

        } else if (view == suit11View) {

            if (MainApplication.getInstance().isInterstitialLoaded()) {

                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        MainApplication.getInstance().interstitialAd.setAdListener(null);
                        MainApplication.getInstance().interstitialAd = null;
                        MainApplication.getInstance().interstitialRequest = null;
                        MainApplication.getInstance().loadInterstitial();

                        suit1View.setBackgroundColor(Color.TRANSPARENT);
                        suit3View.setBackgroundColor(Color.TRANSPARENT);
                        suit2View.setBackgroundColor(Color.TRANSPARENT);
                        suit4View.setBackgroundColor(Color.TRANSPARENT);
                        suit6View.setBackgroundColor(Color.TRANSPARENT);
                        suit7View.setBackgroundColor(Color.TRANSPARENT);
                        suit8View.setBackgroundColor(Color.TRANSPARENT);
                        suit9View.setBackgroundColor(Color.TRANSPARENT);
                        suit10View.setBackgroundColor(Color.TRANSPARENT);
                        suit5View.setBackgroundColor(Color.TRANSPARENT);
                        suit12View.setBackgroundColor(Color.TRANSPARENT);
                        suit13View.setBackgroundColor(Color.TRANSPARENT);
                        suit14View.setBackgroundColor(Color.TRANSPARENT);
                        suit15View.setBackgroundColor(Color.TRANSPARENT);
                        suit11View.setBackgroundResource(R.drawable.bg_select_face);
                        suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_11));

                    }


                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        super.onAdFailedToLoad(errorcode);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();


                    }
                });
                MainApplication.getInstance().interstitialAd.show();
            } else {
                suit1View.setBackgroundColor(Color.TRANSPARENT);
                suit3View.setBackgroundColor(Color.TRANSPARENT);
                suit2View.setBackgroundColor(Color.TRANSPARENT);
                suit4View.setBackgroundColor(Color.TRANSPARENT);
                suit6View.setBackgroundColor(Color.TRANSPARENT);
                suit7View.setBackgroundColor(Color.TRANSPARENT);
                suit8View.setBackgroundColor(Color.TRANSPARENT);
                suit9View.setBackgroundColor(Color.TRANSPARENT);
                suit10View.setBackgroundColor(Color.TRANSPARENT);
                suit5View.setBackgroundColor(Color.TRANSPARENT);
                suit12View.setBackgroundColor(Color.TRANSPARENT);
                suit13View.setBackgroundColor(Color.TRANSPARENT);
                suit14View.setBackgroundColor(Color.TRANSPARENT);
                suit15View.setBackgroundColor(Color.TRANSPARENT);
                suit11View.setBackgroundResource(R.drawable.bg_select_face);
                suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_11));

            }


        } else if (view == suit12View) {


            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_12));

        } else if (view == suit13View) {

            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_13));

        } else if (view == suit14View) {

            if (MainApplication.getInstance().isInterstitialLoaded()) {

                MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        MainApplication.getInstance().interstitialAd.setAdListener(null);
                        MainApplication.getInstance().interstitialAd = null;
                        MainApplication.getInstance().interstitialRequest = null;
                        MainApplication.getInstance().loadInterstitial();

                        suit1View.setBackgroundColor(Color.TRANSPARENT);
                        suit3View.setBackgroundColor(Color.TRANSPARENT);
                        suit2View.setBackgroundColor(Color.TRANSPARENT);
                        suit4View.setBackgroundColor(Color.TRANSPARENT);
                        suit6View.setBackgroundColor(Color.TRANSPARENT);
                        suit7View.setBackgroundColor(Color.TRANSPARENT);
                        suit8View.setBackgroundColor(Color.TRANSPARENT);
                        suit9View.setBackgroundColor(Color.TRANSPARENT);
                        suit10View.setBackgroundColor(Color.TRANSPARENT);
                        suit11View.setBackgroundColor(Color.TRANSPARENT);
                        suit12View.setBackgroundColor(Color.TRANSPARENT);
                        suit13View.setBackgroundColor(Color.TRANSPARENT);
                        suit5View.setBackgroundColor(Color.TRANSPARENT);
                        suit15View.setBackgroundColor(Color.TRANSPARENT);
                        suit14View.setBackgroundResource(R.drawable.bg_select_face);
                        suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_14));

                    }


                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        super.onAdFailedToLoad(errorcode);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();


                    }
                });
                MainApplication.getInstance().interstitialAd.show();
            } else {
                suit1View.setBackgroundColor(Color.TRANSPARENT);
                suit3View.setBackgroundColor(Color.TRANSPARENT);
                suit2View.setBackgroundColor(Color.TRANSPARENT);
                suit4View.setBackgroundColor(Color.TRANSPARENT);
                suit6View.setBackgroundColor(Color.TRANSPARENT);
                suit7View.setBackgroundColor(Color.TRANSPARENT);
                suit8View.setBackgroundColor(Color.TRANSPARENT);
                suit9View.setBackgroundColor(Color.TRANSPARENT);
                suit10View.setBackgroundColor(Color.TRANSPARENT);
                suit11View.setBackgroundColor(Color.TRANSPARENT);
                suit12View.setBackgroundColor(Color.TRANSPARENT);
                suit13View.setBackgroundColor(Color.TRANSPARENT);
                suit5View.setBackgroundColor(Color.TRANSPARENT);
                suit15View.setBackgroundColor(Color.TRANSPARENT);
                suit14View.setBackgroundResource(R.drawable.bg_select_face);
                suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_14));

            }


        } else if (view == suit15View) {


            suit1View.setBackgroundColor(Color.TRANSPARENT);
            suit3View.setBackgroundColor(Color.TRANSPARENT);
            suit2View.setBackgroundColor(Color.TRANSPARENT);
            suit4View.setBackgroundColor(Color.TRANSPARENT);
            suit6View.setBackgroundColor(Color.TRANSPARENT);
            suit7View.setBackgroundColor(Color.TRANSPARENT);
            suit8View.setBackgroundColor(Color.TRANSPARENT);
            suit9View.setBackgroundColor(Color.TRANSPARENT);
            suit10View.setBackgroundColor(Color.TRANSPARENT);
            suit11View.setBackgroundColor(Color.TRANSPARENT);
            suit12View.setBackgroundColor(Color.TRANSPARENT);
            suit13View.setBackgroundColor(Color.TRANSPARENT);
            suit14View.setBackgroundColor(Color.TRANSPARENT);
            suit5View.setBackgroundColor(Color.TRANSPARENT);
            suit15View.setBackgroundResource(R.drawable.bg_select_face);
            suitImageView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.suit_15));
        } else if (doneButton == view) {
            if (hasPermissions()) {
                pendingAction = "save";
                saveCompositeImage();
            } else {
                pendingAction = "save";
                ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), permissionRequestCode);
            }
        } else if (colorPickerButton == view || colorLayout == view) {
            handleMenuAction(MenuAction.COLORS);
        }
    }

    /**
     * Runs only while faceButton is visible, and it hides faceButton itself, so a second tap does
     * nothing until face mode shows the button again.
     */
    private void saveCompositeImage() {
        if (faceButton.getVisibility() == View.VISIBLE) {
            stickerView.deselectAll();
            faceButton.setVisibility(View.GONE);
            suitButton.setVisibility(View.GONE);
            stickerSelectIcon.setVisibility(View.GONE);
            editFaceButton.setVisibility(View.GONE);
            flipFaceButton.setVisibility(View.GONE);
            closeMenuButton.setVisibility(View.GONE);
            suitScroll.setVisibility(View.GONE);
            backgroundMenu.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            // With no background chosen, the placeholder is swapped for white during the capture
            // so the saved image has a white background, then put back just after.
            if (AppState.backgroundSource == AppState.BackgroundSource.NONE)
                mainBackground.setBackgroundColor(Color.WHITE);

            // The drawing cache holds the rendered mainBackground, including its children, as a
            // bitmap owned by the view; AppState.compositeBitmap refers to that bitmap and is not
            // a separate copy.
            mainBackground.setDrawingCacheEnabled(true);
            mainBackground.buildDrawingCache();
            AppState.compositeBitmap = mainBackground.getDrawingCache();

            stickerView.deselectAll();
            if (AppState.backgroundSource == AppState.BackgroundSource.NONE)
                mainBackground.setBackgroundResource(R.drawable.bg_light_photo);
            AppState.selectedSticker = null;
            SaveImageTask imageTask = new SaveImageTask();
            imageTask.execute();
            // execute runs onPreExecute on this thread before returning, so the progress dialog is
            // up and compositeBitmap has been read before currentTask is assigned.
            currentTask = imageTask;
        }
    }

    private void openFullScreenImage() {
        // Cleared first so a later onResume does not open the viewer again for the same save.
        currentTask = null;
        AppState.lastFragment = "MyPhotosFragment";
        Intent intent = new Intent(this, FullScreenImageActivity.class);
        intent.putExtra("avairy", "");
        startActivity(intent);
    }

    /**
     * Opens the album picker for a face photo; the picker flags tell other screens a pick is under
     * way, and the pending sticker is dropped.
     */
    private void openAlbums() {
        AppState.pickerOpened = true;
        AppState.pickerInProgress = true;
        AppState.selectedSticker = null;
        Intent intent = new Intent(activity, AlbumsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same cancel-and-dismiss as onStop. Pausing during a save is enough to stop the toast and
        // the navigation in onPostExecute; onResume takes over the navigation because currentTask
        // stays set and is now cancelled.
        if (currentTask != null) {
            currentTask.cancel(true);
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

        }
    }

    /**
     * Code 23 requests resume the action named by pendingAction when the first listed permission
     * is granted. For dialog-based actions, the dialog is dismissed first unless the activity is
     * finishing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (pendingAction) {

                    // The save runs again from the start, so it still needs faceButton to be
                    // visible.
                    case "save":
                        saveCompositeImage();
                        break;
                    // Resumes the face camera choice the same way as a direct tap: startFacePicker
                    // clears pickFromCamera.
                    case "camera":
                        if (!activity.isFinishing()) {
                            if (faceDialog != null) {
                                if (faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                            }
                        }

                        startFacePicker();
                        break;
                    case "gallery":
                        if (!activity.isFinishing()) {
                            if (faceDialog != null) {
                                if (faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                            }
                        }
                        openAlbums();
                        break;
                    // The background camera choice sets pickFromCamera again so the result is
                    // applied as the background.
                    case "camera_bg":
                        if (!activity.isFinishing()) {
                            if (backgroundDialog != null) {
                                if (backgroundDialog.isShowing()) {
                                    backgroundDialog.dismiss();
                                }
                            }

                        }
                        AppState.pickFromCamera = true;
                        openImagePicker();
                        break;
                    case "gallery_bg":
                        if (!activity.isFinishing()) {
                            if (backgroundDialog != null) {
                                if (backgroundDialog.isShowing()) {
                                    backgroundDialog.dismiss();
                                }
                            }

                        }
                        Intent intent = new Intent(activity, AlbumsActivity.class);
                        intent.putExtra("activities", "MainActivity");
                        startActivity(intent);
                    default:
                        break;
                }
            } else {

                // On denial a long toast is shown and pendingAction is left as it was; the next
                // successful request overwrites it.
                Toast.makeText(this, "OOps \u060c \u0644\u0642\u062f \u0631\u0641\u0636\u062a \u0644\u0644\u062a\u0648 \u0627\u0644\u0623\u0630\u0648\u0646\u0627\u062a! \u0648\u0635\u0648\u0644 \u0644\u0635\u0648\u0631\u0643", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 0) {
            // Code 0 comes from ensureStoragePermission; granting there resumes nothing, and the
            // user repeats the action.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //All the permissions are granted
            }
        }
    }

    /**
     * FACE, STICKER and NONE each change the screen in setEditMode; SUIT only records the mode.
     */
    public enum EditMode {
        FACE, SUIT, STICKER, NONE
    }

    /**
     * Actions understood by handleMenuAction; each on-click handler maps to one of these.
     */
    private enum MenuAction {
        FRAMES, BACKGROUND, MY_PHOTO, MORE_FRAMES, NONE, BGIMAGES, CAMERA, COLORS
    }

    /**
     * Writes AppState.compositeBitmap as a timestamped PNG under AppState.imageFolder, then,
     * unless cancelled or the progress dialog was dismissed, shows a toast and opens the
     * full-screen view, with an interstitial ad first when one is loaded.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is an outer field so onPause and onStop can dismiss it and
            // onPostExecute can check whether it is still showing.
            progressDialog = AppState.createProgressDialog(MainActivity.this, "Saving...");
            progressDialog.show();
            // Reads the captured bitmap on the main thread before doInBackground starts.
            bitmap = AppState.compositeBitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // mkdirs creates any missing parent folders too; its result is not checked, so a
            // folder that can't be created shows up later as a failed write.
            File folder = new File(AppState.imageFolder);
            if (!folder.exists()) folder.mkdirs();

            // File names follow yyyyMMdd_HHmmss, so two saves in the same second get the same name
            // and the second writes over the first.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = dateFormat.format(new Date());

            try {
                File file;
                // A null capture returns without writing and leaves savedPath at its earlier
                // value.
                if (bitmap != null) {
                    file = new File(folder, timestamp + ".png");
                    if (!file.exists()) file.createNewFile();
                    savedPath = file.getAbsolutePath();
                } else {
                    return null;
                }

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                    // Asks the media scanner to index the new file so gallery apps can see it;
                    // both callbacks are empty, so nothing waits for the scan.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }

                        @Override
                        public void onMediaScannerConnected() {
                        }
                    });
                } catch (Exception ex) {

                    ex.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                        }
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A dialog already dismissed by onPause or onStop means the activity left during the
            // save; the toast and navigation are then skipped and onResume opens the viewer
            // instead.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                // Reads the outer currentTask, which saveCompositeImage set to this task.
                if (!currentTask.isCancelled()) {
                    Toast.makeText(MainActivity.this, getString(R.string.save_image), Toast.LENGTH_LONG).show();
                    AppState.suitReset = false;

                    // With no ad loaded the viewer opens at once; otherwise it opens from
                    // onAdClosed after the ad is reset and reloaded.
                    if (!MainApplication.getInstance().isInterstitialLoaded()) {
                        openFullScreenImage();
                    } else {
                        MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();

                                MainApplication.getInstance().interstitialAd.setAdListener(null);
                                MainApplication.getInstance().interstitialAd = null;
                                MainApplication.getInstance().interstitialRequest = null;
                                MainApplication.getInstance().loadInterstitial();
                                openFullScreenImage();
                            }


                            @Override
                            public void onAdFailedToLoad(int errorcode) {
                                super.onAdFailedToLoad(errorcode);

                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();


                            }
                        });
                        MainApplication.getInstance().interstitialAd.show();
                    }
                }
            }
        }

    }

    /**
     * Loads every image in the suits asset folder into AppState.suitDrawables in numeric order,
     * with a progress indicator shown on the main thread before and removed after.
     */
    private class LoadSuitsTask extends AsyncTask<Void, Void, Void> {
        private MenuAction menuAction;

        public LoadSuitsTask(MenuAction menuAction) {
            this.menuAction = menuAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(MainActivity.activity, getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // list returns the bare file names, so "suits/" is added back when each file is
                // opened.
                String files[] = assets.list("suits");

                // Sorting first makes list index N-1 hold suit_N, matching the numeric order of
                // the file names.
                sortSuitFiles(files, "suit_");
                for (int i = 0; i < files.length; i++) {
                    InputStream suitStream = assets.open("suits/" + files[i]);
                    Drawable drawable = Drawable.createFromStream(suitStream, null);
                    suitStream.close();
                    // The list is appended to, not replaced, so callers clear it beforehand;
                    // onCreate does that before starting this task.
                    AppState.suitDrawables.add(drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            initSuitSelector();

            // A null menuAction (the call from onCreate) loads the suits without opening the
            // suit panel.
            if (menuAction == MenuAction.FRAMES)
                showSuitPanel();
            loadAd();
        }
    }

    /**
     * Registers the suit listener and creates imageLoader; runs after every suit load.
     */
    private void initSuitSelector() {
        try {
            suitSelector.setSuitSelectListener(new SuitSelector.SuitSelectListener() {
                public void onSuitSelected(int index) {
                    // Only indices 0 to 4 are stored, so picking index 7 leaves AppState.suitIndex
                    // at its previous value.
                    if (index <= 4)
                        AppState.suitIndex = index;
                }
            });

            imageLoader = new ImageLoader(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Feeds every event on faceView to all four detectors, then rebuilds faceMatrix from the
     * current fields: scale, rotate about the scaled center, then translate that center to
     * (faceCenterX, faceCenterY). With a 200x300 face at scale 1.5 the scaled center is (150,
     * 225); with the center at (540, 384) the translate is (390, 159).
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.e("TAG","onTouch:==>");
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        opacityDetector.onTouchEvent(event);

        float scaledImageCenterX = (faceWidth * faceScale) / 2;
        float scaledImageCenterY = (faceHeight * faceScale) / 2;

        // Rebuilding from reset each time keeps the transform a function of the four fields, so
        // small errors don't pile up across events.
        faceMatrix.reset();
        faceMatrix.postScale(faceScale, faceScale);
        faceMatrix.postRotate(faceRotation, scaledImageCenterX, scaledImageCenterY);
        faceMatrix.postTranslate(faceCenterX - scaledImageCenterX, faceCenterY - scaledImageCenterY);
        // Shares the matrix object with AppState so initControls can restore the placement after
        // the activity is recreated.
        AppState.savedFaceMatrix = faceMatrix;
        faceView.setImageMatrix(faceMatrix);
        // Returning true consumes the event, so faceView's own click handling does not run.
        faceView.setImageAlpha(faceAlpha);

        return true;
    }

    private class PinchHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            faceScale *= detector.getScaleFactor();
            // Scale is multiplied, not added, and then clamped to 0.1 to 10; at 9.0 a factor of
            // 1.2 gives 10.8, stored as 10.
            faceScale = Math.max(0.1f, Math.min(faceScale, 10.0f));
            return true;
        }
    }

    private class RotateHandler extends RotationGestureDetector.RotationListener {
        @Override
        public boolean onRotate(RotationGestureDetector detector) {
            // The detector's delta is subtracted, so faceRotation turns opposite to the sign the
            // detector reports.
            faceRotation -= detector.getDelta();
            return true;
        }
    }

    private class PanHandler extends MoveGestureDetector.MoveListener {
        @Override
        public boolean onPan(MoveGestureDetector detector) {
            PointF delta = detector.getDelta();
            // Pan deltas move the face center directly in screen pixels, with no scaling by
            // faceScale.
            faceCenterX += delta.x;
            faceCenterY += delta.y;
            return true;
        }
    }

    private class OpacityHandler extends OpacityGestureDetector.OpacityListener {

        @Override
        public boolean onOpacityChange(OpacityGestureDetector detector) {
            // Deltas add to the current alpha and the sum is clamped to 0 to 255; 250 plus 10
            // gives 255, and 5 minus 20 gives 0.
            faceAlpha += detector.getDelta();

            if (faceAlpha > 255) {
                faceAlpha = 255;
            } else if (faceAlpha < 0) {
                faceAlpha = 0;
            }
            return true;
        }
    }

}

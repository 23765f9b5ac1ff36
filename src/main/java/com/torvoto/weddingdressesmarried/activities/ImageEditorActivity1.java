/*
 * Loads a PNG photo once the main layout has been measured, scales it to fit the screen width and
 * the layout height, and hosts it in a PhotoEraserView whose mode is switched by four bottom tabs.
 * onCreate calls initViews, whose one-shot layout listener decodes the file and calls setupEditor;
 * that posts a runnable which scales the bitmap, adds the view and, on first setup, calls
 * setupTabs to build tabs, seek-bar listeners and restored settings. State is shared through
 * static fields and AppState flags: onResume rebuilds the editor when AppState.needsReload is set,
 * and onStop saves seek-bar progress to Prefs for setupTabs to restore. completeEdit hands the
 * result bitmap to AppState and returns to MainActivity, possibly after an interstitial ad closes.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.torvoto.weddingdressesmarried.MainApplication;
import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.callbacks.Callback;
import com.torvoto.weddingdressesmarried.device.DisplayUtils;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;
import com.torvoto.weddingdressesmarried.widget.PhotoEraserView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Editor screen for cutting out a photo with the magic, eraser, repair and zoom tools.
 */

public class ImageEditorActivity1 extends AppCompatActivity implements Callback {

    private static final String TAG = "ImageEditorActivity1";
    /**
     * Set in onCreate and cleared in onDestroy only while this object is still the one named by
     * activity.
     */
    public static ImageEditorActivity1 instance;

    /**
     * Holds the decoded photo, then the scaled copy made in setupEditor that the PhotoEraserView
     * receives; reloading in onResume overwrites it.
     */
    public static Bitmap editedBitmap;
    /**
     * The live editor; onCreate finishes any earlier one before taking its place, and initViews
     * uses it as the progress dialog's context.
     */
    public static Activity activity;
    PhotoEraserView photoEraserView;

    /**
     * darkBackground starts true and is flipped by each changeBackground call.
     */
    boolean paused, darkBackground = true;
    double density;

    int screenWidth, screenHeight;

    /**
     * Filled in setupEditor as 110 and 60 density-independent units in pixels.
     */
    int magicSizePx, eraserSizePx;
    private TabLayout tabLayout;
    TabLayout.Tab magicTab;
    boolean firstLoad = true;
    private TextView offsetText, undoText, redoText, bottomSeekbarText,
            magicSizeText, eraserSizeText, backgroundImageText, backgroundIconText, titleText;
    private SeekBar eraserSizeSeekBar, magicSeekBar, offsetSeekBar;
    private RelativeLayout mainLayout, magicSeekbarLayout;
    private LinearLayout bottomBar, offsetLayout;
    private Toolbar toolbar;
    ProgressDialog progressDialog;

    /**
     * viewHeight is mainLayout's measured height, captured before each setupEditor run and used
     * there as the editor's height.
     */
    int scaledWidth = 0, viewHeight = 0;

    /**
     * Set in onPause so that the next setupEditor run skips setupTabs once instead of adding the
     * four tabs and listeners again.
     */
    private boolean skipTabSetup = false;


    /**
     * Binds every view, then defers loading the photo to the first layout pass, because
     * setupEditor needs mainLayout's measured height.
     */
    private void initViews() {
        backgroundImageText = (TextView) findViewById(R.id.tv_bg_img);
        tabLayout = (TabLayout) findViewById(R.id.simpleTabLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomSeekbarText = (TextView) findViewById(R.id.tv_btm_Seekbar);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        offsetSeekBar = (SeekBar) findViewById(R.id.sb_offset);
        magicSeekbarLayout = (RelativeLayout) findViewById(R.id.rl_magic_seekbar);
        magicSeekBar = (SeekBar) findViewById(R.id.magic_seekbar);
        offsetText = (TextView) findViewById(R.id.tv_offset);
        backgroundIconText = (TextView) findViewById(R.id.tv_bg_img1);
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraser_size);
        eraserSizeText = (TextView) findViewById(R.id.tv_eraser_size);
        redoText = (TextView) findViewById(R.id.tv_redo1);
        undoText = (TextView) findViewById(R.id.tv_undo1);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        magicSizeText = (TextView) findViewById(R.id.tv_magic_size);
        offsetLayout = (LinearLayout) findViewById(R.id.ll_offset);
        titleText = (TextView) findViewById(R.id.tv_title);


        ViewTreeObserver observer = mainLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            progressDialog = AppState.createProgressDialog(activity, getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The whole body is guarded, because removeOnGlobalLayoutListener exists only
                    // from this API level; below it nothing is loaded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener first makes the load run once; adding the
                        // PhotoEraserView later triggers further layout passes.
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        viewHeight = mainLayout.getMeasuredHeight();
                        try {
                            File filepath;

                            // The cropfile extra names a directory holding profile.png; without it
                            // the file comes from the app-private imageDir directory, which getDir
                            // creates if needed.
                            if (getIntent().hasExtra("cropfile")) {
                                filepath = new File(getIntent().getStringExtra("cropfile"), "profile.png");
                            } else {
                                ContextWrapper cw = new ContextWrapper(getApplicationContext());

                                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                                // Create imageDir
                                filepath = new File(directory, "profile.png");
                            }

                            FileInputStream imageStream = new FileInputStream(filepath);
                            editedBitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                        } catch (IOException e) {
                            // Without the photo there is nothing to edit, so the screen closes.
                            e.printStackTrace();
                            finish();
                            return;
                        }
                        // Reached only when opening and reading the file raised no IOException.
                        setupEditor();
                    }
                }
            });
        }
    }

    /**
     * Setup the PhotoEraserView along with the magic bitmap and any custom
     * sizing for the bitmaps.
     */

    private void setupEditor() {
        // With density 2.0, magicSizePx is 220 and eraserSizePx is 120.
        final float scale = getResources().getDisplayMetrics().density;
        density = scale;
        magicSizePx = (int) (110.0 * scale);
        eraserSizePx = (int) (60.0 * scale);
        // Posting runs the scaling on the UI thread after the current layout work has finished.
        mainLayout.post(new Runnable() {

            @Override
            @SuppressLint("LongLogTag")
            public void run() {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                screenHeight = viewHeight;
                int fitWidthHeight;

                // Height the photo would have at full screen width, with aspect kept. For a
                // 2000x3000 bitmap on a 1080-wide screen: 1080 * 3000 / 2000 = 1620; multiplying
                // first avoids losing precision to integer division.
                fitWidthHeight = (DisplayUtils.getScreenWidth() * editedBitmap.getHeight()) / editedBitmap.getWidth();

                // With a layout height of 1500, 1620 exceeds it, so the height is capped at 1500.
                // With a layout height of 1800, 1620 is used and the photo spans the full width.
                if (fitWidthHeight <= screenHeight) {
                    AppState.scaledHeight = fitWidthHeight;
                } else {
                    AppState.scaledHeight = screenHeight;
                }

                // Width follows from the chosen height with the aspect kept: ceil(1500 * 2000 /
                // 3000) = 1000, so the bitmap becomes 1000x1500; in the 1620 case it is
                // ceil(1080.0) = 1080.
                scaledWidth = (int) Math.ceil((float) AppState.scaledHeight * editedBitmap.getWidth() / editedBitmap.getHeight());
                editedBitmap = Bitmap.createScaledBitmap(editedBitmap, scaledWidth, AppState.scaledHeight, true);

                // The view receives both the bitmap size and its own full size, screen width by
                // layout height, so it can centre a smaller bitmap inside.
                photoEraserView = new PhotoEraserView(ImageEditorActivity1.this, editedBitmap, scaledWidth, AppState.scaledHeight, screenWidth, screenHeight);


                // The view fills the measured area and is centred in mainLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                photoEraserView.setLayoutParams(params);
                mainLayout.addView(photoEraserView);

                // Initialize with working in magic mode selected
                photoEraserView.setMode(PhotoEraserView.MODE_MAGIC);
                bottomSeekbarText.setText(getResources().getString(R.string.Magic_Size));
                bottomBar.setVisibility(View.GONE);
                magicSeekbarLayout.setVisibility(View.VISIBLE);
                // Starting circle space; setupTabs replaces it with the offset bar's progress.
                photoEraserView.setCircleSpace(20);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // On a reload only the magic tab is selected again; otherwise the tabs
                // are set up, unless the activity was paused before.

                if (!AppState.needsReload) {
                    if (!skipTabSetup) {
                        setupTabs();
                    } else {
                        skipTabSetup = false;
                    }
                } else {
                    if (tabLayout != null && magicTab != null) {
                        magicTab.select();
                    }
                }

                // Both flags are cleared after every setup, so onResume reloads again only if
                // something sets needsReload anew.
                AppState.needsReload = false;
                AppState.needsRefresh = false;

            }
        });
    }

    /**
     * Tab order fixes the positions 0 to 3 that the selection listener relies on. Everything runs
     * inside one try, so any exception stops the rest of the setup and is only printed.
     */
    private void setupTabs() {
        // Setup the main bottom tabs

        try {
            // Add magic fill tab
            magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.magic));
            magicTab.setIcon(R.mipmap.ic_magic);
            tabLayout.addTab(magicTab);
            // The magic tab is selected before the listener is attached, so no listener call
            // happens here; setupEditor has already set magic mode.
            magicTab.select();

            // Add eraser tab
            TabLayout.Tab eraserTab = tabLayout.newTab();
            eraserTab.setText(getResources().getString(R.string.Eraser));
            eraserTab.setIcon(R.mipmap.ic_tab_eraser);
            tabLayout.addTab(eraserTab);

            //Add repair tab
            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getResources().getString(R.string.Repair));
            repairTab.setIcon(R.mipmap.ic_tab_manual);
            tabLayout.addTab(repairTab);

            //Add zoom tab
            TabLayout.Tab zoomTab = tabLayout.newTab();
            zoomTab.setText(getResources().getString(R.string.Zoom));
            zoomTab.setIcon(R.mipmap.ic_tab_zoom);
            tabLayout.addTab(zoomTab);


            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    //magic fill tab
                    if (tab.getPosition() == 0) {
                        photoEraserView.setMode(PhotoEraserView.MODE_MAGIC);
                        // Setting the magic bar to 0 fires its change listener when the value was
                        // non-zero, which reapplies magic at threshold 0.
                        resetMagicThreshold();
                        bottomSeekbarText.setText(getResources().getString(R.string.Magic_Size));
                        bottomBar.setVisibility(View.GONE);
                        magicSeekbarLayout.setVisibility(View.VISIBLE);
                        offsetLayout.setVisibility(View.INVISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText("قص تلقائي");
                    }
                    //eraser tab
                    else if (tab.getPosition() == 1) {
                        bottomSeekbarText.setText(getResources().getString(R.string.Eraser_Size));
                        bottomBar.setVisibility(View.VISIBLE);
                        magicSeekbarLayout.setVisibility(View.GONE);
                        // Mode 0 is what onStop and restoreSeekBarProgress treat as the eraser
                        // mode when saving and restoring sizes.
                        photoEraserView.setMode(0);
                        offsetLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    }
                    //repair tab
                    else if (tab.getPosition() == 2) {
                        bottomSeekbarText.setText(getResources().getString(R.string.Eraser_Size));
                        bottomBar.setVisibility(View.VISIBLE);
                        magicSeekbarLayout.setVisibility(View.GONE);
                        photoEraserView.setMode(PhotoEraserView.MODE_REPAIR);
                        offsetLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    }
                    //zoom tab
                    else if (tab.getPosition() == 3) {
                        bottomSeekbarText.setText(getResources().getString(R.string.Eraser_Size));
                        bottomBar.setVisibility(View.VISIBLE);
                        magicSeekbarLayout.setVisibility(View.GONE);
                        photoEraserView.setMode(PhotoEraserView.MODE_ZOOM);
                        offsetLayout.setVisibility(View.INVISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText("Zoom");

                    }
                }

                // Reselecting the current tab changes nothing, so the magic threshold is kept when
                // the magic tab is tapped again.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The label shows half the raw progress, zero padded: progress 37 shows "18".
                    // The raw value reaches the view only in eraser or repair mode; in other modes
                    // only the label changes.
                    offsetText.setText(String.format("%02d", progress / 2));
                    if (photoEraserView.getMode() == 0 ||
                            PhotoEraserView.MODE_REPAIR == photoEraserView.getMode())
                        photoEraserView.setCircleSpace(progress);

                }
            });

            eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    eraserSizeText.setText(String.format("%02d", progress / 2));
                    // Progress 50 shows "25", while the raw 50 goes to setEraseOffset.
                    photoEraserView.setEraseOffset(progress);
                }
            });

            magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Unlike the other two bars, this label shows the raw progress. Each change
                    // recomputes and redraws the magic cut, so dragging reapplies it at every
                    // step.
                    magicSizeText.setText(String.format("%02d", seekBar.getProgress()));
                    photoEraserView.setMagicThreshold(seekBar.getProgress());
                    photoEraserView.applyMagic();
                    photoEraserView.refresh();
                }
            });

            // Set progress of the seek bars
            restoreSeekBarProgress();
            // After restoring, the size bar is set to 50, so the view gets 50 and the label reads
            // 25.
            eraserSizeSeekBar.setProgress(50);
            photoEraserView.setEraseOffset(eraserSizeSeekBar.getProgress());
            eraserSizeText.setText("" + eraserSizeSeekBar.getProgress() / 2);

            // The saved offset is raw progress written by onStop; without it the bar keeps its
            // starting progress.
            if (Prefs.contains(this, "eraser_offset")) {
                offsetSeekBar.setProgress(Prefs.getInt(this, "eraser_offset"));
            }

            // Passes the offset to the view in whatever mode is active, replacing the 20 set in
            // setupEditor.
            photoEraserView.setCircleSpace(offsetSeekBar.getProgress());
            offsetText.setText("" + offsetSeekBar.getProgress() / 2);

            // A colour of -1 is opaque white as an ARGB int, so the secondary layer, background
            // and thumb are tinted white.
            tintSeekBar(offsetSeekBar, getResources().getColor(R.color.seekColor), -1, -1);
            tintSeekBar(eraserSizeSeekBar, getResources().getColor(R.color.seekColor), -1, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void tintSeekBar(SeekBar seekBar, int progressColor, int secondaryColor, int backgroundColor) {
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable drawableProgress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable drawable2ndProgress = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable drawableBg = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable drawableThumb = seekBar.getThumb();
        drawableProgress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        drawable2ndProgress.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
        drawableBg.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        drawableThumb.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);

        // The same drawable objects, now carrying their filters, are written back to their layer
        // ids.
        layerDrawable.setDrawableByLayerId(android.R.id.progress, drawableProgress);
        layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, drawable2ndProgress);
        layerDrawable.setDrawableByLayerId(android.R.id.background, drawableBg);
    }


    @Override
    public void execute() {
    }

    // Toggles the editor background between the light and the dark image.
    public void changeBackground(View view) {
        try {
            // Each call flips darkBackground and swaps the layout background and both icons
            // together, keeping them in step.
            if (darkBackground) {
                darkBackground = false;
                mainLayout.setBackgroundResource(R.drawable.bg_light_photo);
                backgroundImageText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_light, 0, 0);
                backgroundIconText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_light, 0, 0);
            } else {
                darkBackground = true;
                mainLayout.setBackgroundResource(R.drawable.bg_dark_photo);
                backgroundImageText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_dark, 0, 0);
                backgroundIconText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_dark, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through onBackPressed, so the close button opens MainActivity the same way as the back
     * key.
     */
    public void closeActivity(View view) {
        onBackPressed();
    }

    /**
     * Stores the cut-out result in AppState, sets MainActivity's edit mode to FACE and the
     * showface preference, then opens MainActivity at once when showInterstitial returns false, or
     * only after the ad closes.
     */
    public void completeEdit(View view) {

        Prefs.putString(this, "showface", "true");
        AppState.setResultBitmap(photoEraserView.getResultBitmap());
        MainActivity.editMode = MainActivity.EditMode.FACE;
        AppState.editingFace = false;
        if (!MainApplication.getInstance().showInterstitial()) {
            Intent intent = new Intent(ImageEditorActivity1.this, MainActivity.class);
            startActivity(intent);
        } else {
            // The listener is attached after showInterstitial; only onAdClosed navigates, and the
            // failed and loaded callbacks just call super.
            MainApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Drops the listener and both ad references so loadInterstitial starts a fresh
                    // request before the editor moves on.
                    MainApplication.getInstance().interstitialAd.setAdListener(null);
                    MainApplication.getInstance().interstitialAd = null;
                    MainApplication.getInstance().interstitialRequest = null;
                    MainApplication.getInstance().loadInterstitial();
                    Intent intent = new Intent(ImageEditorActivity1.this, MainActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    public void restoreSeekBarProgress() {
        // Chooses the saved size by the current mode, the eraser key for mode 0 and the repair key
        // for repair, matching what onStop writes; any other mode leaves the bar unchanged.
        if (Prefs.contains(this, "eraser_size") && photoEraserView.getMode() == 0) {
            eraserSizeSeekBar.setProgress(Prefs.getInt(this, "eraser_size"));
        } else if (Prefs.contains(this, "repair_size") && photoEraserView.getMode() == PhotoEraserView.MODE_REPAIR) {
            eraserSizeSeekBar.setProgress(Prefs.getInt(this, "repair_size"));

        }
    }

    public void updateUndoButton() {
        // If we have any history, allow the user to click undo
        if (photoEraserView.canUndo()) {
            // Enabled buttons are fully opaque; disabled ones are dimmed to 0.3 alpha.
            undoText.setEnabled(true);
            undoText.setAlpha(1f);
        } else {
            undoText.setEnabled(false);
            undoText.setAlpha(0.3f);
        }
    }

    public void updateRedoButton() {
        // If we have any history, allow the user to click redo
        if (photoEraserView.canRedo()) {
            redoText.setEnabled(true);
            redoText.setAlpha(1f);
        } else {
            redoText.setEnabled(false);
            redoText.setAlpha(0.3f);
        }
    }

    public void resetMagicThreshold() {
        // Sets both the bar and the view to 0 so the label and the threshold start again from the
        // same value.
        magicSeekBar.setProgress(0);
        photoEraserView.setMagicThreshold(0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this editor is not finished here; MainActivity is
        // started on top of it.
        Intent intent = new Intent(ImageEditorActivity1.this, MainActivity.class);
        startActivity(intent);

    }

    public void onClickRedo(View view) {
        // A redo changes what can be undone as well as redone, so both buttons are refreshed.
        photoEraserView.redo();
        updateUndoButton();
        updateRedoButton();
    }

    public void onClickUndo(View view) {
        photoEraserView.undo();
        if (photoEraserView.canUndo()) {
            undoText.setEnabled(true);
            undoText.setAlpha(1f);
        } else {
            undoText.setEnabled(false);
            undoText.setAlpha(0.3f);
        }

        // Refreshing redo here enables it as soon as an undo has made a step available again.
        updateUndoButton();
        updateRedoButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor1);
        // Both statics must be set before initViews, which builds the progress dialog from the
        // activity field. A new editor replaces the one that the field still names.
        instance = this;
        if (activity != null) activity.finish();
        activity = this;
        initViews();
        // Starts loading an interstitial if none is ready, so completeEdit can show one later;
        // onResume does the same.
        if (!MainApplication.getInstance().isInterstitialLoaded())
            MainApplication.getInstance().loadInterstitial();
    }

    @Override
    public void onDestroy() {
        paused = false;
        super.onDestroy();
        // The statics let go of this editor and its photo, unless a newer editor holds them.
        if (activity == this) {
            activity = null;
            instance = null;
            editedBitmap = null;
        }
    }

    @Override
    protected void onPause() {
        // Set before the super call so that a setupEditor run after returning skips adding the
        // tabs again; on the reload path it stays set, because that branch only selects the magic
        // tab.
        skipTabSetup = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MainApplication.getInstance().isInterstitialLoaded())
            MainApplication.getInstance().loadInterstitial();

        // The reload waits for the next draw so mainLayout has a measured height, then rebuilds
        // the editor from the file.
        if (AppState.needsReload) {
            mainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    viewHeight = mainLayout.getMeasuredHeight();
                    // Removes the old PhotoEraserView, since setupEditor adds a new one.
                    mainLayout.removeAllViews();
                    // Unlike initViews, only the cropfile directory is read; there is no fallback
                    // to imageDir.
                    File filepath = new File(getIntent().getStringExtra("cropfile"), "profile.png");
                    try {
                        FileInputStream imageStream = new FileInputStream(filepath);
                        editedBitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        finish();
                        // Returning true lets the pending draw go ahead even though the screen is
                        // closing.
                        return true;
                    }
                    setupEditor();

                    return true;
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sizes are saved as raw progress under the key of the active mode, eraser or repair. In
        // any other mode neither is written. The offset is always saved as raw progress.
        if (eraserSizeSeekBar != null && photoEraserView.getMode() == 0) {
            // Raw progress is saved, so 50 is stored as 50, not the 25 shown in the label.
            Prefs.putInt(this, "eraser_size", eraserSizeSeekBar.getProgress());
        } else if (eraserSizeSeekBar != null && photoEraserView.getMode() == PhotoEraserView.MODE_REPAIR) {
            Prefs.putInt(this, "repair_size", eraserSizeSeekBar.getProgress());
        }
        if (offsetSeekBar != null)
            Prefs.putInt(this, "eraser_offset", offsetSeekBar.getProgress());

        paused = false;
    }

}

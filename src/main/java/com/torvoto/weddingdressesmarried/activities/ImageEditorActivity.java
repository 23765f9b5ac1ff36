/*
 * Runs a photo cut-out editor. It loads profile.png into a MagicEraserView that is added at
 * runtime, and four tabs switch that view between magic, eraser, repair and zoom modes while
 * showing the matching controls. Setup waits for the view's first layout. The size and offset seek
 * bars then feed stroke size and circle spacing to the view, and the eraser size, repair size and
 * offset are kept in Prefs between sessions. The view reports each drawing change back through
 * execute, and Done hands the transparent bitmap to AppState and returns to MainActivity.
 */
package com.torvoto.weddingdressesmarried.activities;

import android.annotation.TargetApi;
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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvoto.weddingdressesmarried.R;
import com.torvoto.weddingdressesmarried.callbacks.Callback;
import com.torvoto.weddingdressesmarried.utils.AppState;
import com.torvoto.weddingdressesmarried.utils.Prefs;
import com.torvoto.weddingdressesmarried.widget.MagicEraserView;

import java.io.File;
import java.io.FileInputStream;

/**
 * Acts as the eraser view's draw-changed listener, registered in bindViews, so the view calls
 * execute after its changes.
 */
public class ImageEditorActivity extends AppCompatActivity implements Callback {

    /**
     * Static, so every instance shares it; setup overwrites it with the image it decodes.
     */
    public static Bitmap sourceBitmap;
    private TextView undoText, redoText, titleText, bottomLabel, eraserSizeText, backgroundText, offsetText, magicSizeText;
    private LinearLayout bottomBar, offsetLayout;
    private RelativeLayout magicSeekBarLayout;
    private SeekBar magicSeekBar, eraserSizeSeekBar, offsetSeekBar;
    private TabLayout tabLayout;
    private MagicEraserView eraserView;
    /**
     * isResumed is true from onResume until onStop or onDestroy. isDarkBackground starts true and
     * only changeBackground flips it.
     */
    boolean isResumed, isDarkBackground = true;

    /**
     * Looks up controls in activity_image_editor1, so it must run after setContentView. The eraser
     * view is added to mainLayout after the children already there, so it draws above them.
     */
    private void bindViews() {
        backgroundText = findViewById(R.id.tv_bg_img);
        tabLayout = findViewById(R.id.simpleTabLayout);
        offsetSeekBar = findViewById(R.id.sb_offset);
        offsetText = findViewById(R.id.tv_offset);
        eraserSizeSeekBar = findViewById(R.id.sb_eraser_size);
        eraserSizeText = findViewById(R.id.tv_eraser_size);
        redoText = findViewById(R.id.tv_redo1);
        undoText = findViewById(R.id.tv_undo1);
        magicSeekBar = findViewById(R.id.magic_seekbar);
        magicSizeText = findViewById(R.id.tv_magic_size);
        offsetLayout = findViewById(R.id.ll_offset);
        titleText = findViewById(R.id.tv_title);
        magicSeekBarLayout = findViewById(R.id.rl_magic_seekbar);
        bottomLabel = findViewById(R.id.tv_btm_Seekbar);
        magicSizeText = findViewById(R.id.tv_magic_size);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        // The eraser view is made here, fills the editor area and takes its own touches.
        eraserView = new MagicEraserView(this);
        // Draw changes from the view arrive at execute below, which keeps the undo and redo labels
        // current.
        eraserView.setOnDrawChangedListener(this);
        eraserView.setOnTouchListener(eraserView);
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(eraserView);
    }

    /**
     * Builds the tabs, wires the three seek bars, decodes the source image into the eraser view
     * and restores saved sizes. Everything sits in one try block, so a failure such as a missing
     * profile.png is only printed, and every step after it is skipped.
     */
    private void setupTabsAndSeekBars() {
        try {
            TabLayout.Tab magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.magic));
            magicTab.setIcon(R.mipmap.ic_magic);
            tabLayout.addTab(magicTab);
            // Both select calls run before setOnTabSelectedListener below. They leave the eraser
            // tab highlighted but never change the view's mode.
            magicTab.select();

            TabLayout.Tab eraserTab = tabLayout.newTab();
            eraserTab.setText(getResources().getString(R.string.Eraser));
            eraserTab.setIcon(R.mipmap.ic_tab_eraser);
            tabLayout.addTab(eraserTab);
            eraserTab.select();

            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getResources().getString(R.string.Repair));
            repairTab.setIcon(R.mipmap.ic_tab_manual);
            tabLayout.addTab(repairTab);

            TabLayout.Tab zoomTab = tabLayout.newTab();
            zoomTab.setText(getResources().getString(R.string.Zoom));
            zoomTab.setIcon(R.mipmap.ic_tab_zoom);
            tabLayout.addTab(zoomTab);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // eraser view modes: 2 = magic, 1 = eraser, 0 = repair
                    switch (tab.getPosition()) {
                        // Magic mode uses the threshold bar instead of a stroke size, so no saved
                        // size is restored and the size bar row is hidden.
                        case 0:
                            eraserView.setEnabled(true);
                            eraserView.setZoom(false);
                            eraserView.setMode(2);
                            bottomLabel.setText(getResources().getString(R.string.Magic_Size));
                            bottomBar.setVisibility(View.GONE);
                            magicSeekBarLayout.setVisibility(View.VISIBLE);
                            offsetLayout.setVisibility(View.INVISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("قص تلقائي");
                            break;
                        case 1:
                            eraserView.setEnabled(true);
                            eraserView.setZoom(false);
                            eraserView.setMode(1);
                            // Runs after setMode so that restoreSizeProgress reads the new mode
                            // and loads the eraser size rather than the previous tab's.
                            restoreSizeProgress();
                            bottomLabel.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.VISIBLE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            offsetLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            break;
                        case 2:
                            eraserView.setEnabled(true);
                            eraserView.setZoom(false);
                            // Same order as the eraser case; with mode 0 set first,
                            // restoreSizeProgress loads repair_size.
                            eraserView.setMode(0);
                            restoreSizeProgress();
                            bottomLabel.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.VISIBLE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            offsetLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            break;
                        case 3:
                            // A disabled view gets no calls to the touch listener set in
                            // bindViews; invalidate redraws the view in zoom state.
                            eraserView.setEnabled(false);
                            eraserView.setZoom(true);
                            eraserView.invalidate();
                            bottomLabel.setText(getResources().getString(R.string.Eraser_Size));
                            bottomBar.setVisibility(View.VISIBLE);
                            magicSeekBarLayout.setVisibility(View.GONE);
                            offsetLayout.setVisibility(View.INVISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("Zoom");
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The label shows half the raw progress while the view gets the raw value:
                    // progress 40 shows "20" and sets a circle space of 40.
                    offsetText.setText((progress / 2) + "");
                    eraserView.setCircleSpace(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // %02d pads to two digits, so progress 7 shows "07". The new threshold takes
                    // effect at once because the magic pass for the current mode is rerun before
                    // the redraw.
                    magicSizeText.setText(String.format("%02d", seekBar.getProgress()));
                    eraserView.setMagicThreshold(seekBar.getProgress());

                    if (eraserView.getMode() == 2) {
                        eraserView.magicErase();
                    } else if (eraserView.getMode() == MagicEraserView.magicMode) {
                        eraserView.magicRestore();
                    }

                    eraserView.invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // As with the offset, the label is half the progress: 50 shows "25".
                    eraserSizeText.setText((progress / 2) + "");

                    // Only mode 1 counts as the eraser. Every other mode, including 2, writes its
                    // size to "repair_size". Only the user's own moves are stored, so the start
                    // value set in setup leaves a saved size alone.
                    if (1 == eraserView.getMode()) {
                        // The second argument picks which stroke size the view updates, using the
                        // same numbers as the modes, 1 and 0.
                        eraserView.setStrokeSizeFor(progress, 1);
                        if (fromUser) Prefs.putInt(ImageEditorActivity.this, "eraser_size",
                                progress);
                    } else {
                        eraserView.setStrokeSizeFor(progress, 0);
                        if (fromUser) Prefs.putInt(ImageEditorActivity.this, "repair_size",
                                progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The image is profile.png inside the directory named by the "cropfile" extra when
            // that extra is present, otherwise inside the app's private imageDir.
            if (getIntent().hasExtra("cropfile")) {
                File imageFile = new File(getIntent().getStringExtra("cropfile"), "profile.png");
                FileInputStream imageFileStream = new FileInputStream(imageFile);
                sourceBitmap = BitmapFactory.decodeStream(imageFileStream);
                imageFileStream.close();
                eraserView.setBackgroundBitmap(sourceBitmap);
            } else {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // getDir creates the private directory when it is absent, but a missing
                // profile.png still throws FileNotFoundException, which the catch below prints.
                File imageFile = new File(cw.getDir("imageDir", Context.MODE_PRIVATE), "profile.png");
                FileInputStream imageFileStream = new FileInputStream(imageFile);
                sourceBitmap = BitmapFactory.decodeStream(imageFileStream);
                imageFileStream.close();
                eraserView.setBackgroundBitmap(sourceBitmap);
            }

            // Moving the bar to 50 fires the size listener, which stores nothing because the move
            // is not the user's. The restoreSizeProgress call below then swaps in the saved size,
            // if there is one.
            eraserSizeSeekBar.setProgress(50);
            // The listener picked the stroke size by the current mode, so this call always gives
            // the eraser stroke the starting 50 as well.
            eraserView.setStrokeSizeFor(eraserSizeSeekBar.getProgress(), 1);
            // Gives the view the offset bar's starting value; a saved offset reaches the view
            // later through the offset listener.
            eraserView.setCircleSpace(offsetSeekBar.getProgress());
            restoreSizeProgress();
            // setProgress notifies the listener only when the value changes, so the label is set
            // directly in case no call above changed it.
            eraserSizeText.setText((eraserSizeSeekBar.getProgress() / 2) + "");


            // Restoring the offset fires its listener, which updates both the label and the view's
            // circle space.
            if (Prefs.contains(ImageEditorActivity.this, "eraser_offset")) {
                offsetSeekBar.setProgress(Prefs.getInt(ImageEditorActivity.this,
                        "eraser_offset"));
            }
            offsetText.setText((offsetSeekBar.getProgress() / 2) + "");

            // -1 is the ARGB int 0xFFFFFFFF, opaque white, used here for the secondary layer, the
            // background layer and the thumb.
            tintSeekBar(offsetSeekBar, getResources().getColor(R.color.seekColor), -1, -1);
            tintSeekBar(eraserSizeSeekBar, getResources().getColor(R.color.seekColor), -1, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void tintSeekBar(SeekBar seekBar, int progressColor, int secondaryColor, int backgroundColor) {
        PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressLayer = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressLayer = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundLayer = progressDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable thumb = seekBar.getThumb();
        progressLayer.setColorFilter(progressColor, tintMode);
        secondaryProgressLayer.setColorFilter(secondaryColor, tintMode);
        backgroundLayer.setColorFilter(backgroundColor, tintMode);
        thumb.setColorFilter(secondaryColor, tintMode);
        // Puts each filtered layer back under its id in the same LayerDrawable.
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progressLayer);
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressLayer);
        progressDrawable.setDrawableByLayerId(android.R.id.background, backgroundLayer);
    }

    @Override
    public void execute() {
        if (this.eraserView != null) {

            if (this.eraserView.getRedoCount() > 0) {
                this.redoText.setAlpha(1.0f);
            } else {
                this.redoText.setAlpha(0.4f);
            }

            if (this.eraserView.getUndoCount() > 0) {
                this.undoText.setAlpha(1.0f);
            } else {
                this.undoText.setAlpha(0.4f);
            }
        }
    }

    /**
     * Toggles only the flag and this label's top icon; from the dark start, the first tap shows
     * the light icon.
     */
    public void changeBackground(View v) {
        try {
            if (isDarkBackground) {
                isDarkBackground = false;
                backgroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_light, 0, 0);
            } else {
                isDarkBackground = true;
                backgroundText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bg_dark, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button takes the same path as the back key.
     */
    public void closeActivity(View v) {
        onBackPressed();
    }

    /**
     * Acts only once the eraser view exists. It stores "showface" as the string "true", hands the
     * view's transparent bitmap to AppState, sets MainActivity's static edit mode to FACE and
     * clears AppState.editingFace, all before starting MainActivity. This activity is not
     * finished.
     */
    public void completeEdit(View v) {
        if (this.eraserView != null) {
            Prefs.putString(this, "showface", "true");
            AppState.setResultBitmap(this.eraserView.getBitmapTransparent());
            MainActivity.editMode = MainActivity.EditMode.FACE;
            AppState.editingFace = false;
            Log.e("TAG", "if save");
            startActivity(new Intent(ImageEditorActivity.this, MainActivity.class));
        }
    }

    /**
     * If the progress changes, setProgress fires the magic listener, which also reruns the magic
     * pass. The explicit threshold call covers the case where the bar was already at 0 and no
     * listener ran.
     */
    public void resetMagicSeekBar() {
        magicSeekBar.setProgress(0);
        this.eraserView.setMagicThreshold(0);
    }

    /**
     * Reads only the key that matches the current mode, 1 for eraser_size and 0 for repair_size;
     * in any other mode, or with nothing saved, the bar stays as it is. The resulting listener
     * call has fromUser false, so the size reaches the view without being stored again.
     */
    public void restoreSizeProgress() {
        if (Prefs.contains(this, "eraser_size") && 1 == eraserView.getMode()) {
            eraserSizeSeekBar.setProgress(Prefs.getInt(this, "eraser_size"));
        } else if (Prefs.contains(this, "repair_size") && 0 == this.eraserView.getMode()) {
            eraserSizeSeekBar.setProgress(Prefs.getInt(this, "repair_size"));
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity instead of running the default finish.
        startActivity(new Intent(this, MainActivity.class));
    }

    public void onClickRedo(View v) {
        this.eraserView.redo();
    }

    public void onClickUndo(View v) {
        this.eraserView.undo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews needs this layout in place.
        setContentView(R.layout.activity_image_editor1);
        bindViews();
        // setBackgroundBitmap needs the eraser view's size, so setup waits for the first layout.
        eraserView.post(new Runnable() {
            @Override
            public void run() {
                setupTabsAndSeekBars();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the resumed flag on destroy as well as on stop.
        this.isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity as being in the foreground until onStop or onDestroy clears the flag.
        this.isResumed = true;
        Log.e("Start onResume", "Called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the bar's size under the key for the current mode, mirroring restoreSizeProgress;
        // mode 2 saves no size. The offset is saved in every case so that setup can restore it
        // next time.
        if (eraserSizeSeekBar != null && this.eraserView.getMode() == 1) {
            Prefs.putInt(this, "eraser_size", eraserSizeSeekBar.getProgress());
        } else if (eraserSizeSeekBar != null && this.eraserView.getMode() == 0) {
            Prefs.putInt(this, "repair_size", eraserSizeSeekBar.getProgress());
        }
        if (offsetSeekBar != null) {
            Prefs.putInt(this, "eraser_offset", offsetSeekBar.getProgress());
        }
        this.isResumed = false;
    }
}

package com.torvoto.weddingdressesmarried.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * State shared between the screens, and the files they hand each other.
 */
public class AppState {

    public enum BackgroundSource {
        BGIMAGE, NONE, COLOR, CAMETA
    }

    /**
     * The folder the app saves its pictures in; ".tempImage" under it holds the cut-out face.
     */
    public static String imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Editor";
    public static String titleText = "Photo Editor";

    public static int screenWidth, screenHeight, scaledHeight;

    // Background of the compose screen
    public static BackgroundSource backgroundSource = BackgroundSource.NONE;
    public static int backgroundColor;
    public static boolean backgroundChanged, pickFromCamera, useCache, pickerInProgress, pickerOpened;

    // Face and editor
    public static String selectedImagePath;
    public static ArrayList<Object> editorItems = new ArrayList<>();
    public static boolean changeFaceMode, faceChanged, editingFace, needsReload, needsRefresh;
    public static boolean imageChosen, imageLoaded;
    public static Matrix savedFaceMatrix;

    // Suits
    public static ArrayList<Drawable> suitDrawables = new ArrayList<>();
    public static int suitIndex;
    public static boolean suitMode, suitReset, controlsReady;

    // Text sticker: stickerState 1 means selectedSticker waits to be placed on the picture
    public static Drawable selectedSticker;
    public static int stickerState;
    public static String currentText = "", fontName = "1", itemType;
    public static int textColor = Color.BLACK;
    public static boolean restoreText, isEditingText;

    // Saving
    public static Bitmap compositeBitmap;
    public static String lastFragment;

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Writes the cropped photo as profile.png in the app-private imageDir and returns that
     * directory, which the editor reads.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File directory = context.getDir("imageDir", Context.MODE_PRIVATE);
        writePng(bitmap, new File(directory, "profile.png"));
        return directory.getAbsolutePath();
    }

    /**
     * Writes a picked background photo to a temporary file and returns its path.
     */
    public static String saveToTemp(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "background.png");
        writePng(bitmap, file);
        return file.getAbsolutePath();
    }

    /**
     * Writes the cut-out face where the compose screen reads it.
     */
    public static void setResultBitmap(Bitmap bitmap) {
        File folder = new File(imageFolder + "/.tempImage");
        folder.mkdirs();
        writePng(bitmap, new File(folder, "profile.png"));
    }

    private static void writePng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

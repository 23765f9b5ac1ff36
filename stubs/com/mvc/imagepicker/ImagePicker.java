/*
 * Stand-in for an image-picker library: a small working replacement that offers gallery or camera
 * and hands back the chosen image as a local file Uri.
 */
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts a chooser of gallery and camera, and turns its result into a Uri of a local file.
 */
public class ImagePicker {

    public static final int PICK_IMAGE_REQUEST_CODE = 234;

    public static void pickImage(Activity activity) {
        pickImage(activity, "Select image");
    }

    public static void pickImage(Activity activity, String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile(activity)));
        Intent chooser = Intent.createChooser(pick, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * The picked or shot image as a file Uri, or null when the result is not a picker's OK result
     * or a picked image can't be copied.
     */
    public static Uri getImageUriFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return null;
        }
        // Without a data Uri the camera has written the shot to the picker's file.
        if (data == null || data.getData() == null) {
            return Uri.fromFile(imageFile(context));
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        File file = imageFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    // One file serves both the camera's output and the copy of a picked image.
    private static File imageFile(Context context) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), "pick_image.jpg");
    }
}

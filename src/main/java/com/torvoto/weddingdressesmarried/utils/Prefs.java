/*
 * Reads and writes the app's settings in one private SharedPreferences file named "prefs". Writes
 * use apply, so they reach disk in the background while later reads in the process see the new
 * value at once.
 */
package com.torvoto.weddingdressesmarried.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torvoto.weddingdressesmarried.activities.BGImagesActivity;

/**
 * The app's saved settings.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A key that was never stored reads as 0.
        return prefs(context).getInt(key, 0);
    }

    public static String getPath(Context context, String key) {
        // Returns null when the key was never stored.
        return prefs(context).getString(key, null);
    }

    /**
     * The stored value is a position in BGImagesActivity's background list; this names that
     * drawable.
     */
    public static Uri getUri(Context context, String key) {
        // A key that was never stored reads as position 0, the first listed background. The
        // android.resource URI then names that drawable by its numeric resource id under this
        // package.
        int id = BGImagesActivity.loadBackgroundIds().get(getInt(context, key));
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}

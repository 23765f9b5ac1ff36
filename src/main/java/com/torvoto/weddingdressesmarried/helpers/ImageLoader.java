package com.torvoto.weddingdressesmarried.helpers;

import android.app.Activity;

/**
 * Image loader bound to the compose screen.
 */
public class ImageLoader {

    private final Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }
}

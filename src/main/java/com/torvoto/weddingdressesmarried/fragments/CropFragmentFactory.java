package com.torvoto.weddingdressesmarried.fragments;

import android.support.v4.app.Fragment;

/**
 * Makes the fragment CropImageActivity shows: the crop frame over the selected image.
 */
public class CropFragmentFactory {

    public static Fragment newInstance() {
        return new CropFragment();
    }
}

package com.torvoto.weddingdressesmarried.fragments;

import android.support.v4.app.Fragment;

/**
 * Makes the fragment AlbumsActivity shows: the list of photo albums.
 */
public class FragmentFactory {

    public static Fragment newInstance() {
        return new AlbumsFragment();
    }
}

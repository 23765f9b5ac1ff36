/*
 * Stand-in for the ad service's ad size: not the real ad SDK, only the banner size the app asks for.
 */
package com.google.android.gms.ads;

/**
 * Size of a banner ad; only the standard banner exists here.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

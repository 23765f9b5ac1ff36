/*
 * Stand-in for the ad service's ad listener: not the real ad SDK, only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

/**
 * Ad event callbacks; every one does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

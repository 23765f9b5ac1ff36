package com.torvoto.weddingdressesmarried;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application object. It holds the one interstitial ad that several screens wait on before
 * they go on.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public InterstitialAd interstitialAd;

    /**
     * The pending interstitial request; screens drop it (set it to null) once an ad is used, so the
     * next loadInterstitial asks again.
     */
    public AdRequest interstitialRequest;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void loadInterstitial() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AdUnits.INTERSTITIAL_ID);
        }
        interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    public boolean isInterstitialRequested() {
        return interstitialRequest != null;
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Shows a loaded interstitial and says whether it did; the caller then waits for onAdClosed.
     */
    public boolean showInterstitial() {
        if (!isInterstitialLoaded()) {
            return false;
        }
        interstitialAd.show();
        return true;
    }
}

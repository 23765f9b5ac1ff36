package com.torvoto.weddingdressesmarried;

/**
 * Ad unit ids the screens request ads for. These are settings (the ad service's published test
 * units), not secrets.
 */
public class AdUnits {

    public static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";

    public static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
}

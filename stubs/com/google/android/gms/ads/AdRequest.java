/*
 * Stand-in for the ad service's ad request: not the real ad SDK, a request that carries nothing.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad, made with its Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        // Test devices matter only to a real ad service, so they are not kept.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

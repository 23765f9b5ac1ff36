package com.torvoto.weddingdressesmarried;

/**
 * Build constants, written by hand since this build has no Android plugin to generate them.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.torvoto.weddingdressesmarried";
}

package com.galdevan.ihp;

/**
 * What the Android build generates for the app's debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}

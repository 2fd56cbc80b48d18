package com.sybenia;

public final class BuildConfig {
    /** Whether the app is in debug mode. */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}

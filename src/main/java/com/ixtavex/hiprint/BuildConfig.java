package com.ixtavex.hiprint;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

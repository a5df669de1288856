package com.vellerix.geowinks;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

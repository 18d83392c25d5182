package com.ixranor.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.garderel.guanjia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.selvatix.tv.market;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

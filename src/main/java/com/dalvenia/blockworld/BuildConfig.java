package com.dalvenia.blockworld;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

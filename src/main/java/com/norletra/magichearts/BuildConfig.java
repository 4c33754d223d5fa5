package com.norletra.magichearts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

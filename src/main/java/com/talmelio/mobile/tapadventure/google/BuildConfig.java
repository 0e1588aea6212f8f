package com.talmelio.mobile.tapadventure.google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

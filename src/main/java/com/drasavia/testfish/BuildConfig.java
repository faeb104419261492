package com.drasavia.testfish;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

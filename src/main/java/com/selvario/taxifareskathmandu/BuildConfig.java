package com.selvario.taxifareskathmandu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

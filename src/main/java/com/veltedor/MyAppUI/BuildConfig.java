package com.veltedor.MyAppUI;

// the build's version, as the manifest gives it (android:versionCode)
public final class BuildConfig {
    public static final Integer VERSION_CODE = 56;
}

package com.fenvofen.dvrlib;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    @Deprecated
    public static final String APPLICATION_ID = "com.fenvofen.dvrlib";
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.fenvofen.dvrlib";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}

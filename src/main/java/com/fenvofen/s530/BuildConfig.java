package com.fenvofen.s530;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvofen.s530";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "volkswagen";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.5.6";
}

package com.obnolio.ubaby;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnolio.ubaby";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "5.5.7";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = true;
}

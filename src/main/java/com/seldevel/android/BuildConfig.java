package com.seldevel.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.misatra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "misatra";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "4.3.0";
  public static final String APP = "misatra";
  public static final String SERVER_URL = "https://www.shop.example/appapi/";
  public static final String HOME = "v3/home/";
  public static final boolean LOG_DEBUG_MODE = false;
  public static final boolean USE_CRASHLYTICS = true;
  public static final String FONT_REGULAR = "sans/opensans.ttf";
  public static final String FONT_SEMIBOLD = "sans/openemibold.ttf";
}

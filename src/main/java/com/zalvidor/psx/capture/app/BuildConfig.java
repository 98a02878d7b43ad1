package com.zalvidor.psx.capture.app;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvidor.psx.capture";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2020060;
  public static final String VERSION_NAME = "2.2.6";
  // Fields from the variant
  public static final Date BUILD_TIME = new Date(1698081390343L);
}

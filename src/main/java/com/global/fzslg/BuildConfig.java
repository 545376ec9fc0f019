package com.global.fzslg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.global.fzslg";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.38";
  public static final int VERSION_CODE = 31;
}

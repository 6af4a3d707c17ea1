package com.velraren;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velraren";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "69";
  public static final int VERSION_CODE = 69;
}

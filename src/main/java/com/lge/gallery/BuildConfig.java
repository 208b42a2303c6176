package com.lge.gallery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lge.gallery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "COM_COM";
  public static final int VERSION_CODE = 10000045;
  public static final String VERSION_NAME = "1.0.45";
}

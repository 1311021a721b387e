package com.zenvatix.siodroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvatix.siodroid.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "commonDemo";
  public static final int VERSION_CODE = 2300;
  public static final String VERSION_NAME = "3.9.0 r2300";
  public static final String FLAVOUR = "COMMON_DEMO";
  public static final boolean LOWERKEYBOARD = true;
  public static final boolean ENROLLMENT = false;
  public static final boolean ENCRYPT_DB = false;
}

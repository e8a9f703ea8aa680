package com.mitevan.dailylearn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitevan.dailylearn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "template";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "3.2.3";
}

package com.zalnolix.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnolix.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 19901914;
  public static final String VERSION_NAME = "1.9.9.1914";
  // Field from build type: release
  public static final String USER_AGENT_PREFIX = "ZALNOLIX-IM";
  public static final boolean UCHAT_LIVE = true;
  // Field from build type: release
  public static final boolean UCHAT_DEV = false;
  // Field from build type: release
  public static final boolean UCHAT_TEST = false;
}

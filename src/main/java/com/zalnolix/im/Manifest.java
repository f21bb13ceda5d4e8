package com.zalnolix.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission names; the prefix matches APPLICATION_ID.
   */
  public static final class permission {
    /**
     * 自定义权限
     */
    public static final String RECEIVE_MSG = "com.zalnolix.im.permission.RECEIVE_MSG";
  }
}

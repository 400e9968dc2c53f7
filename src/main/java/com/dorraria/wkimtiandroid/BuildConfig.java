package com.dorraria.wkimtiandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.org.wangyangming.meetingcloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zlz";
  public static final int VERSION_CODE = 514;
  public static final String VERSION_NAME = "5.1.4.180928.9ae8be3";
  // Fields from build type: release
  public static final boolean updateVersion = true;
}

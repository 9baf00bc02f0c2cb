package kr.co.evvavel.jo1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jo1.kr.co.evvavel.fanlightapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "commercial";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1.3";
}

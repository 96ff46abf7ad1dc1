package com.u3d.ball2048;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.kx.duiduixiao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "KaixinDuiDuiXiaoAndroid";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String name = "Release";
}

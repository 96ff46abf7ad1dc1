/*
 * Holds the app's custom broadcast permission name as a string constant.
 */
package com.u3d.ball2048;

public final class Manifest {
  public static final class permission {
    public static final String KW_SDK_BROADCAST = "com.kx.duiduixiao.permission.KW_SDK_BROADCAST";
  }
}

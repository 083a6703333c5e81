package com.caldalio.umabase;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taksee.uma";
  public static final String BUILD_TYPE = "releaseTks";
  public static final String FLAVOR = "takseeProd";
  public static final String FLAVOR_target = "prod";
  public static final String FLAVOR_wl = "taksee";
  public static final int VERSION_CODE = 372;
  public static final String VERSION_NAME = "3.9.1";
  public static final boolean clearCacheOnFirstAppUpdate = false;
  public static final String sig = "97:FF:97:5E:9D:DE:D2:5E:3D:31:01:4D:D7:3D:AD:0E:74:81:E6:80";
  public static final boolean showCrashes = false;
}

package com.velbevio.login;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velbevio.login";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from the variant
    public static final String ZYJ = "http://service.example/";
    public static final String VELBEVIO_URL = "http://portal.example/";
    public static final String ENTERPRISE = "http://enterprise.example/";
}

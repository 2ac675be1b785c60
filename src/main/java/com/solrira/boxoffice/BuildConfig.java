package com.solrira.boxoffice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_URL = "https://api.vendor.example/";
  public static final String RESELLER_ID = "nuweb";
    public static final String APPLICATION_ID = "com.solrira.boxoffice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "syvidex";
    public static final int VERSION_CODE = 98;
    public static final String VERSION_NAME = "3.0.8";
}

package com.qualevio.armada;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.qualevio.armada";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 10308;

  public static final String VERSION_NAME = "1.3.8";

  public static final String BASE_URL = "https://fleet.example/";

  public static final String TELEMETRY_ENVIRONMENT = "production";

  public static final boolean TELEMETRY_ENABLED = true;
}

package ai.vernacular;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ai.vernacular";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2300;
  public static final String VERSION_NAME = "0.2.3";
  // Fields from default config.
  public static final String RAVEN_URL = "https://router.relay-service.example/";
}

package tv.caldalin.app.o2sk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.caldalin.app.o2sk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 522480000;
  public static final String VERSION_NAME = "2.48.0-rc.0";
  public static final String APP_ID = "tv.caldalin.app.o2sk";
  public static final String APPLICATION_NAME = "";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final String REVERSE_PROXY_HOST = "http://10.0.0.2:3010";
  public static final String REVERSE_PROXY_TARGET_HOST = "https://3201.frp1.ott.kaltura.com";
  public static final String REVERSE_PROXY_LOG_LEVEL = "info";
  public static final String APP_STORE_FILE = "keystore.keystore";
  public static final String APP_STORE_KEY_ALIAS = "o2key";
  public static final String APP_STORE_KEY_PASSWORD = "<KEY_PASSWORD>";
  public static final String APP_STORE_PASSWORD = "<STORE_PASSWORD>";
  public static final String BRANCH_COMMIT_SHA = "1d8cb77";
  public static final String BRANCH_NAME = "v2.48.0-rc.0";
  public static final String BUILD_DATE = "2026-02-17T10:28:11";
  public static final String DISPLAY_VERSION = "2.48.0-rc.0";
  public static final String IS_PRODUCTION = "true";
  public static final String IS_SENTRY_ENABLED = "true";
  public static final String SPLASH_BACKGROUND = "#0050FFFF";
  public static final String SPLASH_IMG_SPINNER = "#FFFFFF";
  public static final String SPLASH_TYPE = "png";
  public static final String APP_SCHEME = "kux-rn";
  public static final String AUTOMATION_APK_URL = "";
  public static final String AUTOMATION_DEVICE_NAME = "";
  public static final String AUTOMATION_PASSWORD = "";
  public static final String AUTOMATION_USERNAME = "";
  public static final String DEFAULT_PASSWORD = "";
  public static final String DEFAULT_USER = "";
  public static final String ENDPOINT = "";
  public static final String ENVIRONMENT = "O2_Slovakia_Prod";
  public static final String IS_AUTOMATION = "";
  public static final String KS = "";
  public static final String PARTNER_ID = "";
  public static final String YOUBORA_ACCOUNT_ID = "";
}

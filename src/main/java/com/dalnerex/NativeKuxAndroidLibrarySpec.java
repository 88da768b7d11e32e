package com.dalnerex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Device bridge exposed to JavaScript under NAME. Queries answer through a success callback and an
 * error callback.
 */
public abstract class NativeKuxAndroidLibrarySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "KuxAndroidLibrary";

  public NativeKuxAndroidLibrarySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }


  /**
   * Each callback may be invoked only once, so every query calls exactly one of its two callbacks.
   */
  @ReactMethod
  public abstract void getSerialNumber(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void hardAppRestart();

  @ReactMethod
  public abstract void disableJsHorizontalKeyEvent();

  @ReactMethod
  public abstract void enableJsHorizontalKeyEvent();

  @ReactMethod
  public abstract void disableJsVerticalKeyEvent();

  @ReactMethod
  public abstract void enableJsVerticalKeyEvent();

  @ReactMethod
  public abstract void getHighFrequencyHeartbeatData(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getLowFrequencyHeartbeatData(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getInstalledApps(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getIpAddressLan(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getMacFromSystemProperties(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getMacAddressLan(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getRoMac(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getEthMac(Callback successCallback, Callback errorCallback);

  /**
   * The keys arrive as a JavaScript array, and resetDisabledNativeEventKeys undoes this setting.
   */
  @ReactMethod
  public abstract void setDisabledNativeEventKeys(ReadableArray keys);

  @ReactMethod
  public abstract void resetDisabledNativeEventKeys();

  @ReactMethod
  public abstract void openDirectPackage(String resId, String urlScheme, Callback successCallback);

  @ReactMethod
  public abstract void openApp(String packageName, String activityName);

  @ReactMethod
  public abstract void openAppDeepLink(String appName, String objectName, String deepLink);

  @ReactMethod
  public abstract void exitApp();

}

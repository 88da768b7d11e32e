/*
 * Declares the abstract React Native module KuxAndroidLibrary, which a subclass implements. It
 * covers device queries, toggles for key events sent to JavaScript, and app launching. Every
 * callback pair here puts errorCallback before successCallback, the reverse of the launcher
 * module, so JavaScript must pass its functions in that order.
 */
package com.dalnerex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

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
   * Each callback may be invoked at most once, so each call returns one answer.
   */
  @ReactMethod
  public abstract void getSerialNumber(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void hardAppRestart();

  /**
   * Horizontal and vertical key events have separate disable and enable calls, so either axis can
   * be switched without the other.
   */
  @ReactMethod
  public abstract void disableJsHorizontalKeyEvent();

  @ReactMethod
  public abstract void enableJsHorizontalKeyEvent();

  @ReactMethod
  public abstract void disableJsVerticalKeyEvent();

  @ReactMethod
  public abstract void enableJsVerticalKeyEvent();

  @ReactMethod
  public abstract void getHighFrequencyHeartbeatData(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getLowFrequencyHeartbeatData(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getInstalledApps(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getIpAddressLan(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getMacFromSystemProperties(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getMacAddressLan(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getRoMac(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void getEthMac(Callback errorCallback, Callback successCallback);

  @ReactMethod
  public abstract void setDisabledNativeEventKeys(ReadableArray keys);

  @ReactMethod
  public abstract void resetDisabledNativeEventKeys();

  /**
   * The only reply this declares is the onFailed callback.
   */
  @ReactMethod
  public abstract void openDirectPackage(String link, String packageName, Callback onFailed);

  @ReactMethod
  public abstract void openApp(String packageName, String activityName);

  /**
   * Takes the same package and activity as openApp, plus a data string.
   */
  @ReactMethod
  public abstract void openAppDeepLink(String packageName, String activityName, String data);

  @ReactMethod
  public abstract void exitApp();

}

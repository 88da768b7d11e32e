/*
 * Declares the abstract React Native module KuxAndroidLauncherLibrary, which a subclass
 * implements. Most queries reply through a success callback followed by an error callback. Two
 * protected emitters push maps to JavaScript as addEventListener and addEventNotificationsUpdate
 * events. The addListener and removeListeners methods are the pair React Native's
 * NativeEventEmitter calls as JavaScript subscribes and unsubscribes.
 */
package com.dalnerex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeKuxAndroidLauncherLibrarySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "KuxAndroidLauncherLibrary";

  public NativeKuxAndroidLauncherLibrarySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Both emitters are protected final, so only subclasses can send events and the event names
   * cannot be changed.
   */
  protected final void emitAddEventListener(ReadableMap value) {
    mEventEmitterCallback.invoke("addEventListener", value);
  }
  protected final void emitAddEventNotificationsUpdate(ReadableMap value) {
    mEventEmitterCallback.invoke("addEventNotificationsUpdate", value);
  }

  /**
   * Takes only a success callback, unlike the other callback methods here, which take success and
   * then error.
   */
  @ReactMethod
  public abstract void getBootCompleted(Callback successCallback);

  /**
   * A React Native callback can be invoked at most once, so each of these callbacks carries one
   * reply.
   */
  @ReactMethod
  public abstract void channelSearch(String epgVersion, String epgBinName, Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void channelOpenItem(String itemId, String itemType);

  @ReactMethod
  public abstract void checkEPG(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getCategoryApps(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getCategoryGamesApps(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * count is the number of subscriptions removed, sent as a double because JavaScript numbers
   * arrive that way.
   */
  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void isLauncher(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void testEventAppsAll();

  @ReactMethod
  public abstract void registerAppsUpdate();

  @ReactMethod
  public abstract void unregisterAppsUpdate();

  @ReactMethod
  public abstract void openSearch();

  @ReactMethod
  public abstract void openSettings();

  @ReactMethod
  public abstract void showNotificationPanel();

  @ReactMethod
  public abstract void checkPrivilegedPhoneState(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void getNotificationsList(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void registerNotificationsUpdate();

  @ReactMethod
  public abstract void openNotification(String id);

  @ReactMethod
  public abstract void dismissNotification(String id);

  @ReactMethod
  public abstract void areNotificationsEnabled(Callback successCallback, Callback errorCallback);

  @ReactMethod
  public abstract void checkNotificationPermission(Callback successCallback, Callback errorCallback);

}

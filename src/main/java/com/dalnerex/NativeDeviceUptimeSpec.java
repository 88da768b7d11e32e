/*
 * Declares the abstract React Native module named NativeDeviceUptime, whose one method getUptime
 * answers JavaScript through a promise that a subclass must implement.
 */
package com.dalnerex;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeDeviceUptimeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeDeviceUptime";

  public NativeDeviceUptimeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The JavaScript caller waits until the implementation resolves or rejects the promise.
   */
  @ReactMethod
  public abstract void getUptime(Promise promise);

}

/*
 * Declares the abstract React Native module NavigationBar, whose single method takes a visibility
 * flag from JavaScript, with the behavior left to a subclass.
 */
package com.dalnerex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeNavigationBarSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NavigationBar";

  public NativeNavigationBarSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }


  /**
   * Returns void and takes no callback or promise, so JavaScript gets no confirmation.
   */
  @ReactMethod
  public abstract void setNavigationVisibility(boolean visibility);

}

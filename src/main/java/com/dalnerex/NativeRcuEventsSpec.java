/*
 * Declares the abstract React Native module RcuEventsManager, which exposes no callable methods
 * and only lets a subclass push maps to JavaScript as onKeyEventChanged events.
 */
package com.dalnerex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRcuEventsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RcuEventsManager";

  public NativeRcuEventsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Uses the inherited emitter callback, and final keeps the event name fixed.
   */
  protected final void emitOnKeyEventChanged(ReadableMap value) {
    mEventEmitterCallback.invoke("onKeyEventChanged", value);
  }

}

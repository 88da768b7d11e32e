/*
 * Declares the abstract React Native module KalturaPlayerRNViewAPI, the list of player commands
 * JavaScript can call, each left for a subclass to implement. Commands return nothing, and the
 * only declared way back to JavaScript is emitOnValueChanged, which pushes a map as an
 * onValueChanged event. Options and sources arrive as ReadableMap, while some settings arrive as
 * single strings.
 */
package com.dalnerex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeKalturaPlayerAPISpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "KalturaPlayerRNViewAPI";

  public NativeKalturaPlayerAPISpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Routes through the event emitter callback inherited from the base module; being final,
   * subclasses can choose the payload but not the event name.
   */
  public final void emitOnValueChanged(ReadableMap value) {
    mEventEmitterCallback.invoke("onValueChanged", value);
  }

  /**
   * JavaScript numbers arrive as double, so ids, seconds, bitrates and sizes are doubles even
   * when whole.
   */
  @ReactMethod
  public abstract void setup(double partnerId, ReadableMap options);

  /**
   * Takes an id next to the source map, whereas playNewMedia takes the source alone.
   */
  @ReactMethod
  public abstract void load(String id, ReadableMap source);

  @ReactMethod
  public abstract void playNewMedia(ReadableMap source);

  @ReactMethod
  public abstract void play();

  @ReactMethod
  public abstract void pause();

  @ReactMethod
  public abstract void destroy();

  @ReactMethod
  public abstract void seekTo(double seconds);

  @ReactMethod
  public abstract void setKeepAwake(boolean keepAwake);

  @ReactMethod
  public abstract void setDisableAudioTracks(boolean disableAudioTracks);

  @ReactMethod
  public abstract void setDisableVideoTracks(boolean disableVideoTracks);

  @ReactMethod
  public abstract void setDisableTextTracks(boolean disableTextTracks);

  @ReactMethod
  public abstract void setVolume(double volume);

  @ReactMethod
  public abstract void replay();

  /**
   * The config comes as one string rather than a ReadableMap like setup's options, as do the style
   * in setSubtitleStyle and the buffers in updateLoadControlBuffers.
   */
  @ReactMethod
  public abstract void updateYouboraConfig(String youboraConfig);

  /**
   * batchSize is boxed so JavaScript can omit it, and implementations must handle null.
   */
  @ReactMethod
  public abstract void initThumbnails(double duration, double step, @Nullable Double batchSize);

  @ReactMethod
  public abstract void requestThumbnailInfo(double timeMs);

  @ReactMethod
  public abstract void requestThumbnailFromStart(String state);

  /**
   * viewId is a double for the same reason as the numbers described at setup.
   */
  @ReactMethod
  public abstract void setThumbnailsSource(double viewId, String source, boolean clearBefore);

  @ReactMethod
  public abstract void setPlayerVisibility(boolean isVisible);

  @ReactMethod
  public abstract void setAutoplay(boolean isAutoplay);

  @ReactMethod
  public abstract void setSubtitleStyle(String style);

  @ReactMethod
  public abstract void setMaxBitrate(double maxBitrate);

  @ReactMethod
  public abstract void changePlaybackRate(double playbackRate);

  @ReactMethod
  public abstract void setMedia(ReadableMap media);

  /**
   * The frame arrives as four doubles in width, height, x, y order.
   */
  @ReactMethod
  public abstract void setFrame(double width, double height, double x, double y);

  @ReactMethod
  public abstract void prepare();

  @ReactMethod
  public abstract void changeTrack(String trackId);

  @ReactMethod
  public abstract void stop();

  @ReactMethod
  public abstract void updateLoadControlBuffers(String loadControlBuffers);

}

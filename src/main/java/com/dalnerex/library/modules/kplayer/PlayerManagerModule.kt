/*
 * Bridges the React Native player API onto the static PKPlayerWrapper, mostly by forwarding each
 * call unchanged. Numeric arguments arrive as JavaScript doubles and are truncated to Int where
 * the wrapper takes integers. Option maps are turned into JSON strings through a recursive
 * ReadableMap conversion and Gson. Construction hands the React context to both wrapper
 * singletons. Player events can reach JavaScript only after setup has run, because setup is where
 * the event listener gets registered.
 */
package com.dalnerex.library.modules.kplayer

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.google.gson.Gson
import com.dalnerex.NativeKalturaPlayerAPISpec
import com.dalnerex.library.modules.kplayer.model.EventsManager

class PlayerManagerModule(reactContext: ReactApplicationContext) : NativeKalturaPlayerAPISpec(reactContext) {
  private val gson = Gson()

  /**
   * The wrappers keep the context in shared static fields, so each newly constructed module
   * replaces the context used by every earlier one.
   */
  init {
    PKPlayerWrapper.reactContext = reactContext
    PKDownloadWrapper.reactContext = reactContext
  }

  override fun changePlaybackRate(rate: Double) {
    PKPlayerWrapper.changePlaybackRate(rate)
  }

  override fun changeTrack(trackId: String?) {
    PKPlayerWrapper.changeTrack(trackId)
  }

  override fun destroy() {
    PKPlayerWrapper.destroy()
  }

  /**
   * A null batchSize becomes 0 before it reaches the wrapper.
   */
  override fun initThumbnails(duration: Double, step: Double, batchSize: Double?) {
    // FIXME : Handle `step`. NOT SUPPORTED YET
    PKPlayerWrapper.initThumbnails(duration, batchSize?.toInt() ?: 0)
  }

  override fun load(assetId: String?, options: ReadableMap?) {
    // A null options map is passed on as an empty string, not as "{}".
    PKPlayerWrapper.load(assetId, convertReadableMapToJsonString(options))
  }

  override fun pause() {
    PKPlayerWrapper.pause()
  }

  override fun play() {
    PKPlayerWrapper.play()
  }

  override fun playNewMedia(options: ReadableMap?) {
    PKPlayerWrapper.playNewMedia(convertReadableMapToJsonString(options))
  }

  override fun prepare() {
    PKPlayerWrapper.prepare()
  }

  override fun replay() {
    PKPlayerWrapper.replay()
  }

  override fun requestThumbnailFromStart(state: String?) {
    PKPlayerWrapper.requestThumbnailFromStart(state)
  }

  override fun requestThumbnailInfo(timeMs: Double) {
    PKPlayerWrapper.requestThumbnailInfo(timeMs)
  }

  override fun seekTo(position: Double) {
    PKPlayerWrapper.seekTo(position)
  }

  override fun setAutoplay(value: Boolean) {
    PKPlayerWrapper.setAutoplay(value)
  }

  override fun setKeepAwake(value: Boolean) {
    TODO("implemented just for IOS")
  }

  override fun setDisableAudioTracks(isDisabled: Boolean) {
    PKPlayerWrapper.setDisableAudioTracks(isDisabled)
  }

  override fun setDisableTextTracks(isDisabled: Boolean) {
    PKPlayerWrapper.setDisableTextTracks(isDisabled)
  }

  override fun setDisableVideoTracks(isDisabled: Boolean) {
    PKPlayerWrapper.setDisableVideoTracks(isDisabled)
  }

  override fun setFrame(width: Double, height: Double, x: Double, y: Double) {
    // toInt truncates toward zero, so a frame of 320.9 by 180.5 at (10.4, 0.6) arrives as 320 by
    // 180 at (10, 0).
    PKPlayerWrapper.setFrame(width.toInt(), height.toInt(), x.toInt(), y.toInt())
  }

  override fun setMaxBitrate(bitrate: Double) {
    PKPlayerWrapper.setMaxBitrate(bitrate.toInt())
  }

  override fun setMedia(mediaEntry: ReadableMap?) {
    PKPlayerWrapper.setMedia(convertReadableMapToJsonString(mediaEntry))
  }

  override fun setPlayerVisibility(isVisible: Boolean) {
    PKPlayerWrapper.setPlayerVisibility(isVisible)
  }

  override fun setSubtitleStyle(subtitleStyle: String) {
    PKPlayerWrapper.setSubtitleStyle(subtitleStyle)
  }

  override fun setThumbnailsSource(viewId: Double, source: String?, clearBefore: Boolean) {
    PKPlayerWrapper.setThumbnailsSource(viewId.toInt(), source, clearBefore)
  }

  override fun setup(partnerId: Double, options: ReadableMap?) {
    // Until this runs, the shared EventsManager listener is its default no-op, so payloads given
    // to EventsManager.sendEvent are dropped; calling setup again rebinds the listener to this
    // module.
    EventsManager.setOnValueChangedListener(::emitOnValueChanged)
    PKPlayerWrapper.setup(partnerId.toInt(), convertReadableMapToJsonString(options))
  }

  override fun setVolume(volume: Double) {
    PKPlayerWrapper.setVolume(volume)
  }

  override fun stop() {
    PKPlayerWrapper.stop()
  }

  override fun updateLoadControlBuffers(loadControlBuffers: String?) {
    PKPlayerWrapper.updateLoadControlBuffers(loadControlBuffers)
  }

  override fun updateYouboraConfig(params: String?) {
    PKPlayerWrapper.updateYouboraConfig(params)
  }

  /**
   * Runs when React Native tears the module down, so the player is released along with the bridge.
   */
  override fun invalidate() {
    super.invalidate()
    PKPlayerWrapper.destroy()
  }

  companion object {
    const val NAME = "KalturaPlayerRNViewAPI"
  }

  /**
   * Recurses into nested maps; arrays are copied through toArrayList and left to Gson to
   * serialize.
   */
  private fun convertReadableMapToMap(readableMap: ReadableMap): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val iterator = readableMap.keySetIterator()

    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      when (readableMap.getType(key)) {
        // Null entries turn into empty strings, so the key stays in the JSON with the value "".
        ReadableType.Null -> map[key] = ""
        ReadableType.Boolean -> map[key] = readableMap.getBoolean(key)
        // Every number is read as a Double, so an integer 3 is serialized by Gson as 3.0.
        ReadableType.Number -> map[key] = readableMap.getDouble(key)
        ReadableType.String -> map[key] = readableMap.getString(key) ?: ""
        ReadableType.Map -> map[key] = convertReadableMapToMap(readableMap.getMap(key)!!)
        ReadableType.Array -> map[key] = readableMap.getArray(key)!!.toArrayList()
        else -> throw IllegalArgumentException("Unsupported type")
      }
    }
    return map
  }

  private fun convertReadableMapToJsonString(readableMap: ReadableMap?): String {
    return if (readableMap != null) {
      val map = convertReadableMapToMap(readableMap)
      gson.toJson(map) // Convert the map to JSON string
    } else {
      ""
    }
  }
}

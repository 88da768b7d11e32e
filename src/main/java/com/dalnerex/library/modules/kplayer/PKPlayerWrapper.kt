/*
 * Keeps a single KalturaPlayer in a private field: setup creates it and wires its listener, the
 * control methods forward to it, and destroy releases it together with its view and the
 * ThumbnailManager. Setup, framing, thumbnails and events all return early without reactContext,
 * which is read on each call rather than captured. Media reaches the player two ways: load hands
 * an entry over at once, while setMedia only stores it in MediaEntryManager until prepare plays
 * it.
 */
package com.dalnerex.library.modules.kplayer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dalnerex.library.modules.kplayer.model.EventsManager
import com.dalnerex.library.modules.kplayer.model.MediaEntryManager
import com.dalnerex.library.modules.kplayer.model.thumbnails.ThumbnailManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.kaltura.playkit.PKMediaEntry
import com.kaltura.tvplayer.KalturaPlayer

/**
 * The one player of the app, driven by PlayerManagerModule. Times from JavaScript are in seconds
 * (thumbnail times in milliseconds); the player works in milliseconds. Every player event goes to
 * JavaScript as JSON with a "type", through EventsManager. Calls before setup do nothing.
 */
object PKPlayerWrapper {
  var reactContext: ReactApplicationContext? = null

  private var player: KalturaPlayer? = null
  private val gson = Gson()

  /**
   * Replaces any previous player. The options may carry "autoplay".
   */
  fun setup(partnerId: Int, options: String) {
    val context = reactContext ?: return
    // Releasing the previous player first also removes its view and drops the thumbnails bound to
    // it.
    destroy()
    val newPlayer = KalturaPlayer(context, partnerId)
    // The listener is bound to this instance, so each event reads state from the player that
    // raised it, even after a later setup replaces the field.
    newPlayer.addListener { event -> sendPlayerEvent(newPlayer, event) }
    // Blank options are skipped rather than parsed; without an "autoplay" key the player's own
    // default stays.
    if (options.isNotBlank()) {
      gson.fromJson(options, JsonObject::class.java).get("autoplay")?.let { newPlayer.setAutoPlay(it.asBoolean) }
    }
    player = newPlayer
  }

  /**
   * Loads the asset described by the options (entry fields, "startPosition" in seconds) under
   * the asset's id. Unlike setMedia, the entry keeps its media type, so live assets stay live.
   */
  fun load(assetId: String?, options: String) {
    val player = player ?: return
    val json = options.ifBlank { "{}" }
    // The same JSON is read twice: once as the media entry and once as a plain object to pick out
    // startPosition.
    val entry = gson.fromJson(json, PKMediaEntry::class.java).setId(assetId)
    // Seconds become milliseconds, so 12.5 becomes 12500, and the position is set before the entry
    // is handed to the player.
    gson.fromJson(json, JsonObject::class.java).get("startPosition")?.let {
      player.setStartPosition(secondsToMs(it.asDouble))
    }
    player.setMedia(entry)
  }

  /**
   * Keeps the entry until prepare gives it to the player.
   */
  fun setMedia(mediaEntry: String) {
    MediaEntryManager.setMediaEntry(mediaEntry)
  }

  fun prepare() {
    player?.let { MediaEntryManager.play(it, 0) }
  }

  fun playNewMedia(mediaEntry: String) {
    setMedia(mediaEntry)
    prepare()
  }

  fun play() {
    player?.play()
  }

  fun pause() {
    player?.pause()
  }

  fun stop() {
    player?.stop()
  }

  fun replay() {
    player?.replay()
  }

  fun seekTo(position: Double) {
    // The value is truncated to whole milliseconds: 90.2504 s seeks to 90250 ms.
    player?.seek(secondsToMs(position))
  }

  fun setVolume(volume: Double) {
    player?.setVolume(volume.toFloat())
  }

  fun changePlaybackRate(rate: Double) {
    player?.setPlaybackRate(rate.toFloat())
  }

  fun changeTrack(trackId: String?) {
    trackId?.let { player?.changeTrack(it) }
  }

  fun setDisableAudioTracks(isDisabled: Boolean) {
    player?.setTrackTypeDisabled("audio", isDisabled)
  }

  fun setDisableVideoTracks(isDisabled: Boolean) {
    player?.setTrackTypeDisabled("video", isDisabled)
  }

  fun setDisableTextTracks(isDisabled: Boolean) {
    player?.setTrackTypeDisabled("text", isDisabled)
  }

  fun setMaxBitrate(bitrate: Int) {
    player?.setMaxBitrate(bitrate.toLong())
  }

  fun setAutoplay(value: Boolean) {
    player?.setAutoPlay(value)
  }

  fun setSubtitleStyle(subtitleStyle: String) {
    player?.setSubtitleStyle(subtitleStyle)
  }

  fun updateLoadControlBuffers(loadControlBuffers: String?) {
    player?.setLoadControlBuffers(loadControlBuffers)
  }

  fun updateYouboraConfig(params: String?) {
    player?.updatePluginConfig("youbora", params)
  }

  /**
   * Puts the player's view behind the React views of the current activity, at the given pixels.
   */
  fun setFrame(width: Int, height: Int, x: Int, y: Int) {
    // Sizes and offsets are used as pixels, with no density scaling; without a player or a current
    // activity nothing happens.
    val view = player?.playerView ?: return
    val activity = reactContext?.currentActivity ?: return
    // The activity and view are captured now, while the view work itself runs later on the UI
    // thread.
    UiThreadUtil.runOnUiThread {
      val params = FrameLayout.LayoutParams(width, height).apply {
        leftMargin = x
        topMargin = y
      }
      val content = activity.findViewById<View>(android.R.id.content) as ViewGroup
      // When the view is already inside this content view, only its size and margins change, and
      // its place in the stacking order is kept.
      if (view.parent === content) {
        view.layoutParams = params
      } else {
        (view.parent as? ViewGroup)?.removeView(view)
        // A view can have only one parent, hence the removal above; index 0 draws first, which
        // puts the player behind the React views.
        content.addView(view, 0, params)
      }
    }
  }

  fun setPlayerVisibility(isVisible: Boolean) {
    val view = player?.playerView ?: return
    UiThreadUtil.runOnUiThread { view.visibility = if (isVisible) View.VISIBLE else View.GONE }
  }

  /**
   * The step comes from the media's thumbnail track, not from JavaScript. Nothing happens for a
   * media without one. The list of the previous media is dropped first.
   */
  fun initThumbnails(duration: Double, batchSize: Int) {
    // Nothing happens without a player, a loaded media entry or an image track on that entry.
    val track = player?.mediaEntry?.imageTrack ?: return
    // Between reset and init, the track's duration becomes the step and its URL the template; the
    // duration argument is truncated, so 1500.9 becomes 1500.
    thumbnails()?.apply {
      reset()
      mStepMs = track.duration.toInt()
      templateUrl = track.url
      init(duration.toInt(), batchSize)
    }
  }

  fun requestThumbnailInfo(timeMs: Double) {
    thumbnails()?.requestThumbnailByMs(timeMs.toInt())
  }

  fun requestThumbnailFromStart(state: String?) {
    state?.let { thumbnails()?.requestThumbnailFromStart(it) }
  }

  /**
   * Glide and the views work on the UI thread. A null source clears the view.
   */
  fun setThumbnailsSource(viewId: Int, source: String?, clearBefore: Boolean) {
    val thumbnails = thumbnails() ?: return
    // The manager is looked up on the calling thread, and only the view update is posted, with a
    // null source passed on as an empty string.
    UiThreadUtil.runOnUiThread { thumbnails.setThumbnailsSource(viewId, source ?: "", clearBefore) }
  }

  /**
   * Releases the player and its view, and the thumbnails with their cached files (Glide finds
   * those only off the UI thread, as on the bridge's).
   */
  @JvmStatic
  fun destroy() {
    // The old player is destroyed at once, but removing its view is posted to the UI thread, so
    // the view can stay attached briefly after the field is null.
    player?.let { old ->
      old.destroy()
      val view = old.playerView
      UiThreadUtil.runOnUiThread { (view.parent as? ViewGroup)?.removeView(view) }
    }
    player = null
    // Runs even when there was no player, so a bare destroy also drops the thumbnails.
    ThumbnailManager.destroy()
  }

  private fun thumbnails(): ThumbnailManager? {
    val context = reactContext ?: return null
    return player?.let { ThumbnailManager.getInstance(context, it) }
  }

  private fun secondsToMs(seconds: Double) = (seconds * 1000).toLong()

  private fun sendPlayerEvent(player: KalturaPlayer, event: KalturaPlayer.Event) {
    val context = reactContext ?: return
    val json = JsonObject()
    json.addProperty("type", eventType(event))
    when (event) {
      KalturaPlayer.Event.STATE_CHANGED -> json.addProperty("state", player.state.name)
      KalturaPlayer.Event.DURATION_CHANGED -> {
        // Milliseconds go back to fractional seconds: 125500 is sent as 125.5.
        json.addProperty("duration", player.duration / 1000.0)
        json.addProperty("isLive", player.isLive())
      }
      KalturaPlayer.Event.PLAYHEAD_UPDATED -> json.addProperty("position", player.currentPosition / 1000.0)
      // Both track events send the whole list with each track's selected flag, not just the track
      // that changed.
      KalturaPlayer.Event.TRACKS_AVAILABLE, KalturaPlayer.Event.TRACK_CHANGED -> json.add("tracks", tracksJson(player))
      KalturaPlayer.Event.VOLUME_CHANGED -> json.addProperty("volume", player.volume)
      KalturaPlayer.Event.PLAYBACK_RATE_CHANGED -> json.addProperty("rate", player.playbackRate)
    }
    EventsManager.sendEvent(context, json.toString())
  }

  private fun tracksJson(player: KalturaPlayer): JsonArray {
    val tracks = JsonArray()
    player.tracks.forEach { track ->
      tracks.add(JsonObject().apply {
        addProperty("id", track.id)
        addProperty("type", track.type)
        addProperty("language", track.language)
        addProperty("bitrate", track.bitrate)
        addProperty("selected", track.selected)
      })
    }
    return tracks
  }

  /**
   * STATE_CHANGED becomes "stateChanged".
   */
  private fun eventType(event: KalturaPlayer.Event): String {
    // Lower-cases the name, splits it on underscores and capitalises each word after the first:
    // PLAYHEAD_UPDATED gives "playheadUpdated", and a name without underscores stays one
    // lower-case word.
    val words = event.name.lowercase().split('_')
    return words.first() + words.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercase) }
  }
}

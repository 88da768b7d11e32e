// Stand-in for the player SDK's player (not served): a plain player with no network or decoding.
// It holds the entry, position, state and settings, advances the position on the main looper
// while playing, and fires the events its listeners get. Times are in milliseconds.
package com.kaltura.tvplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.kaltura.playkit.PKMediaEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class KalturaPlayer {
  public enum State { IDLE, READY, PLAYING, PAUSED, ENDED }

  public enum Event {
    STATE_CHANGED, DURATION_CHANGED, TRACKS_AVAILABLE, TRACK_CHANGED, PLAYHEAD_UPDATED,
    VOLUME_CHANGED, PLAYBACK_RATE_CHANGED
  }

  public interface Listener {
    void onEvent(Event event);
  }

  public static class ThumbnailInfo {
    private final String url;

    ThumbnailInfo(String url) { this.url = url; }

    public String getUrl() { return url; }
  }

  static final long TICK_MS = 1000;

  private final int partnerId;
  private final View playerView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Set<String> disabledTrackTypes = new HashSet<>();
  private final Map<String, String> pluginConfigs = new HashMap<>();
  private final Runnable tick = this::tick;
  private PKMediaEntry mediaEntry;
  private State state = State.IDLE;
  private long position;
  private long startPosition;
  private boolean autoPlay;
  private float volume = 1f;
  private float playbackRate = 1f;
  private long maxBitrate;
  private String subtitleStyle;
  private String loadControlBuffers;

  public KalturaPlayer(Context context, int partnerId) {
    this.partnerId = partnerId;
    // An empty FrameLayout that never shows video, unlike the SDK's player view.
    this.playerView = new FrameLayout(context);
  }

  public void addListener(Listener listener) { listeners.add(listener); }

  public View getPlayerView() { return playerView; }

  public PKMediaEntry getMediaEntry() { return mediaEntry; }

  public State getState() { return state; }

  public long getCurrentPosition() { return position; }

  public long getDuration() { return mediaEntry == null ? 0 : mediaEntry.getDuration(); }

  public boolean isLive() {
    return mediaEntry != null && mediaEntry.getMediaType() == PKMediaEntry.MediaEntryType.Live;
  }

  public float getVolume() { return volume; }

  public float getPlaybackRate() { return playbackRate; }

  public void setStartPosition(long startPosition) { this.startPosition = startPosition; }

  public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

  /** Loads the entry at the start position set before, then plays it if autoplay is on. */
  public void setMedia(PKMediaEntry entry) {
    if (entry == null) {
      Log.e("KalturaPlayer", "setMedia: no media entry");
      return;
    }
    handler.removeCallbacks(tick);
    mediaEntry = entry;
    position = Math.max(0, startPosition);
    startPosition = 0;
    setState(State.READY);
    fire(Event.DURATION_CHANGED);
    updateTracks(null);
    if (autoPlay) {
      play();
    }
  }

  public void play() {
    if (state == State.IDLE || state == State.PLAYING) {
      return;
    }
    if (state == State.ENDED) {
      position = 0;
    }
    setState(State.PLAYING);
    handler.postDelayed(tick, TICK_MS);
  }

  public void pause() {
    if (state == State.PLAYING) {
      handler.removeCallbacks(tick);
      setState(State.PAUSED);
    }
  }

  /** Keeps the entry; setMedia must be called again before playing. */
  public void stop() {
    handler.removeCallbacks(tick);
    position = 0;
    setState(State.IDLE);
  }

  public void replay() {
    seek(0);
    play();
  }

  public void seek(long positionMs) {
    long duration = getDuration();
    position = Math.max(0, isLive() || duration <= 0 ? positionMs : Math.min(positionMs, duration));
    fire(Event.PLAYHEAD_UPDATED);
  }

  public void setVolume(float volume) {
    this.volume = Math.max(0f, Math.min(1f, volume));
    fire(Event.VOLUME_CHANGED);
  }

  public void setPlaybackRate(float rate) {
    playbackRate = rate;
    fire(Event.PLAYBACK_RATE_CHANGED);
  }

  /** Video tracks above the maximum are not offered; zero or less lifts the limit. */
  public void setMaxBitrate(long maxBitrate) {
    this.maxBitrate = maxBitrate;
    updateTracks(null);
  }

  public void setTrackTypeDisabled(String type, boolean disabled) {
    if (disabled) {
      disabledTrackTypes.add(type);
    } else {
      disabledTrackTypes.remove(type);
    }
    updateTracks(null);
  }

  /** Selects an offered track in place of the one of its type; an unknown id is ignored. */
  public void changeTrack(String trackId) {
    for (PKMediaEntry.Track track : getTracks()) {
      if (track.id != null && track.id.equals(trackId)) {
        updateTracks(track);
        fire(Event.TRACK_CHANGED);
        return;
      }
    }
  }

  /** The entry's tracks that are offered: type not disabled, video within the maximum bitrate. */
  public List<PKMediaEntry.Track> getTracks() {
    List<PKMediaEntry.Track> offered = new ArrayList<>();
    if (mediaEntry != null && mediaEntry.getTracks() != null) {
      for (PKMediaEntry.Track track : mediaEntry.getTracks()) {
        boolean overMax = "video".equals(track.type) && maxBitrate > 0 && track.bitrate > maxBitrate;
        if (!disabledTrackTypes.contains(track.type) && !overMax) {
          offered.add(track);
        }
      }
    }
    return offered;
  }

  /**
   * The style is only stored and nothing reads subtitleStyle, whereas the SDK's player restyles
   * its subtitles with the settings it is given.
   */
  public void setSubtitleStyle(String style) { subtitleStyle = style; }

  /**
   * The buffers are only stored and nothing reads loadControlBuffers, whereas the SDK's player
   * sets its buffering from them.
   */
  public void setLoadControlBuffers(String buffers) { loadControlBuffers = buffers; }

  /**
   * The config lands in pluginConfigs, which nothing reads; no plugin is loaded here, unlike the
   * SDK, which hands each config to its plugin.
   */
  public void updatePluginConfig(String pluginName, String config) { pluginConfigs.put(pluginName, config); }

  /** Thumbnail n (from 1) covers [(n - 1) * duration, n * duration) of the entry's image track. */
  public ThumbnailInfo getThumbnailInfo(long positionMs) {
    PKMediaEntry.ImageTrack track = mediaEntry == null ? null : mediaEntry.getImageTrack();
    if (track == null || track.url == null || track.duration <= 0) {
      return null;
    }
    return new ThumbnailInfo(track.url.replace("$Number$", String.valueOf(positionMs / track.duration + 1)));
  }

  /** Stops, drops the entry and the listeners. */
  public void destroy() {
    stop();
    mediaEntry = null;
    listeners.clear();
  }

  private void tick() {
    long duration = getDuration();
    // Nothing is played, so the position grows only by TICK_MS times the rate: at rate 1.5 it
    // gains 1500 ms per tick. The SDK's player reports where its playback actually is.
    position += (long) (TICK_MS * playbackRate);
    if (!isLive() && duration > 0 && position >= duration) {
      position = duration;
      fire(Event.PLAYHEAD_UPDATED);
      setState(State.ENDED);
    } else {
      fire(Event.PLAYHEAD_UPDATED);
      handler.postDelayed(tick, TICK_MS);
    }
  }

  /** Keeps each selected track that is still offered, else selects the first offered of a type. */
  private void updateTracks(PKMediaEntry.Track chosen) {
    if (mediaEntry == null || mediaEntry.getTracks() == null) {
      return;
    }
    List<PKMediaEntry.Track> offered = getTracks();
    Set<String> selectedTypes = new HashSet<>();
    for (PKMediaEntry.Track track : mediaEntry.getTracks()) {
      if (chosen != null && Objects.equals(track.type, chosen.type)) {
        track.selected = track == chosen;
      }
      track.selected &= offered.contains(track);
      if (track.selected) {
        selectedTypes.add(track.type);
      }
    }
    for (PKMediaEntry.Track track : offered) {
      if (selectedTypes.add(track.type)) {
        track.selected = true;
      }
    }
    if (chosen == null) {
      fire(Event.TRACKS_AVAILABLE);
    }
  }

  private void setState(State newState) {
    if (state != newState) {
      state = newState;
      fire(Event.STATE_CHANGED);
    }
  }

  private void fire(Event event) {
    for (Listener listener : listeners) {
      listener.onEvent(event);
    }
  }
}

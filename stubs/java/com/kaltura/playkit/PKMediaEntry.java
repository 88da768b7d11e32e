// Stand-in for the player SDK's media entry (not served): read with Gson from the JSON the
// bridge builds. Durations are in milliseconds.
package com.kaltura.playkit;

import java.util.List;
import java.util.Map;

public class PKMediaEntry {
  /**
   * The SDK's enum also has DvrLive and Unknown; those names have no constant here, so Gson leaves
   * mediaType null for such an entry.
   */
  public enum MediaEntryType { Vod, Live }

  private String id;
  private long duration;
  private MediaEntryType mediaType;
  private Map<String, String> metadata;
  private List<Track> tracks;
  private ImageTrack imageTrack;

  /** An audio, video or text track; type is "audio", "video" or "text". */
  public static class Track {
    public String id;
    public String type;
    public String language;
    public long bitrate;
    public boolean selected;
  }

  /** Thumbnails: url is a template with $Number$, duration is each thumbnail's span. */
  public static class ImageTrack {
    public String url;
    public long duration;
  }

  public PKMediaEntry setId(String id) {
    this.id = id;
    return this;
  }

  public PKMediaEntry setMediaType(MediaEntryType mediaType) {
    this.mediaType = mediaType;
    return this;
  }

  public String getId() { return id; }

  public long getDuration() { return duration; }

  public MediaEntryType getMediaType() { return mediaType; }

  public Map<String, String> getMetadata() { return metadata; }

  public List<Track> getTracks() { return tracks; }

  public ImageTrack getImageTrack() { return imageTrack; }
}

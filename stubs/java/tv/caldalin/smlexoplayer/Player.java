// Stand-in for the maker's player tv.caldalin.smlexoplayer.Player (built on its shrunk ExoPlayer).
// Plain: it downloads and decodes nothing. load() takes the media item and goes BUFFERING, then
// READY; its text tracks are the item's subtitle sources, the first in a preferred language
// selected. The position runs with the clock while READY and playing; seekTo moves it (BUFFERING,
// then READY again); stop() goes IDLE. Analytics listeners hear of a change before event listeners.
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.w0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Player {
    // States 1 idle, 2 buffering, 3 ready; track types 0 audio, 1 video, 2 text.
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int TRACK_TYPE_TEXT = 2;
    private static final long TIME_UNSET = -9223372036854775807L;

    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason);

        void onSeekProcessed();

        void onTracksChanged(TrackInfo[][] trackInfos, int[] selections);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onPlayerError(w0 error);
    }

    public interface TextOutput {
        void onCues(List<Cue> cues);
    }

    public interface MediaDrmCallback {
        byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException;

        byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
                throws MediaDrmCallbackException;
    }

    public static class TrackInfo {
        public final String id;
        public final String mimeType;
        public final String language;

        public TrackInfo(String id, String mimeType, String language) {
            this.id = id;
            this.mimeType = mimeType;
            this.language = language;
        }
    }

    public static class MediaItem {
        public static class SubtitleSource {
            public final String uri;
            public final String mimeType;
            public final String language;

            public SubtitleSource(String uri, String mimeType, String language) {
                this.uri = uri;
                this.mimeType = mimeType;
                this.language = language;
            }
        }

        public final String uri;
        public long startPosition;
        public List<String> preferredAudioLanguages;
        public List<String> preferredTextLanguages;
        public List<SubtitleSource> subtitles;
        public Map<String, String> drmProperties;
        public MediaDrmCallback drmCallback;

        public MediaItem(String uri, long startPosition) {
            this.uri = uri;
            this.startPosition = startPosition;
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private MediaItem mediaItem;
    private TrackInfo[][] tracks = {new TrackInfo[0], new TrackInfo[0], new TrackInfo[0]};
    private final int[] selected = {-1, -1, -1};
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean muted;
    private long positionMs;
    private long positionClockMs;

    public Player(Context context) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        // Nothing is decoded here, so there are never cues to give it.
    }

    public void load(MediaItem item) {
        mediaItem = item;
        List<TrackInfo> text = new ArrayList<>();
        if (item.subtitles != null) {
            for (MediaItem.SubtitleSource source : item.subtitles) {
                text.add(new TrackInfo(source.uri, source.mimeType, source.language));
            }
        }
        tracks = new TrackInfo[][] {new TrackInfo[0], new TrackInfo[0], text.toArray(new TrackInfo[0])};
        selected[TRACK_TYPE_TEXT] = -1;
        if (item.preferredTextLanguages != null) {
            for (String language : item.preferredTextLanguages) {
                for (int i = 0; i < text.size() && selected[TRACK_TYPE_TEXT] < 0; i++) {
                    if (language.equals(text.get(i).language)) {
                        selected[TRACK_TYPE_TEXT] = i;
                    }
                }
            }
        }
        positionMs = item.startPosition == TIME_UNSET ? 0 : item.startPosition;
        setState(STATE_BUFFERING);
        tracksChanged();
        setState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady != this.playWhenReady) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
            setState(STATE_READY);
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        analyticsListeners.clear();
        state = STATE_IDLE;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        boolean running = state == STATE_READY && playWhenReady;
        return positionMs + (running ? SystemClock.elapsedRealtime() - positionClockMs : 0);
    }

    /** Unknown: nothing is parsed, so the media's duration is never learnt. */
    public long getDuration() {
        return TIME_UNSET;
    }

    public long getStartPosition() {
        return mediaItem != null ? mediaItem.startPosition : TIME_UNSET;
    }

    public int getTrackCount(int type) {
        return tracks[type].length;
    }

    public TrackInfo getTrackInfo(int type, int index) {
        return tracks[type][index];
    }

    public int getSelectedTrack(int type) {
        return selected[type];
    }

    public int getPlayingTrack(int type) {
        return state != STATE_IDLE ? selected[type] : -1;
    }

    public void selectTrack(int type, int index) {
        selected[type] = index;
        tracksChanged();
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        // Nothing is drawn here, so the surface is not kept.
    }

    /** No video is decoded, so there is no format, no decoder counters, and every stat is 0. */
    public Format getVideoFormat() {
        return null;
    }

    public DecoderCounters getVideoDecoderCounters() {
        return null;
    }

    public PlayerStats getStats() {
        return new PlayerStats();
    }

    private AnalyticsListener.EventTime now() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), getCurrentPosition());
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        state = newState;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlaybackStateChanged(now(), newState);
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void tracksChanged() {
        int[] none = new int[0];
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onTracksChanged(now(), tracks, new int[tracks.length], none, none);
        }
        for (EventListener listener : listeners) {
            listener.onTracksChanged(tracks, selected.clone());
        }
    }
}

/*
 * Wraps a Player behind a proxy that native code drives: calls annotated UsedByNative mostly run
 * their work on one private handler thread and hand back the result, and player events flow back
 * out through the native callback methods, tagged with the two stored native context values. init
 * creates the player and records the media link, but loading waits until the first seek that finds
 * the player idle; that seek parses the link's query parameters into a media item with subtitle,
 * language and DRM settings. While a player is attached, a task repeating every 200 ms reports
 * position and buffering. An optional profiler records named start and stop tasks from load, DRM,
 * format and state events and finishes at the first state other than buffering.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.v2.a0;
import com.google.android.exoplayer2.w0;

import dev.cobalt.util.UsedByNative;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tv.caldalin.smlexoplayer.AnalyticsListener;
import tv.caldalin.smlexoplayer.Player;
import tv.caldalin.smlexoplayer.PlayerStats;
import tv.caldalin.smlexoplayer.SimpleAnalyticsListener;

class PlayerProxy {

    private static final String TAG = "PlayerProxy";
    
    /**
     * Player playback-state values this class compares against; idle triggers the deferred load in
     * seek, buffering is counted for stats, and ready feeds the stats reporter.
     */
    private static final int PLAYBACK_STATE_IDLE = 1;
    private static final int PLAYBACK_STATE_BUFFERING = 2;
    private static final int PLAYBACK_STATE_READY = 3;

    @UsedByNative
    private static class ProxyArgs {}

    /**
     * Single thread on which the player is created and on which most player calls and field writes
     * are run, so they stay on one thread.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    /**
     * Posts a Runnable to the handler; each SyncCall.get in this class is handed this executor.
     */
    private final SyncCall.Poster executor;
    /**
     * Repeating media-info report; one fixed instance so removeCallbacks in cancelStateUpdate can
     * find and drop it.
     */
    private final Runnable updateTask;

    private Context context;
    /**
     * Passed to the nativeOnProxy* callbacks, while smlNativeContext is passed to the subtitle and
     * track callbacks; both start at 0 until native code sets them.
     */
    private long nativeContext;
    private long smlNativeContext;
    private ExtendedStarboardBridge bridge;
    private Player player;
    private PlayerEventListener playerListener;
    private boolean subtitlesEnabled;
    private final SubtitleListener subtitleListener;
    private final SubtitleRenderer subtitleRenderer;
    private Rect bounds;
    /**
     * Link given to init, kept until the first seek on an idle player loads it; cleared once
     * parsed so a later idle seek does not load it again.
     */
    private String pendingUrl;
    private String mediaUrl;
    /**
     * Last state reported by PlayerEventListener; both listeners skip states equal to it.
     */
    private int playbackState;
    /**
     * Starts at -1 on each load so the first buffering after loading brings it to 0; seeks
     * subtract one so the buffering they cause is not counted.
     */
    private int bufferingCount;
    private CaptionStyleConfig captionStyle;
    /**
     * Mute wanted while no player exists; init applies it to the new player and then clears it.
     */
    private boolean muted;
    /**
     * When true, every load of a pending link starts a new profiling session.
     */
    private boolean profileOnLoad;
    private boolean profiling;
    private final StatsReporter statsReporter;

    /**
     * Cached caption colours, edge and typeface, starting from CaptionStyleCompat.DEFAULT;
     * setSubtitlesStyle changes one field at a time and rebuilds the whole style from all of them.
     */
    private static class CaptionStyleConfig {

        public int foregroundColor;
        public int backgroundColor;
        public int windowColor;
        public int edgeType;
        public int edgeColor;
        public Typeface typeface;

        private CaptionStyleConfig() {
            foregroundColor = CaptionStyleCompat.DEFAULT.foregroundColor;
            backgroundColor = CaptionStyleCompat.DEFAULT.backgroundColor;
            windowColor = CaptionStyleCompat.DEFAULT.windowColor;
            edgeType = CaptionStyleCompat.DEFAULT.edgeType;
            edgeColor = CaptionStyleCompat.DEFAULT.edgeColor;
            typeface = CaptionStyleCompat.DEFAULT.typeface;
        }
    }

    /**
     * Sends DRM license and provisioning requests through an HttpMediaDrmCallback, adding profiler
     * tasks around license requests.
     */
    private class DrmCallback implements Player.MediaDrmCallback {

        private final HttpMediaDrmCallback mediaDrmCallback;

        private DrmCallback(String url) {
            // The user agent is built from the application's visible label, so requests identify
            // the host app.
            String userAgentName = Util.getUserAgent(context, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgentName, null);
            mediaDrmCallback = new HttpMediaDrmCallback(url, dataSourceFactory);
        }

        /**
         * Header added to every license request; parseMediaUri fills these from the
         * keyRequestProperties parameter.
         */
        private void setKeyRequestProperty(String name, String value) {
            mediaDrmCallback.setKeyRequestProperty(name, value);
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
            if (profiling) {
                nativeProfilerTaskStart("DRM:ExecuteKeyRequest");
            }

            byte[] response = mediaDrmCallback.executeKeyRequest(uuid, request);

            if (profiling) {
                nativeProfilerTaskStop("DRM:ExecuteKeyRequest");
                nativeProfilerTaskStart("DRM:LoadKeys");
            }

            return response;
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
                throws MediaDrmCallbackException {
            return mediaDrmCallback.executeProvisionRequest(uuid, request);
        }
    }

    /**
     * Turns player analytics events into named profiler tasks while profiling is on; a task is
     * stopped by passing the same name used to start it.
     */
    private class ProfilerPlayerListener extends SimpleAnalyticsListener {

        /**
         * Start and stop are called back to back, so the format shows up as a zero-length marker;
         * the logcat line keeps the full text, the profiler name is capped at 110 characters plus
         * "...".
         */
        private void logDecoderInputFormat(Format format) {
            if (profiling) {
                String rendered = "DecoderInputFormat: " + Format.toLogString(format);
                Log.i(TAG, rendered);
                rendered = abbreviateEnd(rendered, 110);
                nativeProfilerTaskStart(rendered);
                nativeProfilerTaskStop(rendered);
            }
        }

        /**
         * Keeps the last n characters, e.g. a 100-character path with n 70 becomes "..." followed
         * by its final 70 characters; the tail is kept because it tends to differ between
         * segments.
         */
        private String abbreviateStart(String s, int n) {
            if (s.length() > n) {
                return "..." + s.substring(s.length() - n);
            }
            return s;
        }

        /**
         * Keeps the first n characters and appends "...", e.g. n 110 on a 150-character string
         * gives 113 characters.
         */
        private String abbreviateEnd(String s, int n) {
            if (s.length() > n) {
                return s.substring(0, n) + "...";
            }
            return s;
        }

        /**
         * Cancel, error and completion all stop the task that onLoadStarted opened; each
         * abbreviates the same path the same way, so the names match.
         */
        @Override
        public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                                   MediaLoadData mediaLoadData) {
            super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
            if (profiling) {
                Log.i(TAG, "LoadCanceled: " + loadEventInfo.uri);
                nativeProfilerTaskStop(abbreviateStart(loadEventInfo.uri.getPath(), 70));
            }
        }

        @Override
        public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
            super.onDrmKeysLoaded(eventTime);
            if (profiling) {
                nativeProfilerTaskStop("DRM:LoadKeys");
            }
        }

        @Override
        public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
                                              DecoderReuseEvaluation reuseEvaluation) {
            super.onVideoInputFormatChanged(eventTime, format, reuseEvaluation);
            logDecoderInputFormat(format);
        }

        @Override
        public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
            if (profiling) {
                Log.i(TAG, "LoadError: " + loadEventInfo.uri);
                nativeProfilerTaskStop(abbreviateStart(loadEventInfo.uri.getPath(), 70));
            }
        }

        @Override
        public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                                  MediaLoadData mediaLoadData) {
            super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
            if (profiling) {
                Log.i(TAG, "LoadStarted: " + loadEventInfo.uri);
                nativeProfilerTaskStart(abbreviateStart(loadEventInfo.uri.getPath(), 70));
            }
        }

        @Override
        public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                                    MediaLoadData mediaLoadData) {
            super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
            if (profiling) {
                Log.i(TAG, "LoadCompleted: " + loadEventInfo.uri);
                nativeProfilerTaskStop(abbreviateStart(loadEventInfo.uri.getPath(), 70));
            }
        }

        /**
         * Compares against playbackState, the last state PlayerEventListener stored, to skip
         * repeats; the order in which the two listeners are called decides whether that value is
         * already updated.
         */
        @Override
        public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
            super.onPlaybackStateChanged(eventTime, state);

            if (!profiling || state == playbackState) {
                return;
            }

            switch (state)
            {
                // Buffering ends the Prepare task opened in startProfiling and opens three tasks;
                // it returns so profiling keeps running.
                case PLAYBACK_STATE_BUFFERING:
                    nativeProfilerTaskStop("Prepare");
                    nativeProfilerTaskStart("GetTracks");
                    nativeProfilerTaskStart("RenderFirstFrame");
                    nativeProfilerTaskStart("Player:STATE_READY");
                    return;

                // Ready closes its own task and then falls through to finish profiling; any other
                // state finishes without closing a task.
                case PLAYBACK_STATE_READY:
                    nativeProfilerTaskStop("Player:STATE_READY");
                    break;
            }

            stopProfiling();
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
            super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
            if (profiling) {
                nativeProfilerTaskStop("RenderFirstFrame");
            }
        }

        @Override
        public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
                                              DecoderReuseEvaluation reuseEvaluation) {
            super.onAudioInputFormatChanged(eventTime, format, reuseEvaluation);
            logDecoderInputFormat(format);
        }

        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, Player.TrackInfo[][] trackInfos,
                                    int[] mixedMimeTypeAdaptationSupport, int[] preferredAudioLanguageIndices,
                                    int[] preferredAudioTextLanguageIndices) {
            super.onTracksChanged(eventTime, trackInfos, mixedMimeTypeAdaptationSupport, preferredAudioLanguageIndices,
                    preferredAudioTextLanguageIndices);
            if (profiling) {
                nativeProfilerTaskStop("GetTracks");
            }
        }

        /**
         * A player error ends the profiling session so no unfinished session stays open.
         */
        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, w0 error) {
            super.onPlayerError(eventTime, error);
            stopProfiling();
        }
    }

    /**
     * Forwards player state, video size, track and error events to native code and keeps the
     * buffering count and stats reporter up to date.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            // Only real transitions are forwarded; the same state arriving again with a different
            // playWhenReady is dropped.
            if (state != playbackState) {
                nativeOnProxyStateChanged(nativeContext, state, playWhenReady);
                playbackState = state;
                if (state == PLAYBACK_STATE_BUFFERING) {
                    bufferingCount++;
                } else if (state == PLAYBACK_STATE_READY) {
                    statsReporter.onPlaybackReady(mediaUrl);
                } else if (state == PLAYBACK_STATE_IDLE) {
                    statsReporter.onPlaybackIdle();
                }
            }
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Format format = player.getVideoFormat();
            String mimeType = (format != null) ? format.sampleMimeType : null;
            // Width is scaled by the pixel aspect ratio and truncated, e.g. width 720 with ratio
            // 1.5 reports 1080, while height is passed unchanged.
            int proxyWidth = (int) (width * pixelWidthHeightRatio);
            nativeOnProxyVideoSizeChanged(nativeContext, proxyWidth, height, mimeType);
        }

        @Override
        public void onTracksChanged(Player.TrackInfo[][] trackInfos, int[] selections) {
            nativeOnTracksChanged(smlNativeContext);
        }

        @Override
        public void onPlayerError(w0 error) {
            // The error type passed to native code is 1 when error.b is nonzero or the cause is an
            // a0.f, and 0 otherwise.
            int type = 0;
            if (error.b != 0 || error.getCause() instanceof a0.f) {
                type = 1;
            }
            nativeOnProxyError(nativeContext, type, error.getMessage());
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    }

    /**
     * Turns cue lists into subtitle packets for native code, but only while subtitles are enabled.
     */
    private class SubtitleListener implements Player.TextOutput {

        @Override
        public void onCues(List<Cue> cues) {
            if (!subtitlesEnabled) {
                return;
            }

            SubtitlePacket packet = null;
            // A non-empty cue list is rendered, while an empty one sends an empty packet; a null
            // render result sends nothing.
            if (!cues.isEmpty()) {
                if (subtitleRenderer != null) {
                    packet = subtitleRenderer.render(cues);
                }
            } else {
                packet = SubtitlePacket.empty();
            }

            if (packet != null) {
                nativeOnSubtitlePacket(smlNativeContext, packet);
            }
        }
    }

    /**
     * Starts the handler thread at once, so release must be called to end it; no player exists
     * until init.
     */
    public PlayerProxy(Context context, ExtendedStarboardBridge bridge) {
        this.context = context;
        nativeContext = 0;
        smlNativeContext = 0;
        this.bridge = bridge;

        handlerThread = new HandlerThread("PlayerProxyThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        executor = handler::post;
        // Each run of reportMediaInfo posts updateTask again, so once scheduled it repeats until
        // cancelStateUpdate removes it.
        updateTask = () -> reportMediaInfo();

        playerListener = new PlayerEventListener();
        subtitlesEnabled = false;
        subtitleListener = new SubtitleListener();
        subtitleRenderer = new SubtitleRenderer(context, null);
        bounds = new Rect();
        captionStyle = new CaptionStyleConfig();
        muted = false;
        profileOnLoad = true;
        profiling = false;

        statsReporter = new StatsReporter(context, handler, this);
    }

    public void enableStatsReporting() {
        statsReporter.setEnabled(true);
    }

    public void disableStatsReporting() {
        statsReporter.setEnabled(false);
    }

    /**
     * The player is released on the handler thread before quitSafely is called, so that work runs
     * before the thread ends.
     */
    public void release(){
        releasePlayer();
        handlerThread.quitSafely();
    }

    /**
     * After this the player field is null, so getters return their defaults and the next init
     * builds a new player.
     */
    public void releasePlayer() {
        stop();
        new SyncCall<>(() -> {
            if (player != null) {
                player.release();
                player = null;
            }
            return null;
        }).get(executor);
    }

    /**
     * Fills stats from the current player and returns false when stats is null or no player
     * exists.
     */
    public boolean populateStats(StatsReporter.Stats stats) {
        if (stats == null) {
            return false;
        }

        // Reads the field once so the null check and getStats see the same object even if
        // releasePlayer clears the field on the handler thread.
        Player p = player;
        if (p == null) {
            return false;
        }

        PlayerStats ps = p.getStats();

        // Picks the first positive rate: rendered, then format, then decoded; e.g. rendered 0 and
        // format 30 gives 30, and if all are 0 it reports 0.
        int videoFrameRate = (ps.renderedFrameRate > 0) ? ps.renderedFrameRate :
                ((ps.formatFrameRate > 0) ? ps.formatFrameRate : ps.decodedFrameRate);
        stats.frameRate = videoFrameRate;
        stats.bitrate = ps.bitrate;
        // Clamped because the count sits at -1 between a load or seek and the buffering that
        // follows it.
        stats.bufferingCount = Math.max(bufferingCount, 0);
        stats.droppedFrames = ps.droppedFrames;
        stats.videoWidth = ps.videoWidth;
        stats.videoHeight = ps.videoHeight;

        return true;
    }

    /**
     * Builds a media item from query parameters of linkArg; the link itself is not played, only
     * its src (or, if absent, uri) parameter.
     */
    private Player.MediaItem parseMediaUri(String linkArg) {
        Uri uri = Uri.parse(linkArg);
        String mediaUri = uri.getQueryParameter("src");
        if (mediaUri == null) {
            mediaUri = uri.getQueryParameter("uri");
        }
        // Start position defaults to the same constant that getStartPosition treats as no start
        // position, giving 0.
        Player.MediaItem mediaItem = new Player.MediaItem(mediaUri, -9223372036854775807L);

        String offset = uri.getQueryParameter("offset");
        if (offset != null) {
            try {
                // A non-numeric offset is logged and ignored, leaving the default start position.
                mediaItem.startPosition = Long.parseLong(offset);
            } catch (NumberFormatException e) {
                Log.e(TAG, "not numeric: " + offset);
            }
        }

        String audioLanguages = uri.getQueryParameter("preferredAudioLanguages");
        if (audioLanguages != null) {
            mediaItem.preferredAudioLanguages = splitCommaList(audioLanguages);
        }

        String textLanguages = uri.getQueryParameter("preferredSubtitlesLanguages");
        if (textLanguages != null) {
            mediaItem.preferredTextLanguages = splitCommaList(textLanguages);
        }

        // subtitleSources is a length-prefixed list whose entries look like
        // "url#mimeType=...&language=..."; the part after '#' is optional.
        String subtitleSources = uri.getQueryParameter("subtitleSources");
        if (subtitleSources != null) {
            mediaItem.subtitles = new ArrayList<>();
            List<String> parts = parseLengthPrefixedList(subtitleSources);
            for (String s : parts) {
                // String.split takes a regular expression; "#", "&" and "," carry no special
                // meaning there, so they split literally.
                List<String> fields = splitList(s, "#");
                if(fields.isEmpty()) {
                    continue;
                }

                String subtitleUri = fields.get(0);
                String language = null;
                String mimeType = null;
                if (fields.size() > 1) {
                    List<String> options = splitList(fields.get(1), "&");
                    HashMap<String, String> mediaOptions = parseKeyValues(options, "=");
                    mimeType = mediaOptions.get("mimeType");
                    language = mediaOptions.get("language");
                }

                // A subtitle with no mimeType option is treated as WebVTT.
                if (mimeType == null) {
                    mimeType = "text/vtt";
                }

                Player.MediaItem.SubtitleSource subtitlePart = new Player.MediaItem.SubtitleSource(subtitleUri, mimeType, language);
                mediaItem.subtitles.add(subtitlePart);
            }
        }

        String drmScheme = uri.getQueryParameter("drmScheme");
        String drmType = null;
        if (drmScheme != null) {
            // The map is created for any drmScheme, but stays empty when the scheme is not one of
            // the four names below, and then no license callback or multi-session flag is added.
            mediaItem.drmProperties = new HashMap<>();
            switch (drmScheme) {
                case "widevine":
                case "com.widevine.alpha":
                    drmType = "widevine";
                    break;

                case "playready":
                case "com.microsoft.playready":
                    drmType = "playready";
                    break;
            }

            if (drmType != null) {
                mediaItem.drmProperties.put("type", drmType);
            }

            if (mediaItem.drmProperties.containsKey("type")) {
                String drmLicenseUrl = uri.getQueryParameter("drmLicenseUrl");
                if (drmLicenseUrl != null) {
                    // The license callback is set only when a license URL is given; the
                    // multi-session flag below is added for any recognized scheme either way.
                    DrmCallback drmCallback = new DrmCallback(drmLicenseUrl);
                    String keyRequestProperties = uri.getQueryParameter("keyRequestProperties");
                    if (keyRequestProperties != null) {
                        // Header entries are length-prefixed "name:value" strings; e.g.
                        // "7:A:b:c:d" yields the name "A" with value "b:c:d", since only the first
                        // separator splits.
                        List<String> props = parseLengthPrefixedList(keyRequestProperties);
                        HashMap<String, String> propMap = parseKeyValues(props, ":");
                        for (Map.Entry<String, String> entry : propMap.entrySet()) {
                            String key = entry.getKey();
                            if (!key.isEmpty()) {
                                drmCallback.setKeyRequestProperty(key, entry.getValue());
                            }
                        }
                    }
                    mediaItem.drmCallback = drmCallback;
                }
                mediaItem.drmProperties.put("multi-session", "true");
            }
        }

        return mediaItem;
    }

    private List<String> splitCommaList(String listStr) {
        return splitList(listStr, ",");
    }

    /**
     * Splits each entry at the first sep and trims both sides; entries with the separator at
     * position 0 or no separator are skipped, and a repeated key keeps the last value.
     */
    private HashMap<String, String> parseKeyValues(List<String> props, String sep) {
        HashMap<String, String> map = new HashMap<>();
        for (String prop : props) {
            int index = prop.indexOf(sep);
            if (index > 0) {
                String key = prop.substring(0, index).trim();
                String value = prop.substring(index + sep.length()).trim();
                if (!key.isEmpty()) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * The list from Arrays.asList is fixed-size, and split drops trailing empty pieces, e.g.
     * "a,b,," gives ["a","b"].
     */
    private List<String> splitList(String propStr, String sep) {
        return Arrays.asList(propStr.split(sep));
    }

    /**
     * Positions reported to and received from native code are relative to this start position,
     * which is 0 without a player or when the player returns the constant parseMediaUri uses as
     * default.
     */
    private long getStartPosition() {
        long startPosition = 0L;

        if (player != null) {
            long playerStartPos = player.getStartPosition();
            if (playerStartPos != -9223372036854775807L) {
                startPosition = playerStartPos;
            }
        }

        return startPosition;
    }

    /**
     * Runs on the handler thread from seek; does nothing when no link is pending.
     */
    private void loadPendingUrl() {
        if (pendingUrl == null)
            return;

        String url = pendingUrl;
        if (url.isEmpty())
            return;

        if (profileOnLoad) {
            startProfiling(url);
        }

        Player.MediaItem mediaItem = parseMediaUri(url);
        pendingUrl = null;
        mediaUrl = mediaItem.uri;
        // Reset before loading so the first buffering of the new media brings it to 0 and is not
        // counted.
        bufferingCount = -1;

        player.load(mediaItem);
        player.setPlayWhenReady(true);
    }

    // Parses entries written back to back as "<length>:<text>".
    private ArrayList<String> parseLengthPrefixedList(String prefixList) {
        ArrayList<String> list = new ArrayList<>();
        int pos = 0;
        String error = null;

        while (pos < prefixList.length()) {
            int ndx = prefixList.indexOf(":", pos);
            if (ndx < 0 || ndx == pos) {
                break;
            }

            String lenStr = prefixList.substring(pos, ndx);
            try {
                int len = Integer.parseInt(lenStr);
                if (len < 0) {
                    break;
                }
                ndx += 1;
                pos = ndx + len;
                try {
                    String str = prefixList.substring(ndx, pos);
                    list.add(str);
                } catch (IndexOutOfBoundsException e) {
                    error = "IndexOutOfBoundsException";
                    break;
                }

            } catch (NumberFormatException e) {
                error = "not numeric: " + lenStr;
                break;
            }
        }

        if (error != null) {
            Log.e(TAG, error);
        }

        return list;
    }

    /**
     * Native callbacks; the proxy callbacks take nativeContext and the subtitle and track
     * callbacks take smlNativeContext, values set by native code through the setters below.
     */
    private native void nativeOnProxyError(long nativeContext, int error, String details);

    private native void nativeOnProxyMediaInfoUpdated(long nativeContext, long mediaTime, int frameRate,
                                                      boolean buffering);

    private native void nativeOnProxyStateChanged(long nativeContext, int state, boolean isPlaying);

    private native void nativeOnProxyVideoSizeChanged(long nativeContext, int width, int height, String mimeType);

    private native void nativeOnSubtitlePacket(long smlNativeContext, SubtitlePacket packet);

    private native void nativeOnTracksChanged(long smlNativeContext);

    private native void nativeProfilerFinish();

    private native void nativeProfilerStart(String mediaUrl);

    private native void nativeProfilerTaskStart(String taskName);

    private native void nativeProfilerTaskStop(String taskName);

    /**
     * Any running session is finished first, so a new load never runs inside the previous session;
     * Prepare stays open until the player first reports buffering.
     */
    private void startProfiling(String mediaUrl) {
        stopProfiling();
        profiling = true;
        nativeProfilerStart(mediaUrl);
        nativeProfilerTaskStart("Prepare");
    }

    private void stopProfiling() {
        if (!profiling) {
            return;
        }
        nativeProfilerFinish();
        profiling = false;
    }

    /**
     * Uses track type 0, the same type the other audio accessors use; an index at or above the
     * count returns null.
     */
    @UsedByNative
    private Player.TrackInfo getAudioTrack(int ndx) {
        if (player == null) {
            return null;
        } else {
            SyncCall<Player.TrackInfo> runOnHandler = new SyncCall<>(() -> {
                if (ndx < player.getTrackCount(0)) {
                    return player.getTrackInfo(0, ndx);
                }
                return null;
            });
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private int getAudioTrackCount() {
        if (player == null) {
            return 0;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getTrackCount(0));
            return runOnHandler.get(executor);
        }
    }

    /**
     * Relative to the start position, e.g. player position 7000 with start 5000 returns 2000; 0
     * without a player.
     */
    @UsedByNative
    private long getCurrentPosition() {
        SyncCall<Long> runOnHandler = new SyncCall<>(() -> (player != null) ? player.getCurrentPosition() - getStartPosition() : 0L);
        return runOnHandler.get(executor);
    }

    @UsedByNative
    private long getDuration() {
        SyncCall<Long> runOnHandler = new SyncCall<>(() -> (player != null) ? player.getDuration() : 0L);
        return runOnHandler.get(executor);
    }

    /**
     * Without a player this returns the deferred value that setMute stored.
     */
    @UsedByNative
    private boolean getMute() {
        if (player == null) {
            return muted;
        } else {
            SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> player.isMuted());
            return runOnHandler.get(executor);
        }
    }

    /**
     * Like the other track getters, returns -1 when no player exists, otherwise whatever the
     * player reports for type 0.
     */
    @UsedByNative
    private int getPlayingAudioTrack() {
        if (player == null) {
            return -1;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getPlayingTrack(0));
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private int getPlayingTextTrack() {
        if (player == null) {
            return -1;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getPlayingTrack(2));
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private int getSelectedAudioTrack() {
        if (player == null) {
            return -1;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getSelectedTrack(0));
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private int getSelectedTextTrack() {
        if (player == null) {
            return -1;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getSelectedTrack(2));
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private boolean getSubtitlesEnabled() {
        return subtitlesEnabled;
    }

    /**
     * Uses track type 2, the type the other text accessors use; an index at or above the count
     * returns null.
     */
    @UsedByNative
    private Player.TrackInfo getTextTrack(int ndx) {
        if (player == null) {
            return null;
        } else {
            SyncCall<Player.TrackInfo> runOnHandler = new SyncCall<>(() -> {
                if (ndx < player.getTrackCount(2)) {
                    return player.getTrackInfo(2, ndx);
                }
                return null;
            });
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private int getTextTrackCount() {
        if (player == null) {
            return 0;
        } else {
            SyncCall<Integer> runOnHandler = new SyncCall<>(() -> player.getTrackCount(2));
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private boolean init(String params) {
        pendingUrl = params;
        SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> {
            if (player == null) {
                player = new Player(context);
                player.addListener(playerListener);
                player.addAnalyticsListener(new ProfilerPlayerListener());
                player.addTextOutput(subtitleListener);
                // Seeds playbackState so the first callback is compared with the player's real
                // starting state.
                playbackState = player.getPlaybackState();
                // A mute requested before any player existed is applied here and the flag cleared,
                // since getMute now asks the player.
                if (muted) {
                    player.setMute(true);
                    muted = false;
                }
            }

            if (bridge != null) {
                SurfaceView videoSurfaceView = bridge.getSurfaceView();
                if (videoSurfaceView != null) {
                    player.setVideoSurfaceHolder(videoSurfaceView.getHolder());
                }
            }

            // Cancelled before scheduling so repeated init calls never leave two report loops
            // running.
            cancelStateUpdate();
            scheduleStateUpdate();
            setKeepScreenOn(true);
            return Boolean.TRUE;
        });
        return runOnHandler.get(executor);
    }

    @UsedByNative
    private void stop() {
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            cancelStateUpdate();
            setKeepScreenOn(false);
            if (player != null) {
                player.stop();
                player.setVideoSurfaceHolder(null);
            }
            return null;
        });
        runOnHandler.get(executor);
    }

    @UsedByNative
    private boolean seek(long pos) {
        SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> {
            if (player == null) {
                return Boolean.FALSE;
            }
            // On an idle player the pending link is loaded and pos is ignored; otherwise pos is
            // relative to the start, e.g. start 5000 and pos 2000 seeks to 7000.
            if (player.getPlaybackState() == PLAYBACK_STATE_IDLE) {
                loadPendingUrl();
            } else {
                // Cancels out the buffering this seek causes, so only other buffering counts.
                bufferingCount--;
                player.seekTo(getStartPosition() + pos);
            }
            return Boolean.TRUE;
        });
        return runOnHandler.get(executor);
    }

    @UsedByNative
    private void setBounds(int left, int top, int width, int height) {
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            // Converts size to Rect's right and bottom edges, e.g. left 10, top 20, width 100,
            // height 50 gives Rect(10, 20, 110, 70); the renderer is only told when the bounds
            // actually change.
            Rect newBounds = new Rect(left, top, left + width, top + height);
            if (!bounds.equals(newBounds)) {
                bounds = newBounds;
                subtitleRenderer.setBounds(bounds);
            }
            return null;
        });
        runOnHandler.get(executor);
    }

    @UsedByNative
    private void setMute(boolean mute) {
        if (player == null) {
            muted = mute;
        } else {
            SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
                player.setMute(mute);
                return null;
            });
            runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private void setNativeContext(long nativeContext) {
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            this.nativeContext = nativeContext;
            return null;
        });
        runOnHandler.get(executor);
    }

    @UsedByNative
    private boolean setPlayWhenReady(boolean playWhenReady) {
        SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> {
            if (player == null) {
                return Boolean.FALSE;
            }
            player.setPlayWhenReady(playWhenReady);
            return Boolean.TRUE;
        });
        return runOnHandler.get(executor);
    }

    @UsedByNative
    private boolean setSelectedAudioTrack(int ndx) {
        if (player == null) {
            return false;
        } else {
            SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> {
                if (ndx < player.getTrackCount(0)) {
                    player.selectTrack(0, ndx);
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            });
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private boolean setSelectedTextTrack(int ndx) {
        if (player == null) {
            return false;
        } else {
            SyncCall<Boolean> runOnHandler = new SyncCall<>(() -> {
                if (ndx < player.getTrackCount(2)) {
                    player.selectTrack(2, ndx);
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            });
            return runOnHandler.get(executor);
        }
    }

    @UsedByNative
    private void setSmlPlayerNativeContext(long nativeContext) {
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            smlNativeContext = nativeContext;
            return null;
        });
        runOnHandler.get(executor);
    }

    @UsedByNative
    private void setSubtitlesEnabled(boolean enabled) {
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            subtitlesEnabled = enabled;
            return null;
        });
        runOnHandler.get(executor);
    }

    @UsedByNative
    private boolean setSubtitlesStyle(String property, String value) {
        property = property.trim();
        value = value.trim();
        try {
            switch (property) {
                case "background-color":
                    // Parsed as long and cast so values up to 4294967295 keep their low 32 bits as
                    // an int colour.
                    captionStyle.backgroundColor = (int) (Long.parseLong(value));
                    break;

                case "font-family":
                    // Spaces become hyphens, e.g. "Open Sans" loads "fonts/Open-Sans.ttf" from the
                    // app assets; any exception this throws is caught below and returns false.
                    String fontAssetFile = "fonts/" + value.replace(" ", "-") + ".ttf";
                    Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetFile);
                    if (font != null) {
                        captionStyle.typeface = font;
                    } else {
                        Log.e(TAG, "cannot set font-family: " + value);
                        return false;
                    }
                    break;

                case "font-color":
                    captionStyle.foregroundColor = (int) (Long.parseLong(value));
                    break;

                case "font-size": {
                    String number = value;
                    // A trailing percent sign is optional; "150%" and "150" both give a scale of
                    // 1.5.
                    if (number.endsWith("%")) {
                        number = number.substring(0, number.length() - 1).trim();
                    }
                    float scale = Float.parseFloat(number) / 100.0f;
                    SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
                        subtitleRenderer.setFontScale(scale);
                        return null;
                    });
                    runOnHandler.get(executor);
                    return true;
                }

                case "letter-spacing": {
                    float spacing = Float.parseFloat(value);
                    SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
                        subtitleRenderer.setLetterSpacing(spacing);
                        return null;
                    });
                    runOnHandler.get(executor);
                    return true;
                }

                default:
                    return false;
            }
        }
        catch (NumberFormatException e){
            Log.e(TAG, "not numeric: " + value);
            return false;
        }
        catch (Exception e){
            Log.e(TAG, "exception: ", e);
            return false;
        }
        // Rebuilt from every cached field so one property change keeps the others; built on the
        // caller thread and applied on the handler thread.
        CaptionStyleCompat style = new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor,
                captionStyle.windowColor, captionStyle.edgeType,
                captionStyle.edgeColor, captionStyle.typeface);
        SyncCall<Object> runOnHandler = new SyncCall<>(() -> {
            subtitleRenderer.setStyle(style);
            return null;
        });
        runOnHandler.get(executor);
        return true;
    }

    private void scheduleStateUpdate() {
        // Schedules the next media-info report 200 ms later on the handler thread.
        handler.postDelayed(updateTask, 200L);
    }

    private void cancelStateUpdate() {
        handler.removeCallbacks(updateTask);
    }

    /**
     * Returns whether a surface was found; callers here ignore the result.
     */
    private boolean setKeepScreenOn(boolean enable) {
        if (bridge != null) {
            SurfaceView videoSurfaceView = bridge.getSurfaceView();
            if (videoSurfaceView != null) {
                videoSurfaceView.getHolder().setKeepScreenOn(enable);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports position relative to the start, the video decoder counters' g field (0 when there
     * are no counters) and whether the player is buffering, then reschedules itself even when no
     * player exists, so the loop runs until cancelled.
     */
    private void reportMediaInfo() {
        if (player != null) {
            long mediaTime = player.getCurrentPosition() - getStartPosition();
            DecoderCounters videoCounters = player.getVideoDecoderCounters();
            int frameRate = (videoCounters != null) ? videoCounters.g : 0;
            boolean buffering = player.getPlaybackState() == PLAYBACK_STATE_BUFFERING;
            nativeOnProxyMediaInfoUpdated(nativeContext, mediaTime, frameRate, buffering);
        }

        scheduleStateUpdate();
    }
}

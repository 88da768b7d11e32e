/*
 * Drives PlayerProxy the way native code does, reaching its private methods and fields through
 * Native.call and Native.field. setUp starts the activity, gives the proxy native context 7 and
 * the SML player context 9, which appear as "7" and "9" in the recorded calls, and clears what
 * start recorded. The tests cover loading a link and querying tracks, offset-relative positions
 * and periodic updates, subtitles drawn into a bitmap and sent as packets, parsing of links
 * including length-prefixed lists and DRM settings, buffering counts and forwarded player events,
 * and subtitle style values. Native graphics mode is set so that Bitmap pixels are really drawn
 * and can be checked.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.v2.a0;
import com.google.android.exoplayer2.w0;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import tv.caldalin.smlexoplayer.Player;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerProxyTest {
    // Long.MIN_VALUE + 1, the value ExoPlayer uses for an unset time; a parsed start position
    // equal to it means no valid offset was found.
    private static final long UNSET = -9223372036854775807L;
    private PlayerProxy proxy;

    @Before
    public void setUp() {
        proxy = Native.bridge(Native.start()).getPlayerProxy();
        Native.call(proxy, "setNativeContext", 7L);
        Native.call(proxy, "setSmlPlayerNativeContext", 9L);
        ShadowNatives.calls.clear();
    }

    // Writes each entry as its length, a colon and the entry, then encodes the whole string for a
    // query value; ("a.vtt", "b.srt") gives "5:a.vtt5:b.srt" before encoding.
    private static String lengthPrefixed(String... entries) {
        StringBuilder list = new StringBuilder();
        for (String entry : entries) {
            list.append(entry.length()).append(':').append(entry);
        }
        return Uri.encode(list.toString());
    }

    private Player.MediaItem parse(String query) {
        return Native.call(proxy, "parseMediaUri", "sml://play?" + query);
    }

    /** init keeps the link, the first seek loads it; tracks, positions, updates, subtitles, stop. */
    @Test
    public void playsLinkForNative() {
        // Two subtitle sources: a German VTT and an English TTML with its own mimeType; French is
        // preferred first but has no source.
        String link = "sml://play?src=http://cdn/v.mpd&offset=5000&preferredSubtitlesLanguages=fr,en&subtitleSources="
                + lengthPrefixed("http://s/de.vtt#language=de", "http://s/en.ttml#mimeType=application/ttml+xml&language=en");
        // Set before init, yet getMute is true after loading, so the mute setting survives the
        // load.
        Native.call(proxy, "setMute", true);
        assertTrue(Native.call(proxy, "init", link));
        // Still 0 after init, since tracks exist only once seek has loaded the link.
        assertEquals(0, (int) Native.call(proxy, "getTextTrackCount"));
        assertTrue(Native.call(proxy, "seek", 0L));
        // The expected load order: profiler start with the link, prepare, then track and
        // first-frame tasks, the first state change, tracks reported on context 9, ready, profiler
        // finish, and last the second state change.
        assertEquals(Arrays.asList("profilerStart " + link, "taskStart Prepare", "taskStop Prepare", "taskStart GetTracks",
                "taskStart RenderFirstFrame", "taskStart Player:STATE_READY", "state 7 2 false", "taskStop GetTracks",
                "tracks 9", "taskStop Player:STATE_READY", "profilerFinish", "state 7 3 false"), ShadowNatives.calls);
        assertTrue(Native.call(proxy, "getMute"));
        // The source has no audio tracks, so any index, 0 included, gives null.
        assertEquals(0, (int) Native.call(proxy, "getAudioTrackCount"));
        assertNull(Native.call(proxy, "getAudioTrack", 0));
        assertEquals(2, (int) Native.call(proxy, "getTextTrackCount"));
        // fr has no source and en matches the second one, so track 1 is selected.
        assertEquals(1, (int) Native.call(proxy, "getSelectedTextTrack"));
        // The mimeType from the #mimeType part of the source is kept on the track.
        assertEquals("application/ttml+xml", ((Player.TrackInfo) Native.call(proxy, "getTextTrack", 1)).mimeType);
        // Only indexes 0 and 1 exist, so 2 gives null and cannot be selected below.
        assertNull(Native.call(proxy, "getTextTrack", 2));
        assertTrue(Native.call(proxy, "setSelectedTextTrack", 0));
        assertFalse(Native.call(proxy, "setSelectedTextTrack", 2));
        // After selecting track 0 the playing track follows it.
        assertEquals(0, (int) Native.call(proxy, "getPlayingTextTrack"));

        // Positions are relative to the offset; updates every 200 ms while initialised.
        assertTrue(Native.call(proxy, "setPlayWhenReady", true));
        ShadowNatives.calls.clear();
        // The clock moves 1000 ms in one step, and exactly one mediaInfo update is expected for
        // it.
        Native.advance(proxy, 1000);
        // The player is 1000 ms past the 5000 ms offset, reported as 1000.
        assertEquals(1000L, (long) Native.call(proxy, "getCurrentPosition"));
        assertEquals(Collections.singletonList("mediaInfo 7 1000 0 false"), ShadowNatives.calls);
        Native.call(proxy, "seek", 3000L);
        assertEquals(3000L, (long) Native.call(proxy, "getCurrentPosition"));
        // A seek to 3000 lands the player at 3000 + 5000 = 8000, while the proxy still reports
        // 3000.
        assertEquals(8000L, ((Player) Native.field(proxy, "player")).getCurrentPosition());

        // Subtitles go to native only while enabled, drawn into the bounds, or empty for no cues.
        Player.TextOutput output = Native.field(proxy, "subtitleListener");
        // Left 10, top 20, width 640, height 360, which reappear as the packet's left, top and
        // image size below.
        Native.call(proxy, "setBounds", 10, 20, 640, 360);
        output.onCues(Collections.singletonList(new Cue("Hello")));
        // Cues arriving before subtitles are enabled send no packet at all.
        assertTrue(ShadowNatives.packets.isEmpty());
        Native.call(proxy, "setSubtitlesEnabled", true);
        // 4294901760 is the unsigned form of 0xFFFF0000, opaque red, which the pixel check below
        // looks for.
        Native.call(proxy, "setSubtitlesStyle", "background-color", "4294901760");
        output.onCues(Collections.singletonList(new Cue("Hello")));
        // An empty cue list still sends a packet, with a null image, to clear what was shown.
        output.onCues(Collections.emptyList());
        SubtitlePacket drawn = ShadowNatives.packets.get(0);
        Bitmap image = Native.field(drawn, "image");
        assertEquals(Arrays.asList(640, 360, 10, 20),
                Arrays.asList(image.getWidth(), image.getHeight(), Native.field(drawn, "left"), Native.field(drawn, "top")));
        int[] pixels = new int[640 * 360];
        image.getPixels(pixels, 0, 640, 0, 0, 640, 360);
        // At least one pixel must be exactly the red background, proving the style reached the
        // drawing.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xFFFF0000));
        assertNull(Native.field(ShadowNatives.packets.get(1), "image"));

        ShadowNatives.calls.clear();
        // After stop and one more second, only a state change with context 7 and a true flag is
        // recorded; no mediaInfo update follows.
        Native.call(proxy, "stop");
        Native.advance(proxy, 1000);
        assertEquals(Collections.singletonList("state 7 1 true"), ShadowNatives.calls);
    }

    @Test
    public void parsesLink() {
        // When both are present, src wins over uri.
        assertEquals("s", parse("src=s&uri=u").uri);
        assertEquals("u", parse("uri=u").uri);
        // A non-numeric offset leaves startPosition unset instead of failing, and the language
        // list is split at commas.
        Player.MediaItem item = parse("offset=abc&preferredAudioLanguages=de,en");
        assertNull(item.uri);
        assertEquals(UNSET, item.startPosition);
        assertEquals(Arrays.asList("de", "en"), item.preferredAudioLanguages);
        // Without a drmScheme there are no DRM properties at all.
        assertNull(item.drmProperties);

        // Length-prefixed sources: text/vtt unless a mimeType is given; a bad length ends the list.
        item = parse("subtitleSources=" + lengthPrefixed("a.vtt", "b.srt#mimeType=application/x-subrip&language=de") + "x:c.vtt");
        assertEquals(2, item.subtitles.size());
        // The # part is read as parameters and kept out of the uri; without them the type is
        // text/vtt and the language null.
        assertEquals(Arrays.asList("a.vtt", "text/vtt", null), Arrays.asList(item.subtitles.get(0).uri,
                item.subtitles.get(0).mimeType, item.subtitles.get(0).language));
        assertEquals(Arrays.asList("application/x-subrip", "de"),
                Arrays.asList(item.subtitles.get(1).mimeType, item.subtitles.get(1).language));
        // "3:a.b" reads the three characters "a.b", then "9:cd" claims nine characters with only
        // two left, so the list ends with one entry.
        assertEquals(1, parse("subtitleSources=3:a.b9:cd").subtitles.size());
        // A negative length ends the list before its first entry.
        assertEquals(0, parse("subtitleSources=-1:a").subtitles.size());

        // DRM: scheme names, licence URL, key-request properties split at the first ':'.
        item = parse("drmScheme=com.widevine.alpha&drmLicenseUrl=http://lic&keyRequestProperties="
                + lengthPrefixed("X-Id:ab:c", ":skipped", "Token: t1 "));
        // The full Widevine scheme name is reduced to the type "widevine", with multi-session set
        // to "true".
        assertEquals("widevine", item.drmProperties.get("type"));
        assertEquals("true", item.drmProperties.get("multi-session"));
        // The parsed callback holds an HttpMediaDrmCallback whose keyRequestProperties map is read
        // directly.
        HttpMediaDrmCallback http = Native.field(item.drmCallback, "mediaDrmCallback");
        Map<String, String> props = Native.field(http, "keyRequestProperties");
        assertEquals(2, props.size());
        assertEquals("ab:c", props.get("X-Id"));
        assertEquals("t1", props.get("Token"));
        // A scheme without a licence URL still gets a type, but no callback is made.
        item = parse("drmScheme=playready");
        assertEquals("playready", item.drmProperties.get("type"));
        assertNull(item.drmCallback);
        item = parse("drmScheme=clearkey&drmLicenseUrl=http://lic");
        // For clearkey, even with a licence URL, there are no properties and no callback.
        assertTrue(item.drmProperties.isEmpty());
        assertNull(item.drmCallback);
    }

    @Test
    public void countsBufferingAndForwardsPlayerEvents() {
        Native.call(proxy, "init", "sml://play?src=v");
        // The first seek loads the media; the second seek follows it.
        Native.call(proxy, "seek", 0L);
        Native.call(proxy, "seek", 100L);
        StatsReporter.Stats stats = new StatsReporter.Stats();
        assertTrue(proxy.populateStats(stats));
        // Neither the load nor the seek that follows is counted as buffering.
        assertEquals(0, stats.bufferingCount);
        Player.EventListener events = Native.field(proxy, "playerListener");
        // A change to state 2 while playWhenReady is true is counted, raising the count to 1.
        events.onPlayerStateChanged(true, 2);
        proxy.populateStats(stats);
        assertEquals(1, stats.bufferingCount);

        ShadowNatives.calls.clear();
        // Code 0 without a cause is reported as 0 with the message.
        events.onPlayerError(new w0(0, "source", null));
        // Code 0 with an a0.f cause is reported as 1, the same code the third call gives.
        events.onPlayerError(new w0(0, "http", new a0.f("down", null)));
        events.onPlayerError(new w0(1, "renderer", null));
        // Width is scaled by the pixel ratio: 960 × 2.0 = 1920, while the height stays 1080.
        events.onVideoSizeChanged(960, 1080, 0, 2.0f);
        assertEquals(Arrays.asList("error 7 0 source", "error 7 1 http", "error 7 1 renderer", "videoSize 7 1920 1080 null"),
                ShadowNatives.calls);
    }

    @Test
    public void setsSubtitleStyle() {
        SubtitleRenderer renderer = Native.field(proxy, "subtitleRenderer");
        // The key is trimmed, and 4278190080 is the unsigned form of 0xFF000000 that the assertion
        // below expects.
        assertTrue(Native.call(proxy, "setSubtitlesStyle", " background-color ", "4278190080"));
        assertTrue(Native.call(proxy, "setSubtitlesStyle", "font-color", "4294901760"));
        CaptionStyleCompat style = Native.field(renderer, "style");
        assertEquals(Arrays.asList(0xFF000000, 0xFFFF0000), Arrays.asList(style.backgroundColor, style.foregroundColor));
        // A space before the percent sign is allowed; 150 % becomes a scale of 1.5.
        assertTrue(Native.call(proxy, "setSubtitlesStyle", "font-size", "150 %"));
        assertEquals(1.5f, (float) Native.field(renderer, "fontScale"), 0.0001f);
        assertTrue(Native.call(proxy, "setSubtitlesStyle", "letter-spacing", "0.1"));
        assertEquals(0.1f, (float) Native.field(renderer, "letterSpacing"), 0.0001f);

        // Each rejected value or key returns false.
        assertFalse(Native.call(proxy, "setSubtitlesStyle", "font-size", "big"));
        assertFalse(Native.call(proxy, "setSubtitlesStyle", "font-color", "red"));
        assertFalse(Native.call(proxy, "setSubtitlesStyle", "font-family", "No Such Font"));
        assertFalse(Native.call(proxy, "setSubtitlesStyle", "text-shadow", "1"));
        // The rejected calls left the earlier font scale and colour as they were.
        assertEquals(1.5f, (float) Native.field(renderer, "fontScale"), 0.0001f);
        assertEquals(0xFFFF0000, ((CaptionStyleCompat) Native.field(renderer, "style")).foregroundColor);
    }
}

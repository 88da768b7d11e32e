/*
 * Checks which decoder CobaltStb reports for a MIME type, using codecs registered in Robolectric's
 * ShadowMediaCodecList. The helper builds one AVC codec per call with a given name, encoder flag
 * and maximum size, and the test adds them in an order that puts an encoder and two software
 * decoders ahead of two hardware decoders. The expected answer is the size of the first hardware
 * decoder, so the order of the decoder calls is what the test is about; a type with no decoder at
 * all must give null.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
public class CobaltStbTest {
    // Builds an AVC codec whose only video format is width × height, with one profile/level (High,
    // 5.2) and the flexible YUV420 colour format; the width and height are what the test later
    // reads back as maxWidth and maxHeight.
    private static void decoder(String name, boolean encoder, int width, int height) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    /** Software decoders are read but passed over; the first one after them decides. */
    @Test
    public void reportsCapabilitiesOfFirstHardwareDecoder() {
        // The codecs are added after the activity has started, so the test relies on the codec
        // list being read when getCodecCapabilities is called.
        CobaltStb stb = Native.bridge(Native.start()).getCobaltStb();
        // Passed over because it is an encoder, even though its 4096 × 2160 is the largest size
        // listed.
        decoder("hw.avc.encoder", true, 4096, 2160);
        // Lower-case and upper-case forms of the same software name are both expected to be
        // skipped, so the name check must not depend on case.
        decoder("omx.google.h264.decoder", false, 1280, 720);
        decoder("OMX.google.h264.decoder", false, 1280, 720);
        // First hardware decoder in order, so 3840 × 2160 is the expected answer; hw2.avc.decoder
        // after it is never used.
        decoder("hw.avc.decoder", false, 3840, 2160);
        decoder("hw2.avc.decoder", false, 1920, 1080);
        Object caps = Native.call(stb, "getCodecCapabilities", "video/avc");
        assertEquals(Arrays.asList(3840, 2160), Arrays.asList(Native.field(caps, "maxWidth"), Native.field(caps, "maxHeight")));
        // No HEVC codec was registered, so no capabilities object is returned.
        assertNull(Native.call(stb, "getCodecCapabilities", "video/hevc"));
    }
}

/*
 * Reports the video decoding limits for a MIME type to native code, using the decoder list that
 * v.n returns. Each entry's video capabilities are turned into a CodecCapabilities record of
 * maximum width, height for that width, maximum frame rate and frame rate at that size. The scan
 * keeps replacing the record while it sees software-named entries and stops one entry after a
 * non-software entry has been recorded.
 */
package tv.caldalin.framework;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.p2.s;
import com.google.android.exoplayer2.p2.v;

import dev.cobalt.util.UsedByNative;

import java.util.Locale;

class CobaltStb
{
    @UsedByNative
    private static class CodecCapabilities
    {
        public final int maxWidth;
        public final int maxHeight;
        public final float maxFrameRate;
        public final float frameRateForMaxSize;

        public CodecCapabilities(int maxWidth, int maxHeight, float maxFrameRate, float frameRateForMaxSize)
        {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxFrameRate = maxFrameRate;
            this.frameRateForMaxSize = frameRateForMaxSize;
        }
    }

    public CobaltStb()
    {
    }

    /**
     * Returns null below API 21 or when no entry yields video capabilities. Example: entries
     * omx.google.x, hw1, hw2 with capabilities: omx.google.x is recorded and the scan continues,
     * hw1 replaces it and sets the flag, and hw2 ends the loop, so hw1's limits are returned.
     */
    @UsedByNative
    private CodecCapabilities getCodecCapabilities(String mimeType)
    {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }

        CodecCapabilities codecCaps = null;
        try {
            boolean foundHardwareAccelDecoder = false;
            for (s decoderInfo : v.n(mimeType, false, false)) {
                // Entries whose d field is null give no capabilities and are skipped without
                // changing the flag.
                if (decoderInfo.d == null) {
                    continue;
                }

                // Stop at the decoder after a hardware one once capabilities are known
                if (codecCaps == null || !foundHardwareAccelDecoder) {
                    MediaCodecInfo.VideoCapabilities videoCaps = decoderInfo.d.getVideoCapabilities();
                    if (videoCaps != null) {
                        // The height and frame-rate limits are all taken at the widest supported
                        // width, so the four values describe one consistent size.
                        int maxWidth = videoCaps.getSupportedWidths().getUpper();
                        int maxHeight = videoCaps.getSupportedHeightsFor(maxWidth).getUpper();
                        float maxFrameRate = videoCaps.getSupportedFrameRates().getUpper();
                        float frameRateForMaxSize = videoCaps.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().floatValue();
                        codecCaps = new CodecCapabilities(maxWidth, maxHeight, maxFrameRate, frameRateForMaxSize);
                    }

                    // Entries with these name prefixes, in any case, are recorded but do not end
                    // the search, so a later entry may still replace their capabilities.
                    String name = decoderInfo.a.toLowerCase(Locale.ROOT);
                    if (name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg.")) {
                        foundHardwareAccelDecoder = false;
                        continue;
                    }

                    // Set even when videoCaps was null, but without a recorded record the next
                    // entry is still examined, because codecCaps is still null.
                    foundHardwareAccelDecoder = true;
                    continue;
                }

                break;
            }
        } catch (v.c_2 e) {
            // codecCaps keeps whatever was recorded before the failure, which is null if nothing
            // was recorded.
            Log.d(TAG, "Failed to query codec info", e);
        }

        return codecCaps;
    }

    private static final String TAG = "CobaltStb";
}

// Stand-in for com.google.android.exoplayer2.p2.v of the maker's shrunk ExoPlayer build (names as
// in that build): n lists the platform's decoders (android.media.MediaCodecList) for a MIME type,
// in the platform's order, keeping those that fit the secure and tunneling asks; c_2 is a failed
// query.
package com.google.android.exoplayer2.p2;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public final class v {
    public static class c_2 extends Exception {
        public c_2(Throwable cause) {
            super(cause);
        }
    }

    private v() {
    }

    public static List<s> n(String mimeType, boolean secure, boolean tunneling) throws c_2 {
        List<s> decoders = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                        if (fits(caps, MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, secure)
                                && fits(caps, MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, tunneling)) {
                            decoders.add(new s(info.getName(), caps));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new c_2(e);
        }
        return decoders;
    }

    // Asked for: the decoder must support the feature. Not asked for: it must not require it.
    private static boolean fits(MediaCodecInfo.CodecCapabilities caps, String feature, boolean asked) {
        return asked ? caps.isFeatureSupported(feature) : !caps.isFeatureRequired(feature);
    }
}

// Stand-in for com.google.android.exoplayer2.p2.s of the maker's shrunk ExoPlayer build (names as
// in that build): one decoder, a its name as the platform lists it, d its platform capabilities.
package com.google.android.exoplayer2.p2;

import android.media.MediaCodecInfo;

public final class s {
    public final String a;
    public final MediaCodecInfo.CodecCapabilities d;

    public s(String name, MediaCodecInfo.CodecCapabilities capabilities) {
        this.a = name;
        this.d = capabilities;
    }
}

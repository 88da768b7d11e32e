// Stand-in for com.google.android.exoplayer2.decoder.DecoderCounters of the maker's shrunk
// ExoPlayer build: g is the counter PlayerProxy reports to native as the frame rate.
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {
    public int g;
}

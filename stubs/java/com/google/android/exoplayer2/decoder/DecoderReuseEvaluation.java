// Stand-in for com.google.android.exoplayer2.decoder.DecoderReuseEvaluation of the maker's shrunk
// ExoPlayer build: passed along with a decoder input format change; nothing here reads it.
package com.google.android.exoplayer2.decoder;

/**
 * Empty here; ExoPlayer's version holds the decoder name, both formats and the reuse result.
 */
public final class DecoderReuseEvaluation {
}

// Stand-in for com.google.android.exoplayer2.text.Cue of the maker's shrunk ExoPlayer build: one
// subtitle cue's text.
package com.google.android.exoplayer2.text;

/**
 * ExoPlayer's Cue also carries a bitmap, alignment, position and size; only the text is kept here.
 */
public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}

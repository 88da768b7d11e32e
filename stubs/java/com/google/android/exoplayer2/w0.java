// Stand-in for the player error com.google.android.exoplayer2.w0 of the maker's shrunk ExoPlayer
// build (names as in that build): b is the error type, 0 for a media source error.
package com.google.android.exoplayer2;

public class w0 extends Exception {
    public final int b;

    public w0(int type, String message, Throwable cause) {
        super(message, cause);
        this.b = type;
    }
}

// Stand-in for com.google.android.exoplayer2.v2.a0 of the maker's shrunk ExoPlayer build (names as
// in that build): its HTTP data source, of which only the I/O failure f is named here; PlayerProxy
// reports a player error caused by it as a network error.
package com.google.android.exoplayer2.v2;

import java.io.IOException;

public interface a0 {
    class f extends IOException {
        public f(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

// Stand-in for com.google.android.exoplayer2.source.LoadEventInfo of the maker's shrunk ExoPlayer
// build: the URI a load event is about.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * ExoPlayer's LoadEventInfo also carries the data spec, response headers, timings and bytes
 * loaded; only the URI is kept here.
 */
public final class LoadEventInfo {
    public final Uri uri;

    public LoadEventInfo(Uri uri) {
        this.uri = uri;
    }
}

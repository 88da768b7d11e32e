// Stand-in for com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory of the maker's
// shrunk ExoPlayer build: keeps the user agent its HTTP requests carry. No transfer listener is
// used here, so that argument is not kept.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {
    private final String userAgent;

    /**
     * The transfer listener is dropped, whereas ExoPlayer's factory hands it to every data source
     * it creates.
     */
    public DefaultHttpDataSourceFactory(String userAgent, Object transferListener) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}

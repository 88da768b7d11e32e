// Stand-in for com.google.android.exoplayer2.drm.MediaDrmCallbackException of the maker's shrunk
// ExoPlayer build: a license or provisioning request that failed.
package com.google.android.exoplayer2.drm;

import java.io.IOException;

public final class MediaDrmCallbackException extends IOException {
    /**
     * ExoPlayer's MediaDrmCallbackException also records the request's data spec, final URI,
     * response headers and bytes loaded; this one keeps only a message and a cause.
     */
    public MediaDrmCallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}

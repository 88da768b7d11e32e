// Stand-in for the media format class com.google.android.exoplayer2.Format of the maker's shrunk
// ExoPlayer build: the sample MIME type and a one-line log form.
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }

    public static String toLogString(Format format) {
        // Logs only sampleMimeType; ExoPlayer's toLogString also lists id and other fields.
        return format == null ? "null" : "sampleMimeType=" + format.sampleMimeType;
    }
}

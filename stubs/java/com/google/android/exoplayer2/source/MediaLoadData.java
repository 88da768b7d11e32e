// Stand-in for com.google.android.exoplayer2.source.MediaLoadData of the maker's shrunk ExoPlayer
// build: passed along with load events; nothing here reads it.
package com.google.android.exoplayer2.source;

/**
 * ExoPlayer's MediaLoadData holds the data type, track type, format and media times; this one
 * holds nothing.
 */
public final class MediaLoadData {
}

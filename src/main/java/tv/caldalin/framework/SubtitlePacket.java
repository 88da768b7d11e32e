/*
 * Immutable holder built by SubtitleRenderer and read field by field by native code.
 */
package tv.caldalin.framework;

import android.graphics.Bitmap;

import dev.cobalt.util.UsedByNative;

/**
 * What native code gets for subtitles: the rendered image and where it goes on the screen (its
 * top-left corner). An empty packet has no image and means "no cues": native clears what it shows.
 */
@UsedByNative
class SubtitlePacket
{
    @UsedByNative
    private final Bitmap image;
    @UsedByNative
    private final int left;
    @UsedByNative
    private final int top;

    SubtitlePacket(Bitmap image, int left, int top)
    {
        this.image = image;
        this.left = left;
        this.top = top;
    }

    /**
     * No image, at 0, 0; the coordinates mean nothing without an image.
     */
    static SubtitlePacket empty()
    {
        return new SubtitlePacket(null, 0, 0);
    }
}

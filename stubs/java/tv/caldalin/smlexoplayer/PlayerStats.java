// Stand-in for the maker's tv.caldalin.smlexoplayer.PlayerStats: playback figures of the video
// being played (frame rates, bitrate, dropped frames, size).
package tv.caldalin.smlexoplayer;

public class PlayerStats {
    public int renderedFrameRate;
    public int formatFrameRate;
    public int decodedFrameRate;
    public int bitrate;
    public int droppedFrames;
    public int videoWidth;
    public int videoHeight;
}

/*
 * Three flags drive scheduling: enabled and playing say whether reports are wanted, scheduled says
 * whether one is pending, and update reconciles them by posting or removing the one report task.
 * Each report reposts itself through update, so reports repeat until either flag drops.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * While enabled and between onPlaybackReady and onPlaybackIdle, every few seconds on the given
 * handler, fills Stats through PlayerProxy.populateStats and logs them with the media URL. All its
 * state is kept on the handler's thread.
 */
class StatsReporter
{
    private static final String TAG = "StatsReporter";
    private static final long REPORT_INTERVAL_MS = 5000L;

    static class Stats
    {
        int frameRate;
        int bitrate;
        int bufferingCount;
        int droppedFrames;
        int videoWidth;
        int videoHeight;
    }

    private final Handler handler;
    private final PlayerProxy playerProxy;
    /**
     * A single Runnable instance, so removeCallbacks matches the one that was posted.
     */
    private final Runnable reportTask = this::report;
    private boolean enabled;
    private boolean playing;
    private boolean scheduled;
    private String url;

    StatsReporter(Context context, Handler handler, PlayerProxy playerProxy)
    {
        this.handler = handler;
        this.playerProxy = playerProxy;
    }

    void setEnabled(boolean enabled)
    {
        // The change is posted, so the flag changes on the handler's thread like all other state.
        handler.post(() -> {
            this.enabled = enabled;
            update();
        });
    }

    /**
     * Called on the handler's thread, on every change to READY.
     */
    void onPlaybackReady(String url)
    {
        this.url = url;
        playing = true;
        update();
    }

    void onPlaybackIdle()
    {
        playing = false;
        update();
    }

    private void update()
    {
        // Ready and enabled with nothing pending posts a report 5000 ms later; going idle cancels
        // it; a second ready while one is pending changes nothing.
        boolean active = enabled && playing;
        if (active && !scheduled) {
            handler.postDelayed(reportTask, REPORT_INTERVAL_MS);
            scheduled = true;
        } else if (!active && scheduled) {
            handler.removeCallbacks(reportTask);
            scheduled = false;
        }
    }

    private void report()
    {
        // Cleared first because this task has already run; update then reposts it while reporting
        // is still active.
        scheduled = false;
        Stats stats = new Stats();
        if (playerProxy.populateStats(stats)) {
            Log.i(TAG, url + ": frameRate " + stats.frameRate + ", bitrate " + stats.bitrate + ", bufferingCount "
                    + stats.bufferingCount + ", droppedFrames " + stats.droppedFrames + ", size " + stats.videoWidth
                    + "x" + stats.videoHeight);
        }
        update();
    }
}

/*
 * Single process-wide helper that polls a PlayKit Player's playhead every POLLING_PERIOD
 * milliseconds on the main looper and passes each reading to an IListener. init replaces any
 * earlier loop, reports the position at once and starts the loop. forcePollPlayerPosition polls
 * outside the schedule, and destroy stops the loop and drops the player and listener. Positions
 * are absolute when the player reports a program time.
 */
package tv.zenmetor.smartlib.player

import android.os.Handler
import android.os.Looper
import com.kaltura.playkit.Player
import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Kaltura SDK state manager class
 * - Periodic polling for playhead position
 * - Forced polling for playhead position on demand
 */
class KalturaStateManager private constructor() {

    interface IListener {
        fun onUpdatePlayerPosition(currentPosition: Long)
    }

    /**
     * Wall-clock time of the last completed poll.
     */
    private var lastPoll: Long = 0L
    private var expectedPosition: Long = 0L
    /**
     * Posts to the main looper, so every rescheduled poll runs on the main thread whatever thread
     * called init.
     */
    private var handler : Handler = Handler(Looper.getMainLooper())
    private var player: Player? = null
    private var pollingRunnable: Runnable? = null
    private var listener: IListener? = null

    /**
     * Removes the previous runnable first so repeated init calls never leave two loops running.
     * The first run happens synchronously on the caller's thread, and later runs reschedule
     * themselves.
     */
    fun init(player: Player?, listener: IListener?) {
        pollingRunnable?.let { handler.removeCallbacks(it) }
        this.player = player
        pollingRunnable = object: Runnable {
            override fun run() {
                pollPlayer()
                handler.postDelayed(this, POLLING_PERIOD.toLong())
            }
        }
        expectedPosition = getPlayerPosition()
        lastPoll = 0L
        this.listener = listener
        listener?.onUpdatePlayerPosition(getPlayerPosition())
        pollingRunnable?.run()
    }

    fun forcePollPlayerPosition() {
        expectedPosition -= (POLLING_PERIOD - (System.currentTimeMillis() - lastPoll))
        pollPlayer()
    }

    /**
     * Synchronized on the manager. Player exceptions are printed and swallowed so the loop keeps
     * rescheduling. A null player returns before lastPoll is updated.
     */
    private fun pollPlayer() {
        synchronized(this) {
            if (player == null) {
                return
            }
            try {
                pollPlayerPosition()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lastPoll = System.currentTimeMillis()
    }

    private fun pollPlayerPosition() {
        if (player == null || listener == null) {
            return
        }
        val currentPosition = getPlayerPosition()
        listener?.onUpdatePlayerPosition(currentPosition)
        expectedPosition = getPlayerPosition() + POLLING_PERIOD
    }

    /**
     * Returns 0 when no player is held. With a program time of 1000000, positionInWindowMs 5000
     * and position 3000 it returns 998000.
     */
    private fun getPlayerPosition(): Long {
        var currentPosition: Long = 0
        player?.let {
            if (it.currentProgramTime != TIME_UNSET) {
                currentPosition = it.currentProgramTime - it.positionInWindowMs + it.currentPosition
            } else {
                currentPosition = it.currentPosition
            }
        }
        return currentPosition
    }

    /**
     * Returns early when already destroyed, so calls from both session release and detach log only
     * once.
     */
    fun destroy() {
        if (player == null && pollingRunnable == null) {
            return
        }
        LoggerManager.getInstance().printDebugLogs(TAG, "Destroying player state manager")
        pollingRunnable?.let { handler.removeCallbacks(it) }
        pollingRunnable = null
        player = null
        listener = null
    }

    companion object {

        private const val TAG = "BpkStateManager"
        private const val TIME_UNSET: Long = -9223372036854775807L
        /**
         * Created eagerly; getInstance always returns this same object.
         */
        private val instance = KalturaStateManager()
        const val POLLING_PERIOD = 200

        @Synchronized
        fun getInstance(): KalturaStateManager {
            return this.instance
        }
    }
}

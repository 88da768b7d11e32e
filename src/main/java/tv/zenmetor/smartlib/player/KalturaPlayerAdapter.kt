/*
 * Connects a Kaltura PlayKit player to the engine's PlayerAdapterHandler and turns PlayKit events
 * into the engine's notify calls. attachPlayer accepts a plain Player, a PlayerController paired
 * with a MessageBus, or a KalturaPlayer wrapper, and subscribes to events on the bus when one is
 * given, otherwise on the player. The handlers keep started, paused and buffering flags so that
 * each notification fires once per transition, and they update position, duration, bitrate,
 * statusCode and playerErrorCode. On the first playing event the underlying SimpleExoPlayer is
 * reached by reflection for more precise positions. On SDKs whose Seeking event lacks
 * currentPosition, KalturaStateManager polling replaces playhead events and calls back
 * onUpdatePlayerPosition.
 */
package tv.zenmetor.smartlib.player

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.kaltura.android.exoplayer2.SimpleExoPlayer
import com.kaltura.android.exoplayer2.Timeline
import com.kaltura.playkit.MessageBus
import com.kaltura.playkit.PKEvent
import com.kaltura.playkit.PlayKitManager
import com.kaltura.playkit.Player
import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.ExoPlayerWrapper
import com.kaltura.playkit.player.PKPlayerErrorType
import com.kaltura.playkit.player.PlayerController
import com.kaltura.playkit.player.PlayerEngine
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

/**
 * Kaltura SDK player adapter class
 */
class KalturaPlayerAdapter : PlayerAdapterHandler(), KalturaStateManager.IListener {

    override val name: String = "Kaltura"

    /**
     * Reads the PlayKit VERSION_STRING static field by reflection on every access. If the field is
     * absent or is not a String, the stack trace is printed and a fixed fallback string is
     * returned.
     */
    override val version: String
        get() {
            return try {
                val f = PlayKitManager::class.java.getField("VERSION_STRING")
                f.get(PlayKitManager::class.java) as String
            } catch (ex: Exception) {
                ex.printStackTrace()
                "4.17.0"
            }
        }

    /**
     * bitrate is reset to -1 by initSessionPlayerObjects, so the first positive reading in a
     * session always differs from it and is stored.
     */
    override var bitrate: Int = 0
    override var position: Double = 0.0
    override var duration: Double = 0.0

    /**
     * True when PlayerEvent.Seeking has no public currentPosition field. It switches seeks to the
     * legacy computation and replaces playheadUpdated events with KalturaStateManager polling.
     */
    private var legacySupport: Boolean = false
    private var player: Player? = null
    private var messageBus: MessageBus? = null
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Each flag is tested before its notify call, so repeated PlayKit events do not produce
     * duplicate notifications.
     */
    private var started = false
    private var paused = false
    private var buffering = false
    /**
     * Only onErrorEvent reads this flag, so errors outside an
     * initSessionPlayerObjects/releaseSessionPlayerObjects span are ignored.
     */
    private var sessionRunning = false

    /**
     * Builds the capabilities object in the engine's JS context; adTracking is the only property
     * and is set to true.
     */
    override fun getCapabilities(): JSValue {
        val jsContext = CoreEngine.getInstance().jsContext
        val cap: JSObject = jsContext.createJSObject()
        cap.setProperty("adTracking", jsContext.createJSBoolean(true))
        return cap;
    }

    /**
     * Returns false for anything else, including a PlayerController passed without a MessageBus. A
     * KalturaPlayer class missing from the classpath just leaves the wrapper check false.
     */
    override fun checkPlayer(player: Any, listener: Any?): Boolean {
        var ret = false
        var isKalturaPlayerFactory = false
        try {
            // Check type via reflection as the class may be missing with some SDKs
            isKalturaPlayerFactory = Class.forName("com.kaltura.tvplayer.KalturaPlayer").isInstance(player)
        } catch (ex: Exception) {
            // Do nothing
        }

        if (
            (player is Player) && (player !is PlayerController) ||
            (player is PlayerController) && (listener is MessageBus) ||
            isKalturaPlayerFactory) {
            ret = true
        }
        return ret
    }

    /**
     * Unwraps a KalturaPlayer into its inner Player, probes the SDK generation, then registers the
     * handlers with this adapter as owner. Returns false without attaching when checkPlayer
     * rejects the pair or unwrapping fails.
     */
    override fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        if (checkPlayer(player, listener)) {
            super.attachPlayer(adapter, player, listener)
            try {
                // Save player instance
                if (player is Player) {
                    this.player = player
                    // A Player given with a non-bus listener keeps messageBus as it was, which is
                    // null after detachPlayer.
                    if (listener is MessageBus)
                        this.messageBus = listener
                }
                else {
                    // Retrieve the player instance from the outer instance ?
                    val kpClass = Class.forName("com.kaltura.tvplayer.KalturaPlayer")
                    if (kpClass.isInstance(player)) {
                        // The wrapper keeps its Player in the private pkPlayer field. If this
                        // lookup throws, the exception is printed, the attach is undone and
                        // attach returns false.
                        val field = kpClass.getDeclaredField("pkPlayer")
                        field.isAccessible = true
                        this.player = field.get(player) as Player
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                super.detachPlayer()
                return false
            }

            // A successful lookup means the newer Seeking event. NoSuchFieldException, or any
            // other failure, turns legacy mode on.
            try {
                PlayerEvent.Seeking::class.java.getField("currentPosition")
                legacySupport = false
            } catch (ex: Exception) {
                legacySupport = true
            }

            // Register events listeners
            if (this.messageBus == null) {
                // playheadUpdated is skipped in legacy mode because KalturaStateManager polling
                // updates position there instead.
                this.player?.let { player ->
                    if (!legacySupport) player.addListener(this, PlayerEvent.playheadUpdated, this::onPlayheadUpdated)
                    player.addListener(this, PlayerEvent.playbackInfoUpdated, this::onPlaybackInfoUpdated)
                    player.addListener(this, PlayerEvent.pause, this::onPauseEvent)
                    player.addListener(this, PlayerEvent.playing, this::onPlayingEvent)
                    player.addListener(this, PlayerEvent.play, this::onPlayEvent)
                    player.addListener(this, PlayerEvent.stateChanged, this::onStateChangedEvent)
                    player.addListener(this, PlayerEvent.seeking, this::onSeekingEvent)
                    player.addListener(this, PlayerEvent.error, this::onErrorEvent)
                }
            } else {
                messageBus?.let { messageBus ->
                    if (!legacySupport) messageBus.addListener(this, PlayerEvent.playheadUpdated, this::onPlayheadUpdated)
                    messageBus.addListener(this, PlayerEvent.playbackInfoUpdated, this::onPlaybackInfoUpdated)
                    messageBus.addListener(this, PlayerEvent.pause, this::onPauseEvent)
                    messageBus.addListener(this, PlayerEvent.playing, this::onPlayingEvent)
                    messageBus.addListener(this, PlayerEvent.play, this::onPlayEvent)
                    messageBus.addListener(this, PlayerEvent.stateChanged, this::onStateChangedEvent)
                    messageBus.addListener(this, PlayerEvent.seeking, this::onSeekingEvent)
                    messageBus.addListener(this, PlayerEvent.error, this::onErrorEvent)
                }
            }
            return true
        }
        return false
    }

    /**
     * Stops polling first so no further onUpdatePlayerPosition callbacks arrive. Each removal is
     * guarded separately, so a failing bus still lets the player's listeners be removed before the
     * references are cleared.
     */
    override fun detachPlayer() {
        // Release state manager
        KalturaStateManager.getInstance().destroy()

        // Remove player listeners
        try {
            messageBus?.removeListeners(this)
        } catch (e: Exception) {
            LoggerManager.getInstance().printDebugLogs(TAG, "Message bus removeListeners triggered a warning: " + e.message)
        }
        try {
            player?.removeListeners(this)
        } catch (e: Exception) {
            LoggerManager.getInstance().printDebugLogs(TAG, "Player removeListeners triggered a warning: " + e.message)
        }

        // Clears references
        messageBus = null
        exoPlayer = null
        player = null
        super.detachPlayer()
    }

    /**
     * Ignores the event payload and re-reads the position from ExoPlayer when one was found, which
     * is absolute for dynamic windows. Otherwise it uses player.currentPosition. It shares the
     * adapter lock with the other synchronized position writers.
     */
    @Synchronized
    private fun onPlayheadUpdated(event: PlayerEvent.PlayheadUpdated) {
        player?.let { player ->
            this.position = (if (exoPlayer != null) getExoPlayerPosition() else player.currentPosition).toDouble()
        }
    }

    @Synchronized
    private fun onSeekingEvent(seeking : PlayerEvent.Seeking) {

        var currentPosition = 0L
        var targetPosition = 0L
        player?.let { player ->
            // With ExoPlayer available, the seek start is rebuilt from its position
            // and the time delta given by the event

            if (legacySupport) {
                // Legacy SDKs report only the target, so the start is the player's position when
                // the event arrives.
                currentPosition = player.currentPosition
                targetPosition = seeking.targetPosition
            } else {
                if (exoPlayer != null) {
                    currentPosition = getExoPlayerPosition()
                    // Example: ExoPlayer at 50000, event currentPosition 10000 and targetPosition
                    // 40000 give a delta of 30000 and a rebuilt start of 20000. The call is then
                    // notifySeek(20000, 50000), with the rebuilt value passed first.
                    targetPosition = currentPosition - (seeking.targetPosition - seeking.currentPosition)
                    onSeekEvent(targetPosition, currentPosition)
                    return
                } else {
                    // Without ExoPlayer, the event's own start and target are reported unchanged.
                    currentPosition = seeking.currentPosition
                    targetPosition = seeking.targetPosition
                }
            }
            onSeekEvent(currentPosition, targetPosition)
        }

    }

    private fun onSeekEvent(start: Long, end: Long) {
        notifySeek(start, end)
    }

    private fun onPlaybackInfoUpdated(event: PlayerEvent.PlaybackInfoUpdated) {
        // Sums the video and audio bitrates and divides by 1000 with truncation. For example,
        // 2500000 + 128000 gives 2628.
        val  bandwidth = ((event.playbackInfo.videoBitrate +  event.playbackInfo.audioBitrate) / 1000).toInt()
        // Zero readings are ignored and bitrate keeps its value. A layer switch is notified only
        // on a change after the first image.
        if (bandwidth > 0) {
            if (bandwidth != this.bitrate) {
                this.bitrate = bandwidth
                if (started) {
                    notifyLayerSwitch(bitrate)
                }
            }
        }
    }

    /**
     * The first playing event of a session fetches ExoPlayer, starts legacy polling, records
     * duration and sends the first-image notification. Later playing events after a pause send
     * resume. Every playing event clears the error state.
     */
    @Synchronized
    private fun onPlayingEvent(event: PKEvent) {
        if (!started) {
            started = true
            retrieveExoPlayerInstance()
            if (legacySupport) {
                KalturaStateManager.getInstance().init(this.player, this)
            }
            // Live streams keep the duration of 0 set by initSessionPlayerObjects.
            player?.let { if (!it.isLive) this.duration = it.duration.toDouble() }
            notifyFirstImage()
        } else if (paused) {
            paused = false
            notifyResume()
        }
        statusCode = 200
        playerErrorCode = ""
    }
    private fun onPlayEvent(event : PKEvent) {
        // Play requests before the first image send nothing and leave the error state alone. After
        // a pause, whichever of play or playing arrives first sends the resume, and the paused
        // flag stops the second one.
        if (!started) return
        if (paused) {
            paused = false
            notifyResume()
        }
        statusCode = 200
        playerErrorCode = ""
    }

    private fun onStateChangedEvent(event :PlayerEvent.StateChanged ) {
        // Only READY-to-BUFFERING and BUFFERING-to-READY count as stalls, so for example IDLE to
        // BUFFERING at startup is never reported.
        if ((event.oldState == PlayerState.READY) && (event.newState == PlayerState.BUFFERING)) {
            onStallStartEvent()
        } else if ((event.oldState == PlayerState.BUFFERING) && (event.newState == PlayerState.READY)) {
            onStallEndEvent()
        }
    }

    private fun onPauseEvent(event: PKEvent) {
        if (!paused) {
            paused = true
            notifyPause()
        }
    }

    private fun onStallStartEvent() {
        if (!buffering) {
            buffering = true
            notifyStallStart()
            // In legacy mode an immediate poll records the position at the stall edge instead of
            // waiting up to one polling period.
            if (legacySupport ) {
                KalturaStateManager.getInstance().forcePollPlayerPosition()
            }
        }
    }

    private fun onStallEndEvent() {
        if (buffering) {
            buffering = false
            if (legacySupport ) {
                KalturaStateManager.getInstance().forcePollPlayerPosition()
            }
            // Passes true unless playback is paused at the moment the stall ends.
            notifyStallEnd(paused == false)
        }
    }

    private fun onErrorEvent(event: PKEvent) {
        // Only fatal PKPlayerErrorType errors during a running session count. Types not in the
        // when leave statusCode unchanged but still set playerErrorCode to the type's numeric
        // errorCode.
        if (sessionRunning && event is PlayerEvent.Error) {
            val error = event.error
            if (error != null) {
                if (error.errorType is PKPlayerErrorType) {
                    if (error.isFatal) {
                        val errorType = error.errorType as PKPlayerErrorType
                        LoggerManager.getInstance().printErrorLogs(TAG, "On player error : " + errorType)
                        when (errorType) {
                            PKPlayerErrorType.SOURCE_ERROR -> statusCode = 3002
                            PKPlayerErrorType.RENDERER_ERROR -> statusCode = 3002
                            PKPlayerErrorType.UNEXPECTED -> statusCode = 3005
                            PKPlayerErrorType.SOURCE_SELECTION_FAILED -> statusCode = 3001
                            PKPlayerErrorType.FAILED_TO_INITIALIZE_PLAYER -> statusCode = 3005
                            PKPlayerErrorType.DRM_ERROR -> statusCode = 3004
                            PKPlayerErrorType.TRACK_SELECTION_FAILED -> statusCode = 3001
                            PKPlayerErrorType.LOAD_ERROR -> statusCode = 3003
                            PKPlayerErrorType.OUT_OF_MEMORY -> statusCode = 3005
                            PKPlayerErrorType.REMOTE_COMPONENT_ERROR -> statusCode = 3005
                            else -> {
                            }
                        }
                        playerErrorCode = errorType.errorCode.toString()
                    }
                }
            }
        }
    }

    /**
     * Must run before a session's events are handled; it rearms first-image detection and enables
     * error mapping.
     */
    override fun initSessionPlayerObjects() {
        started = false
        sessionRunning = true
        paused = false
        buffering  = false
        bitrate = -1
        position = 0.0
        duration = 0.0
    }

    /**
     * Stops polling and disables error mapping. The started, paused and buffering flags keep their
     * values until the next initSessionPlayerObjects.
     */
    override fun releaseSessionPlayerObjects() {
        KalturaStateManager.getInstance().destroy()
        sessionRunning = false
    }

    /**
     * Called from KalturaStateManager polling in legacy mode. The argument is ignored and the
     * position is re-read. Example: program time 1000000, positionInWindowMs 5000 and
     * currentPosition 3000 give 998000.
     */
    @Synchronized
    override fun onUpdatePlayerPosition(currentPosition: Long) {
        this.player?.let {
            if (it.currentProgramTime != TIME_UNSET) { // absolute position when a program time is available
                this.position = (it.currentProgramTime - it.positionInWindowMs + it.currentPosition).toDouble()
            } else {
                this.position = it.currentPosition.toDouble()
            }
        }
    }

    /**
     * After checking that the ExoPlayer class is present, walks private fields from the Player (or
     * its playerController) to PlayerController.player, then to ExoPlayerWrapper.player. Any
     * failure, such as an engine that is not an ExoPlayerWrapper, is logged and leaves exoPlayer
     * as it was, so callers fall back to PlayKit positions.
     */
    fun retrieveExoPlayerInstance() {
        try {
            Class.forName("com.kaltura.android.exoplayer2.SimpleExoPlayer")
        } catch (ex: Exception) {
            LoggerManager.getInstance().printDebugLogs(TAG, "Exoplayer: null")
            return
        }

        try {
            player?.let { player ->
                var controller: PlayerController? = null
                if (player is PlayerController) {
                    controller = player
                } else {
                    LoggerManager.getInstance().printDebugLogs(TAG, "Kaltura player: $player")
                    var field = player.javaClass.getDeclaredField("playerController")
                    field.isAccessible = true
                    controller = field.get(player) as PlayerController
                }
                LoggerManager.getInstance().printDebugLogs(TAG, "Player controller: $controller")
                var field = PlayerController::class.java.getDeclaredField("player")
                field.isAccessible = true
                val engine = field.get(controller) as PlayerEngine
                LoggerManager.getInstance().printDebugLogs(TAG, "Player engine: $engine")
                field = ExoPlayerWrapper::class.java.getDeclaredField("player")
                field.isAccessible = true
                exoPlayer = field.get(engine) as SimpleExoPlayer
                LoggerManager.getInstance().printDebugLogs(TAG, "Exoplayer: $exoPlayer")
                // Seeds position from ExoPlayer immediately, before the next playhead event.
                this.position = getExoPlayerPosition().toDouble()
            }
        } catch ( ex: Exception) {
            LoggerManager.getInstance().printDebugLogs(TAG, "Warning when initializing values: " + ex.message)
            LoggerManager.getInstance().printDebugLogs(TAG, "Ignoring...")
        }
    }

    @Synchronized
    private fun getExoPlayerPosition(): Long {
        var position = 0L
        exoPlayer?.let { exoPlayer ->
            position = exoPlayer.getCurrentPosition()
            if (exoPlayer.isCurrentWindowDynamic) {
                val timeline = exoPlayer.currentTimeline
                if (!timeline.isEmpty) {
                    val window = timeline.getWindow(exoPlayer.currentWindowIndex,  Timeline.Window())
                    if (window.windowStartTimeMs != TIME_UNSET) {
                        position = window.windowStartTimeMs + exoPlayer.currentPosition
                    } else {
                        val period = timeline.getPeriod(exoPlayer.currentPeriodIndex, Timeline.Period())
                        position -= period.positionInWindowMs
                    }
                }
            }
        }
        return position
    }

    companion object {
        const private val TAG: String = "BpkKalturaPlayerAdapter"
        /**
         * Sentinel compared with currentProgramTime and windowStartTimeMs to detect an unset time.
         */
        const private val TIME_UNSET: Long = -9223372036854775807L
    }
}

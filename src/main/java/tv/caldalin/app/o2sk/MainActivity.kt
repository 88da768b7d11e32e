/*
 * Hosts the React Native root component "rntv" and decides how key presses reach
 * EventsManager.sendEvents and how the framework sees them. On TV devices, dispatchKeyEvent takes
 * over digit and channel keys. It forwards only their key-up actions and throttles channel keys.
 * All other keys go through onKeyDown and onKeyUp, where the vertical and horizontal flags and the
 * disabledNativeEventKeys list choose between two forwarding paths. Those flags and the list
 * change only through the public methods at the bottom. onCreate has to run first, because it sets
 * isTV, isLauncher and the orientation that later callbacks rely on.
 */
package tv.caldalin.app.o2sk

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.dalnerex.DeepSleepMonitor
import com.dalnerex.library.modules.events.EventsManager
import com.dalnerex.library.utils.KeyEventUtils

/**
 * Window in milliseconds: a channel key-up that arrives 200 ms or less after the last forwarded
 * one is dropped.
 */
const val KEY_EVENT_THROTTLE_TIME: Int = 200

class MainActivity : ReactActivity() {
    private var isLauncher: Boolean = false
    private var isTV: Boolean = false
    private var deepSleepMonitor: DeepSleepMonitor? = null
    /**
     * Wall-clock time of the last channel key forwarded on TV. It starts at 0, so the first key
     * always passes, and dropped keys leave it unchanged, so the window counts from the last key
     * that was sent.
     */
    private var lastKeyTime: Long = 0

    override fun getMainComponentName(): String = "rntv"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
            DefaultReactActivityDelegate(
                    this,
                    mainComponentName,
                    DefaultNewArchitectureEntryPoint.fabricEnabled,
            )

    override fun onCreate(savedInstanceState: Bundle?) {
        isLauncher = intent.getBooleanExtra("IS_LAUNCHER", false)
        // The monitor exists only when the starting intent carried IS_LAUNCHER set to true, and
        // every later use is a safe call, so otherwise it does nothing.
        if (isLauncher && deepSleepMonitor == null) {
            deepSleepMonitor = DeepSleepMonitor(this)
        }
        val isTablet = resources.getBoolean(R.bool.isTablet)

        // The mask keeps only the device-type bits of uiMode, so isTV is true only on TV devices.
        isTV = resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION

        // Manage orientation
        if (isTablet) {
            // Orientation is requested before super.onCreate: tablets are locked to landscape,
            // phones to portrait, and TVs that are not tablets keep the default.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (!isTV) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Passing null instead of savedInstanceState means the activity never restores saved state
        // when it is recreated.
        super.onCreate(null)
    }

    override fun onStart() {
        if (isLauncher) {
            deepSleepMonitor?.onStart()
        }
        super.onStart()
    }

    override fun onStop() {
        if (isLauncher) {
            deepSleepMonitor?.onStop()
        }
        super.onStop()
    }

    override fun onDestroy() {
        // For non-launcher starts the monitor is null, so this safe call unregisters nothing.
        deepSleepMonitor?.unregisterReceiver(this)
        super.onDestroy()
    }

    /**
     * Path taken when a key matches a flag or list rule: the event is forwarded even if canceled,
     * super still sees it, and true is returned whatever super answers.
     */
    private fun sendKeyUpEvent(keyCode: Int, event: KeyEvent): Boolean {
        EventsManager.sendEvents(event)
        super.onKeyUp(keyCode, event)
        return true
    }

    private fun sendKeyDownEvent(keyCode: Int, event: KeyEvent): Boolean {
        EventsManager.sendEvents(event)
        super.onKeyDown(keyCode, event)
        return true
    }

    public override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // skip JS events for vertical or horizontal navigation depending on current state
        if (!enableVerticalJSEvents &&
                        KeyEventUtils.getInstance().isVerticalKeyType(event.keyCode)
        ) {
            return sendKeyUpEvent(keyCode, event)
        } else if (!enableHorizontalJSEvents &&
                        KeyEventUtils.getInstance().isHorizontalKeyType(event.keyCode)
        ) {
            return sendKeyUpEvent(keyCode, event)
        } else if (disabledNativeEventKeys.size > 0 &&
                        disabledNativeEventKeys.contains(keyCode)
        ) { // skip JS events for keys on the list, if the list not empty
            // This list rule matches on the keyCode parameter, while the two direction rules test
            // event.keyCode.
            return sendKeyUpEvent(keyCode, event)
        } else {
            // Only send event to JS if the key press was not canceled
            if ((event.flags and KeyEvent.FLAG_CANCELED) != KeyEvent.FLAG_CANCELED) {
                EventsManager.sendEvents(event)
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * On TV, digit and channel keys never call super, so they never reach onKeyDown or onKeyUp,
     * and their down and repeat actions are swallowed. Example: channel key-ups at 1000, 1150 and
     * 1250 ms send the first, drop the second (150 ≤ 200) and send the third (250 > 200).
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isTV) {
            val keyCode = event.keyCode
            val isChannelKey = KeyEventUtils.getInstance().isChannelKeyType(keyCode)

            if (!KeyEventUtils.getInstance().isDigitKeyType(keyCode) && !isChannelKey) {
                return super.dispatchKeyEvent(event)
            }
            // digit and channel keys are sent to JS on key up only
            if (event.action != KeyEvent.ACTION_UP) {
                return true
            }
            // throttle repeated channel keys
            if (isChannelKey) {
                val now = System.currentTimeMillis()
                if (now - lastKeyTime <= KEY_EVENT_THROTTLE_TIME) {
                    return true
                }
                lastKeyTime = now
            }
            EventsManager.sendEvents(event)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // skip JS events for vertical or horizontal navigation depending on current state
        if (!enableVerticalJSEvents &&
                        KeyEventUtils.getInstance().isVerticalKeyType(event.keyCode)
        ) {
            return sendKeyDownEvent(keyCode, event)
        } else if (!enableHorizontalJSEvents &&
                        KeyEventUtils.getInstance().isHorizontalKeyType(event.keyCode)
        ) {
            return sendKeyDownEvent(keyCode, event)
        } else if (disabledNativeEventKeys.size > 0 &&
                        disabledNativeEventKeys.contains(keyCode)
        ) { // skip JS events for keys on the list, if the list not empty
            return sendKeyDownEvent(keyCode, event)
        } else {
            EventsManager.sendEvents(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val categories = intent.categories
        if (isTV &&
                        Intent.ACTION_MAIN == intent.action &&
                        categories != null &&
                        (categories.contains(Intent.CATEGORY_LAUNCHER) ||
                                categories.contains(Intent.CATEGORY_HOME))
        ) {
            // On TV, a relaunch through a launcher or home intent becomes a synthetic MENU key-up,
            // sent straight to EventsManager without passing through dispatchKeyEvent.
            val menuKeyEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)
            EventsManager.sendEvents(menuKeyEvent)
        }
    }

    // If this is enabled native androidTV input keys will be triggered
    private var enableVerticalJSEvents = true
    private var enableHorizontalJSEvents = true

    private var disabledNativeEventKeys = ArrayList<Int>()

    /**
     * Setting the flag to false sends vertical keys through sendKeyUpEvent and sendKeyDownEvent;
     * disableJsVerticalKeyEvent puts back the default of true.
     */
    fun enableJsVerticalKeyEvent() {
        enableVerticalJSEvents = false
    }

    fun disableJsVerticalKeyEvent() {
        enableVerticalJSEvents = true
    }

    /**
     * Same pattern for horizontal keys: false selects the sendKeyUpEvent and sendKeyDownEvent
     * path, and true is the default.
     */
    fun enableJsHorizontalKeyEvent() {
        enableHorizontalJSEvents = false
    }

    fun disableJsHorizontalKeyEvent() {
        enableHorizontalJSEvents = true
    }

    fun resetDisabledNativeEventKeys() {
        disabledNativeEventKeys = ArrayList()
    }

    /**
     * Appends rather than replaces, so repeated calls add up, duplicates included, and entries
     * that are not numbers are skipped. Call resetDisabledNativeEventKeys first to start from an
     * empty list.
     */
    fun setDisabledNativeEventKeys(disabledNativeEventKeys: ReadableArray) {
        for (index in 0 until disabledNativeEventKeys.size()) {
            if (disabledNativeEventKeys.getType(index) == ReadableType.Number) {
                this.disabledNativeEventKeys.add(disabledNativeEventKeys.getInt(index))
            }
        }
    }
}

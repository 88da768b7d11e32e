/*
 * Runs the app once from end to end and prints the results instead of asserting them. AppHost
 * starts the activity and builds one context, and each module is created on that context and
 * called as the JavaScript side would. Answers arrive through printing callbacks or the recorded
 * emitter calls. The main looper is idled after the navigation bar change and run for two seconds
 * of playback, so queued work has happened before printing. At the end the activity is paused,
 * stopped and destroyed.
 */
package tv.caldalin.app.o2sk

import android.os.Looper
import android.view.KeyEvent
import com.dalnerex.KuxLibraryModule
import com.dalnerex.NavigationBarModule
import com.dalnerex.library.modules.deviceUptime.DeviceUptime
import com.dalnerex.library.modules.events.EventsManager
import com.dalnerex.library.modules.kplayer.PlayerManagerModule
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reactnative.jvm.ShadowCxxCallbackImpl

/**
 * Starts the o2sk app with Robolectric as its Android host and, as the JavaScript side would,
 * calls each of the five modules of KuxLibraryPackage once and presses one key, printing what
 * came back. Not part of the test run: `mvn -q test -Dtest=O2skLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
class O2skLauncher {

  @Test
  fun launch() {
    val controller = AppHost.start()
    val activity = controller.get()
    println("MainActivity: ${activity.lifecycle.currentState}, orientation ${activity.requestedOrientation}")
    val context = AppHost.context(activity)

    // Builds a callback that prints its arguments under a label. PromiseImpl gets one for resolve
    // and none for reject.
    val print = { name: String -> Callback { println("$name: ${it.joinToString()}") } }
    AppHost.module<DeviceUptime>("NativeDeviceUptime", context).getUptime(PromiseImpl(print("NativeDeviceUptime.getUptime"), null))
    // getInstalledApps takes the error callback first and the success callback second.
    AppHost.module<KuxLibraryModule>(KuxLibraryModule.NAME, context)
      .getInstalledApps(print("KuxAndroidLibrary.getInstalledApps error"), print("KuxAndroidLibrary.getInstalledApps"))
    AppHost.module<NavigationBarModule>(NavigationBarModule.NAME, context).setNavigationVisibility(false)
    shadowOf(Looper.getMainLooper()).idle()
    println("NavigationBar.setNavigationVisibility(false): systemUiVisibility ${activity.window.decorView.systemUiVisibility}")

    AppHost.module<EventsManager>("RcuEventsManager", context)
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
    // The recorded calls are printed but not cleared, so the player's later print repeats them.
    ShadowCxxCallbackImpl.calls.forEach { println("RcuEventsManager: ${it.joinToString()}") }

    val player = AppHost.module<PlayerManagerModule>("KalturaPlayerRNViewAPI", context)
    player.setup(3201.0, JavaOnlyMap())
    player.setFrame(1280.0, 720.0, 0.0, 0.0)
    player.setMedia(JavaOnlyMap.of("id", "asset-1", "duration", 60000.0))
    player.prepare()
    player.play()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    ShadowCxxCallbackImpl.calls.forEach { println("KalturaPlayerRNViewAPI: ${it.joinToString()}") }
    controller.pause().stop().destroy()
  }
}

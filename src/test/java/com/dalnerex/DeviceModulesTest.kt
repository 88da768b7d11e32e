/*
 * Robolectric checks of two bridge modules: the uptime the device-uptime module resolves, and the
 * system UI flags the navigation bar module sets.
 */
package com.dalnerex

import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.dalnerex.library.modules.deviceUptime.DeviceUptime
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import tv.caldalin.app.o2sk.AppHost

@RunWith(RobolectricTestRunner::class)
class DeviceModulesTest {

  @Test
  fun givesTheUptimeInMillisecondsAsAString() {
    val context = AppHost.context(AppHost.start().get())
    // Advances the shadow clock so the expected uptime differs from the value at startup.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
    var uptime: Any? = null
    // The promise resolves through the first callback, which keeps its first argument; that
    // argument must be a String, not a number, to equal the expected text.
    AppHost.module<DeviceUptime>("NativeDeviceUptime", context).getUptime(PromiseImpl(Callback { uptime = it[0] }, null))
    assertEquals(SystemClock.elapsedRealtime().toString(), uptime)
  }

  @Test
  fun hidesAndShowsTheNavigationBar() {
    val activity = AppHost.start().get()
    val navigationBar = AppHost.module<NavigationBarModule>(NavigationBarModule.NAME, AppHost.context(activity))
    navigationBar.setNavigationVisibility(false)
    // The looper is idled so work the module posts runs before the flags are read.
    shadowOf(Looper.getMainLooper()).idle()
    // Hiding must set exactly these four flags, and showing clears them all to 0.
    val hidden = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
      View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    assertEquals(hidden, activity.window.decorView.systemUiVisibility)
    navigationBar.setNavigationVisibility(true)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(0, activity.window.decorView.systemUiVisibility)
  }
}

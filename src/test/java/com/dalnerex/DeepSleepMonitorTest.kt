/*
 * Checks when the launcher activity lets go of the player. After a screen-off broadcast while the
 * activity is stopped, or after a broadcast that arrives while it is stopped with the device in
 * idle mode, the player must be gone; while the activity is started, or after the screen comes
 * back on, it must stay.
 */
package com.dalnerex

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.view.View
import com.dalnerex.library.modules.kplayer.PlayerManagerModule
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.caldalin.app.o2sk.AppHost
import tv.caldalin.app.o2sk.MainActivity

@RunWith(RobolectricTestRunner::class)
class DeepSleepMonitorTest {
  private val application = RuntimeEnvironment.getApplication()
  private val controller = AppHost.start(Intent(application, MainActivity::class.java).putExtra("IS_LAUNCHER", true))
  private val playerView: View

  init {
    // setFrame adds the player view at index 0 of the content view, which is why getChildAt(0)
    // finds it once the looper has run.
    val player = AppHost.module<PlayerManagerModule>("KalturaPlayerRNViewAPI", AppHost.context(controller.get()))
    player.setup(3201.0, JavaOnlyMap())
    player.setFrame(1280.0, 720.0, 0.0, 0.0)
    idle()
    playerView = controller.get().findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun broadcast(action: String) {
    application.sendBroadcast(Intent(action))
    idle()
  }

  @Test
  fun destroysThePlayerWhenTheScreenTurnsOffWhileTheLauncherIsStopped() {
    controller.pause().stop()
    broadcast(Intent.ACTION_SCREEN_OFF)
    // A destroyed player's view is removed from its parent, so a null parent stands for
    // destruction.
    assertNull(playerView.parent)
  }

  @Test
  fun keepsThePlayerWhileStartedOrAwake() {
    broadcast(Intent.ACTION_SCREEN_OFF)
    assertNotNull(playerView.parent)
    controller.pause().stop()
    broadcast(Intent.ACTION_SCREEN_ON)
    assertNotNull(playerView.parent)
    controller.restart().start()
    shadowOf(application.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsDeviceIdleMode(true)
    broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
    assertNotNull(playerView.parent)
    // Idle mode is still on from above, so stopping and then a screen-on broadcast destroys the
    // player.
    controller.stop()
    broadcast(Intent.ACTION_SCREEN_ON)
    assertNull(playerView.parent)
  }
}

/*
 * Starts MainActivity through AppHost under different device qualifiers and checks the orientation
 * it requests: portrait on a default phone, landscape at sw600dp and unspecified on a television.
 * It also checks that the application's React host lists KuxLibraryPackage.
 */
package tv.caldalin.app.o2sk

import android.content.pm.ActivityInfo
import androidx.lifecycle.Lifecycle
import com.dalnerex.KuxLibraryPackage
import com.facebook.react.ReactNativeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  private fun start(): MainActivity = AppHost.start().get()

  @Test
  fun startsTheReactApplicationWithItsPackageAsAPhoneInPortrait() {
    val application = RuntimeEnvironment.getApplication() as MainApplication
    // getPackages is protected on ReactNativeHost, so it is called by reflection on the
    // application's host.
    val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
    assertTrue((getPackages.invoke(application.reactNativeHost) as List<*>).any { it is KuxLibraryPackage })
    val activity = start()
    assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
  }

  @Test
  @Config(qualifiers = "sw600dp")
  fun forcesLandscapeOnATablet() {
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().requestedOrientation)
  }

  @Test
  @Config(qualifiers = "television")
  fun keepsTheManifestOrientationOnATv() {
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().requestedOrientation)
  }
}

/*
 * Shared setup for the Robolectric tests. start enables the test feature flags and SoLoader's test
 * mode before it builds and resumes MainActivity. context wraps the activity's application in a
 * bridge context resumed with that activity. module takes a module by name from KuxLibraryPackage
 * and attaches the recording emitter whose calls the tests read and clear.
 */
package tv.caldalin.app.o2sk

import android.app.Activity
import android.content.Intent
import com.dalnerex.KuxLibraryPackage
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.soloader.SoLoader
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import reactnative.jvm.ShadowCxxCallbackImpl

/**
 * The host's part, as Android and React Native's native half would do it: MainActivity started
 * in React Native's JVM mode, and a React context whose current activity it is, for the modules
 * that KuxLibraryPackage hands out.
 */
object AppHost {

  fun start(intent: Intent? = null): ActivityController<MainActivity> {
    ReactNativeFeatureFlagsForTests.setUp()
    SoLoader.setInTestMode()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
  }

  fun context(activity: Activity): ReactApplicationContext =
    BridgeReactContext(activity.application).apply { onHostResume(activity) }

  /** The named module with an emitter that records what JavaScript receives. */
  @Suppress("UNCHECKED_CAST")
  fun <T : BaseJavaModule> module(name: String, context: ReactApplicationContext): T =
    ShadowCxxCallbackImpl.attachEmitter(KuxLibraryPackage().getModule(name, context) as T)
}

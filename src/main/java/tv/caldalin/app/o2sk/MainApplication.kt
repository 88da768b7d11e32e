/*
 * Application entry point that configures React Native: the packages that supply native modules,
 * the JavaScript entry module "index", and whether developer support, the new architecture and
 * Hermes are on, all taken from build settings. reactHost is built from the same reactNativeHost,
 * so both hosts share one configuration.
 */
package tv.caldalin.app.o2sk

import android.app.Application
import com.dalnerex.KuxLibraryPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), KuxLibraryPackage())

      override fun getJSMainModuleName(): String = "index"

      // Developer support is on only in debug builds.
      override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

      override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
      override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
    }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)
}

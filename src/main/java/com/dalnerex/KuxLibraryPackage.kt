/*
 * Registers five native modules with React Native. getModule builds a module for any of the five
 * names and returns null for any other name. getReactModuleInfoProvider describes the same five
 * names, so each one can be looked up and created on demand as a TurboModule.
 */
package com.dalnerex

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.dalnerex.library.modules.deviceUptime.DeviceUptime
import com.dalnerex.library.modules.events.EventsManager
import com.dalnerex.library.modules.kplayer.PlayerManagerModule

class KuxLibraryPackage : BaseReactPackage() {

  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return when (name) {
      DeviceUptime.NAME -> DeviceUptime(reactContext)
      KuxLibraryModule.NAME -> KuxLibraryModule(reactContext)
      PlayerManagerModule.NAME -> PlayerManagerModule(reactContext)
      NavigationBarModule.NAME -> NavigationBarModule(reactContext)
      // EventsManager comes from its getInstance factory, while the other four are constructed
      // directly.
      EventsManager.NAME -> EventsManager.getInstance(reactContext)
      else -> null  // Handle the case where an unrecognized module name is passed
    }
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      // Every entry has the same settings. The name also serves as the class name, and the module
      // cannot replace an existing module of that name. It is created on first use rather than at
      // startup, and it is a TurboModule, not a C++ module. The last three entries pass these
      // values by position in the same order.
      mapOf(
        KuxLibraryModule.NAME to ReactModuleInfo(
          KuxLibraryModule.NAME,
          KuxLibraryModule.NAME,
          canOverrideExistingModule = false,
          needsEagerInit = false,
          isCxxModule = false,
          isTurboModule = true
        ),
        NavigationBarModule.NAME to ReactModuleInfo(
          NavigationBarModule.NAME,
          NavigationBarModule.NAME,
          canOverrideExistingModule = false,
          needsEagerInit = false,
          isCxxModule = false,
          isTurboModule = true
        ),
        EventsManager.NAME to ReactModuleInfo(
          EventsManager.NAME,
          EventsManager.NAME,
          false,
          false,
          false,
          true
        ),
        PlayerManagerModule.NAME to ReactModuleInfo(
          PlayerManagerModule.NAME,
          PlayerManagerModule.NAME,
          false,
          false,
          false,
          true
        ),
        DeviceUptime.NAME to ReactModuleInfo(
          DeviceUptime.NAME,
          DeviceUptime.NAME,
          false,
          false,
          false,
          true
        )
      )
    }
  }

}

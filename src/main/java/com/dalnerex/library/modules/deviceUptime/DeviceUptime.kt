/*
 * Exposes to React Native a promise that resolves to the milliseconds since device boot, deep
 * sleep included.
 */
package com.dalnerex.library.modules.deviceUptime

import android.os.SystemClock
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.dalnerex.NativeDeviceUptimeSpec

class DeviceUptime(reactContext: ReactApplicationContext) :
  NativeDeviceUptimeSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  override fun getUptime(promise: Promise?) {
    // The value is sent as a decimal string, for example "86400000" after one day.
    val deviceUptime = SystemClock.elapsedRealtime().toString()
    promise?.resolve(deviceUptime)
  }

  companion object {
    const val NAME = "NativeDeviceUptime"
  }
}

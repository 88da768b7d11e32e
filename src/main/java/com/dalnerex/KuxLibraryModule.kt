/*
 * Exposes device queries and app controls to React Native JavaScript as the KuxAndroidLibrary
 * TurboModule. Query methods answer through the callbacks they receive: a string or null goes to
 * the success callback, and an exception message goes to the error callback. The launch, restart
 * and exit methods act on the React context or on its current activity. The key-event and exit
 * methods do nothing unless that activity is a MainActivity. Apart from the context passed in at
 * construction, no state is kept between calls.
 */
package com.dalnerex

import android.content.Intent
import android.net.Uri
import android.os.Process
import android.util.Log

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.dalnerex.library.apps.impl.InstalledMobileAppsImpl
import com.dalnerex.library.heartbeat.HeartbeatDataHelper
import com.dalnerex.library.utils.OpenAppUtil
import com.dalnerex.library.utils.SystemProperties

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.net.Inet4Address
import java.net.NetworkInterface

import tv.caldalin.app.o2sk.MainActivity

class KuxLibraryModule internal constructor(private val context: ReactApplicationContext) :
  NativeKuxAndroidLibrarySpec(context) {

  /**
   * Returns null when no activity is in front or it is another Activity type, so callers use ?.
   * and skip the action silently.
   */
  private fun getMainActivity(): MainActivity? {
    return context.currentActivity as? MainActivity
  }


  override fun getName(): String {
        return NAME
    }

  /**
   * Opens the given link (possibly including query parameters) in the application with the given package name.
   * Reports an exception through onFailed.
   */
  override fun openDirectPackage(link: String, packageName: String, onFailed: Callback) {
    // When there is no current activity, nothing starts and onFailed is not called. onFailed fires
    // only when building or starting the intent throws, for example ActivityNotFoundException when
    // the named package cannot handle the link.
    try {
      val intent = Intent()
      intent.data = Uri.parse(link)
      intent.action = Intent.ACTION_VIEW
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.setPackage(packageName)
      context.currentActivity?.startActivity(intent)
    } catch (t: Exception) {
      onFailed("openLink function exception: " + t.message)
    }
  }


  /**
   * Here and in getHighFrequencyHeartbeatData the error callback is not used, so an exception from
   * the helper reaches the caller unreported.
   */
  override fun getLowFrequencyHeartbeatData(errorCallback: Callback, successCallback: Callback) {
    val lowFrequencyHeartbeat = HeartbeatDataHelper.getLowFrequencyHeartbeat(context)
    successCallback(lowFrequencyHeartbeat.toString())
  }

  override fun getHighFrequencyHeartbeatData(errorCallback: Callback, successCallback: Callback) {
    val highFrequencyHeartbeat = HeartbeatDataHelper.getHighFrequencyHeartbeat(context)
    successCallback(highFrequencyHeartbeat.toString())
  }

  override fun getSerialNumber(errorCallback: Callback, successCallback: Callback) {
    try {
      val sn = SystemProperties.getSerialNo()
      successCallback(if (sn.isNotEmpty()) sn else null) // if empty, return null
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

  override fun getMacAddressLan(errorCallback: Callback, successCallback: Callback) {
    try {
      var macAddr: String? = null
      val netInterfaces = NetworkInterface.getNetworkInterfaces()
      val interfaces = java.util.Collections.list(netInterfaces)

      // On eth0 each byte is formatted as two upper-case hex digits plus a colon, and the trailing
      // colon is then dropped. Bytes 0, 26 and -1 give "00:1A:FF", because %X treats a negative
      // Byte as unsigned. If eth0 has no hardware address, break ends the scan and null is
      // reported.
      for (networkInterface in interfaces) {
        if (networkInterface.name.equals("eth0", ignoreCase = true)) {
          val addr = networkInterface.hardwareAddress ?: break
          val sb = StringBuilder()
          for (b in addr) {
            sb.append(String.format("%02X:", b))
          }
          if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
          }
          macAddr = sb.toString()
        }
      }
      successCallback(macAddr)
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

  /**
   * Reads the first line of the sysfs address file for eth0. A missing or empty file, where
   * readLine returns null, ends in the error callback. The finally block closes the reader in
   * every case.
   */
  override fun getEthMac(errorCallback: Callback, successCallback: Callback) {
    var bufferedReader: BufferedReader? = null
    try {
      bufferedReader = BufferedReader(FileReader("/sys/class/net/eth0/address"))
      val mac = bufferedReader.readLine().lowercase()
      successCallback(mac)
    } catch (e: Exception) {
      errorCallback(e.message)
    } finally {
      try {
        bufferedReader?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  override fun getRoMac(errorCallback: Callback, successCallback: Callback) {
    try {
      val mac: String = SystemProperties.getRoMac()
      successCallback(if (mac.isNotEmpty()) mac else null) // if empty, return null
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

  override fun getMacFromSystemProperties(
    errorCallback: Callback,
    successCallback: Callback
  ) {
    try {
      // Reads the ro.mac property by name, rather than through SystemProperties.getRoMac as
      // getRoMac does.
      val mac: String = SystemProperties.getSystemProperty("ro.mac")
      successCallback(if (mac.isNotEmpty() && (mac != "unknown")) mac else null) // if empty or unknown, return null
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

  override fun getIpAddressLan(errorCallback: Callback, successCallback: Callback) {
    try {
      val netInterfaces = NetworkInterface.getNetworkInterfaces()
      val interfaces = java.util.Collections.list(netInterfaces)

      // Reports the first non-empty IPv4 address on eth0 and returns at once, so the callback
      // fires only once. IPv6 addresses are skipped. Null is reported when eth0 is absent or has
      // no IPv4 address.
      for (networkInterface in interfaces) {
        if (networkInterface.name.equals("eth0", ignoreCase = true)) {
          val inetAddresses = networkInterface.inetAddresses
          for (inetAddress in java.util.Collections.list(inetAddresses)) {
            if (inetAddress is Inet4Address) {
              val ipAddr = inetAddress.hostAddress
              if (!ipAddr.isNullOrEmpty()) {
                successCallback(ipAddr)
                return
              }
            }
          }
        }
      }
      successCallback(null)
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

  override fun getInstalledApps(
    errorCallback: Callback,
    successCallback: Callback
  ) {
    try {
      successCallback(InstalledMobileAppsImpl.instance().getInstalledMobileAppsJson(context))
    } catch (e: Exception) {
      errorCallback(e.message)
    }
  }

override fun openApp(packageName: String, activityName: String) {
    try {
      // Use the extracted utility function
      OpenAppUtil.openApp(context.currentActivity, packageName, activityName)
    } catch (e: Exception) {
      // Failures are only logged, and JavaScript gets no callback. openAppDeepLink below catches
      // nothing, so its exceptions reach the bridge.
      Log.e(NAME, "Failed to open the app: $packageName", e)
    }
}

  override fun openAppDeepLink(packageName: String, activityName: String, data: String) {
    OpenAppUtil.openApp(context.currentActivity, packageName, activityName, data)
  }

  override fun hardAppRestart() {
    // Launch intent of this app
    val intent =
      context.packageManager.getLaunchIntentForPackage(context.packageName)
    // The restart intent clears the task and starts the launcher activity. It must be issued
    // before exit(0), because nothing in this process runs after that call.
    context.startActivity(Intent.makeRestartActivityTask(intent?.component));
    // Terminate current process
    Runtime.getRuntime().exit(0)
  }

  /**
   * These toggles only forward to MainActivity. When no MainActivity is in front, each call does
   * nothing.
   */
  override fun enableJsVerticalKeyEvent() {
    getMainActivity()?.enableJsVerticalKeyEvent()
  }

  override fun disableJsVerticalKeyEvent() {
    getMainActivity()?.disableJsVerticalKeyEvent()
  }

  override fun enableJsHorizontalKeyEvent() {
    getMainActivity()?.enableJsHorizontalKeyEvent()
  }

  override fun disableJsHorizontalKeyEvent() {
    getMainActivity()?.disableJsHorizontalKeyEvent()
  }

  override fun setDisabledNativeEventKeys(disabledNativeEventKeys: ReadableArray) {
    getMainActivity()?.setDisabledNativeEventKeys(disabledNativeEventKeys)
  }

  override fun resetDisabledNativeEventKeys() {
    getMainActivity()?.resetDisabledNativeEventKeys()
  }

  override fun exitApp() {
    // Sends the task to the back, removes it from recents and then kills this process. None of
    // this happens when the current activity is not a MainActivity.
    getMainActivity()?.let {
      it.moveTaskToBack(true)
      it.finishAndRemoveTask()
      Process.killProcess(Process.myPid())
    }
  }

  companion object {
    /**
     * KuxLibraryPackage uses this name both to create the module and to register its info.
     */
    const val NAME: String = "KuxAndroidLibrary"
  }
}

/*
 * Collects device facts into new JSON objects for heartbeat reports; nothing is cached, so every
 * call reads current values. The low-frequency set comes from build constants, this app's own
 * package info and the serial number read through SystemProperties; the high-frequency set comes
 * from the clock, the activity manager and the connectivity manager.
 */
package com.dalnerex.library.heartbeat

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import com.dalnerex.library.utils.SystemProperties
import org.json.JSONObject

/**
 * Device facts for the heartbeat: the low-frequency one holds what seldom changes, the
 * high-frequency one what changes all the time.
 */
object HeartbeatDataHelper {

  fun getLowFrequencyHeartbeat(context: Context): JSONObject {
    val heartbeat = JSONObject()
    heartbeat.put("model", Build.MODEL)
    heartbeat.put("manufacturer", Build.MANUFACTURER)
    heartbeat.put("osVersion", Build.VERSION.RELEASE)
    heartbeat.put("sdkVersion", Build.VERSION.SDK_INT)
    heartbeat.put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
    heartbeat.put("serialNumber", SystemProperties.getSerialNo())
    return heartbeat
  }

  fun getHighFrequencyHeartbeat(context: Context): JSONObject {
    // getMemoryInfo fills this object in place; availMem is then read from it in bytes.
    val memoryInfo = ActivityManager.MemoryInfo()
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val heartbeat = JSONObject()
    heartbeat.put("uptime", SystemClock.elapsedRealtime())
    heartbeat.put("freeMemory", memoryInfo.availMem)
    // Falls back to "NONE" when there is no active network, so the key is never missing.
    heartbeat.put("network", connectivityManager.activeNetworkInfo?.typeName ?: "NONE")
    return heartbeat
  }
}

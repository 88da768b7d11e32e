/*
 * Robolectric checks of KuxLibraryModule's bridge methods against the shadowed system: properties,
 * installed apps, heartbeats, network addresses, starting other apps and leaving the process. Each
 * test starts MainActivity and gets the module bound to its React context; ask turns a query's
 * error and success callbacks into one comparable string.
 */
package com.dalnerex

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Process
import com.facebook.react.bridge.Callback
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemProperties
import tv.caldalin.app.o2sk.AppHost
import tv.caldalin.app.o2sk.BuildConfig
import tv.caldalin.app.o2sk.MainActivity

@RunWith(RobolectricTestRunner::class)
class KuxLibraryModuleTest {
  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var library: KuxLibraryModule

  @Before
  fun setUp() {
    controller = AppHost.start()
    library = AppHost.module(KuxLibraryModule.NAME, AppHost.context(controller.get()))
  }

  /** Runs a query and returns "ok: value" or "error: message". */
  private fun ask(query: (Callback, Callback) -> Unit): String {
    // Stays "none" when neither callback is called before the query returns, which no assertion
    // accepts.
    var answer = "none"
    query(Callback { answer = "error: " + it[0] }, Callback { answer = "ok: " + it[0] })
    return answer
  }

  @Test
  fun answersDeviceInfoQueries() {
    // The overridden values can then be traced: the MAC must come back from both MAC queries, and
    // the serial number also from the low-frequency heartbeat.
    ShadowSystemProperties.override("ro.serialno", "SN0042")
    ShadowSystemProperties.override("ro.mac", "00:1A:2B:3C:4D:5E")
    assertEquals("ok: SN0042", ask(library::getSerialNumber))
    assertEquals("ok: 00:1A:2B:3C:4D:5E", ask(library::getRoMac))
    assertEquals("ok: 00:1A:2B:3C:4D:5E", ask(library::getMacFromSystemProperties))

    val apps = JSONArray(ask(library::getInstalledApps).removePrefix("ok: "))
    // single fails unless exactly one launcher entry belongs to this app.
    val own = (0 until apps.length()).map { apps.getJSONObject(it) }.single { it.getString("package") == "tv.caldalin.app.o2sk" }
    assertEquals("tv.caldalin.app.o2sk.MainActivity", own.getString("activity"))
    assertEquals("o2sk", own.getString("label"))
    assertEquals(BuildConfig.VERSION_NAME, own.getString("version"))

    val low = JSONObject(ask(library::getLowFrequencyHeartbeatData).removePrefix("ok: "))
    assertEquals("SN0042", low.getString("serialNumber"))
    assertEquals(android.os.Build.MODEL, low.getString("model"))
    assertEquals(BuildConfig.VERSION_NAME, low.getString("appVersion"))
    val high = JSONObject(ask(library::getHighFrequencyHeartbeatData).removePrefix("ok: "))
    // Only the keys are checked, since their values change from run to run.
    assertTrue(high.has("uptime") && high.has("freeMemory") && high.has("network"))
  }

  @Test
  fun reportsUnsetPropertiesAsNull() {
    ShadowSystemProperties.override("ro.serialno", "")
    ShadowSystemProperties.override("ro.mac", "unknown")
    // An empty serial number and an "unknown" MAC both come back as null, except that getRoMac
    // passes "unknown" through.
    assertEquals("ok: null", ask(library::getSerialNumber))
    assertEquals("ok: unknown", ask(library::getRoMac))
    assertEquals("ok: null", ask(library::getMacFromSystemProperties))
  }

  @Test
  fun readsTheLanAddressesOfEth0() {
    // Expected values are computed from whatever the host offers; with no eth0, both sides read
    // "ok: null".
    val eth0 = NetworkInterface.getByName("eth0")
    val mac = eth0?.hardwareAddress?.joinToString(":") { String.format("%02X", it) }
    assertEquals("ok: $mac", ask(library::getMacAddressLan))
    val ip = eth0?.inetAddresses?.toList()?.firstOrNull { it is Inet4Address }?.hostAddress
    assertEquals("ok: $ip", ask(library::getIpAddressLan))
    val address = File("/sys/class/net/eth0/address")
    // The sysfs file is compared lower-cased when present; otherwise any error message will do.
    val expected = if (address.exists()) "ok: " + address.readLines()[0].lowercase() else "error: "
    assertTrue(ask(library::getEthMac).startsWith(expected))
  }

  @Test
  fun opensAppsFromTheCurrentActivity() {
    // nextStartedActivity hands out started intents oldest first, each once, so every check sees
    // the intent of the call just before it.
    val activity = shadowOf(controller.get())
    library.openApp("com.example.tv", "com.example.tv.Main")
    assertEquals(ComponentName("com.example.tv", "com.example.tv.Main"), activity.nextStartedActivity.component)

    library.openAppDeepLink("com.example.tv", "com.example.tv.Main", "example://play/7")
    assertEquals(Uri.parse("example://play/7"), activity.nextStartedActivity.data)

    var failure: String? = null
    library.openDirectPackage("example://watch?id=7", "com.example.tv", Callback { failure = it[0] as String })
    val direct = activity.nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, direct.action)
    assertEquals("com.example.tv", direct.`package`)
    assertNull(failure)

    // From here an intent must resolve to a known activity, so starting the missing package fails
    // and the callback reports it.
    shadowOf(controller.get().application).checkActivities(true)
    library.openDirectPackage("example://watch?id=7", "com.example.missing", Callback { failure = it[0] as String })
    assertTrue(failure!!.startsWith("openLink function exception: "))
  }

  @Test
  fun withoutACurrentActivityOnlyTheDeepLinkFails() {
    // onHostDestroy leaves the context without a current activity.
    val context = AppHost.context(controller.get()).apply { onHostDestroy() }
    val detached = AppHost.module<KuxLibraryModule>(KuxLibraryModule.NAME, context)
    // openApp must not throw here, while the deep-link variant throws IllegalStateException, and
    // exitApp must leave the activity unfinished.
    detached.openApp("com.example.tv", "com.example.tv.Main")
    assertThrows(IllegalStateException::class.java) {
      detached.openAppDeepLink("com.example.tv", "com.example.tv.Main", "example://play/7")
    }
    detached.exitApp()
    assertTrue(!controller.get().isFinishing)
  }

  @Test
  fun exitsTheAppAndKillsTheProcess() {
    library.exitApp()
    assertTrue(controller.get().isFinishing)
    // Robolectric records the kill instead of ending the test process.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()))
  }

  @Test
  @Suppress("DEPRECATION", "removal")
  fun hardRestartStartsTheLaunchActivityBeforeExiting() {
    val exit = SecurityException("exit")
    // System.exit would end the test JVM, so the manager turns it into an exception;
    // checkPermission allows everything else, including removing the manager in finally.
    System.setSecurityManager(object : SecurityManager() {
      override fun checkPermission(permission: java.security.Permission) {}
      override fun checkExit(status: Int) = throw exit
    })
    try {
      assertThrows(SecurityException::class.java) { library.hardAppRestart() }
    } finally {
      System.setSecurityManager(null)
    }
    // Since exit threw, the restart intent must have been started before it, with CLEAR_TASK set.
    val restart = shadowOf(controller.get().application).nextStartedActivity
    assertEquals(ComponentName("tv.caldalin.app.o2sk", "tv.caldalin.app.o2sk.MainActivity"), restart.component)
    assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
  }
}

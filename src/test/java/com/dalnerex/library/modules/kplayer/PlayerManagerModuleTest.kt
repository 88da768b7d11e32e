/*
 * Drives the player module as JavaScript would, on an activity started through AppHost, and reads
 * back the events it emitted. The first test takes one media through setup, framing, loading, a
 * track change, timed playback, replay, seek, pause, hiding and invalidation. events() drains the
 * record, so each check sees only what followed the previous one. The second test reaches the
 * private map-to-JSON converter by reflection.
 */
package com.dalnerex.library.modules.kplayer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reactnative.jvm.ShadowCxxCallbackImpl
import tv.caldalin.app.o2sk.AppHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerManagerModuleTest {
  private val activity = AppHost.start().get()
  private val module = AppHost.module<PlayerManagerModule>("KalturaPlayerRNViewAPI", AppHost.context(activity))

  /** The events JavaScript got since the last call, as plain maps. */
  private fun events(): List<Map<String, Any?>> = ShadowCxxCallbackImpl.calls.map {
    // Each recorded call must be an onValueChanged emission whose second argument is the event
    // map, and the record is cleared after mapping.
    assertEquals("onValueChanged", it[0])
    (it[1] as ReadableMap).toHashMap()
  }.also { ShadowCxxCallbackImpl.calls.clear() }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun playsAMediaInTheActivityAndSendsItsEventsUntilDestroyed() {
    module.setup(3201.0, JavaOnlyMap.of("autoplay", true))
    module.setFrame(1280.0, 720.0, 10.0, 20.0)
    idle()
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    val view = content.getChildAt(0)
    val params = view.layoutParams as FrameLayout.LayoutParams
    // Width, height and the left and top margins take setFrame's four arguments in order: 1280,
    // 720, 10 and 20.
    assertEquals(listOf(1280, 720, 10, 20), listOf(params.width, params.height, params.leftMargin, params.topMargin))

    module.setMedia(JavaOnlyMap.of("id", "m1", "duration", 2500.0, "mediaType", "Live", "tracks",
      JavaOnlyArray.from(listOf(mapOf("id" to "en", "type" to "audio"), mapOf("id" to "fr", "type" to "audio")))))
    module.prepare()
    val loaded = events()
    // prepare sends READY, the duration, both tracks, then PLAYING, with autoplay set in setup.
    assertEquals(listOf("stateChanged", "durationChanged", "tracksAvailable", "stateChanged"), loaded.map { it["type"] })
    assertEquals(listOf("READY", "PLAYING"), listOf(loaded[0]["state"], loaded[3]["state"]))
    assertEquals(false, loaded[1]["isLive"])
    module.changeTrack("fr")
    val tracks = events().single()["tracks"] as ReadableArray
    assertEquals(listOf(false, true), (0..1).map { tracks.getMap(it)!!.getBoolean("selected") })

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    val played = events()
    // Three seconds of looper time give playheads at 1 s and 2 s, then 2.5 s, which is the 2500 ms
    // duration, before ENDED.
    assertEquals(listOf(1.0, 2.0, 2.5), played.filter { it["type"] == "playheadUpdated" }.map { it["position"] })
    assertEquals("ENDED", played.last()["state"])
    module.replay()
    module.seekTo(1.5)
    module.pause()
    assertEquals(listOf("playheadUpdated" to 0.0, "stateChanged" to "PLAYING", "playheadUpdated" to 1.5, "stateChanged" to "PAUSED"),
      events().map { it["type"] to (it["position"] ?: it["state"]) })

    module.setPlayerVisibility(false)
    idle()
    assertEquals(View.GONE, view.visibility)
    module.invalidate()
    idle()
    assertNull(view.parent)
    // invalidate detaches the view and sends IDLE, after which play sends nothing at all.
    assertEquals("IDLE", events().single()["state"])
    module.play()
    assertTrue(events().isEmpty())
  }

  @Test
  fun bridgeMapsBecomeJsonWithNullAsEmptyStringAndNumbersAsDoubles() {
    val convert = PlayerManagerModule::class.java.getDeclaredMethod("convertReadableMapToJsonString", ReadableMap::class.java)
    convert.isAccessible = true
    val json = convert.invoke(module, JavaOnlyMap.of("n", null, "i", 5, "s", "x", "b", true, "m", JavaOnlyMap.of("k", 2, "n", null))) as String
    val parsed = Gson().fromJson(json, JsonObject::class.java)
    // A null value becomes an empty string and the integer 5 becomes 5.0, and the nested map
    // follows the same rules.
    assertEquals(listOf("\"\"", "5.0", "\"x\"", "true"), listOf("n", "i", "s", "b").map { parsed.get(it).toString() })
    val nested = parsed.getAsJsonObject("m")
    assertEquals(listOf("2.0", "\"\""), listOf(nested.get("k").toString(), nested.get("n").toString()))
    // A null map gives an empty string rather than JSON.
    assertEquals("", convert.invoke(module, null))
  }
}

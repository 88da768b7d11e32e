package com.dalnerex.library.modules.kplayer.model.thumbnails

import com.dalnerex.library.modules.kplayer.PlayerManagerModule
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reactnative.jvm.ShadowCxxCallbackImpl
import tv.caldalin.app.o2sk.AppHost

@RunWith(RobolectricTestRunner::class)
class ThumbnailManagerTest {
  private val module =
    AppHost.module<PlayerManagerModule>("KalturaPlayerRNViewAPI", BridgeReactContext(RuntimeEnvironment.getApplication()))

  /** A fresh player with an asset of 200 s whose thumbnails span 2 s each. */
  private fun load(vararg fields: Any?) {
    module.setup(3201.0, null)
    val track = JavaOnlyMap.of("url", "https://cdn.test/a1/thumb_\$Number\$.jpeg", "duration", 2000.0)
    module.load("a1", JavaOnlyMap.of("duration", 200000.0, "imageTrack", track, *fields))
    ShadowCxxCallbackImpl.calls.clear()
  }

  /** The numbers of each thumbnail list sent to JavaScript since the last call. */
  private fun sent(): List<List<Int>> = ShadowCxxCallbackImpl.calls.map { it[1] as ReadableMap }
    .filter { it.getString("type") == "thumbnailsArray" }
    .map { event ->
      val urls = event.getArray("thumbnails")!!
      assertEquals(0, event.getInt("minIndex"))
      assertEquals(urls.size(), event.getInt("maxIndex"))
      (0 until urls.size()).map { extractNumberFromUrl(urls.getString(it)!!)!! }
    }.also { ShadowCxxCallbackImpl.calls.clear() }

  @Test
  fun listsVodThumbnailsFollowsThemOnAndStartsAfreshAfterDestroy() {
    load()
    module.initThumbnails(5000.0, 1000.0, null)
    assertEquals(listOf(listOf(1, 2, 3)), sent())
    module.requestThumbnailInfo(150000.0)
    assertEquals(listOf(listOf(1, 2, 3, 4)), sent())
    module.destroy()
    load()
    module.initThumbnails(3000.0, 1000.0, 10.0)
    assertEquals(listOf(listOf(1, 2)), sent())
  }

  @Test
  fun numbersALivePlaybackListBackFromTheCurrentThumbnail() {
    load("mediaType", "Live", "metadata", JavaOnlyMap.of("contextType", "PLAYBACK"))
    module.initThumbnails(10000.0, 2000.0, null)
    assertEquals(listOf(listOf(95, 96, 97, 98, 99, 100)), sent())
    load("mediaType", "Live", "metadata", JavaOnlyMap.of("contextType", "CATCHUP"))
    module.initThumbnails(4000.0, 2000.0, null)
    assertEquals(listOf(listOf(1, 2, 3)), sent())
  }

  @Test
  fun requestsFromStartResendOrRestartAfterTheLastRequestedNumber() {
    load()
    module.requestThumbnailInfo(0.0)
    module.requestThumbnailFromStart("startOver")
    assertTrue(sent().isEmpty())
    module.initThumbnails(2000.0, 1000.0, null)
    module.requestThumbnailInfo(0.0)
    module.requestThumbnailFromStart("startOver")
    module.requestThumbnailFromStart("seek")
    assertEquals(listOf(listOf(1, 2), listOf(1, 2, 3), listOf(1, 2, 3)), sent())
    module.requestThumbnailFromStart("autoplay")
    module.requestThumbnailInfo(0.0)
    assertEquals(listOf(listOf(4), listOf(4, 5)), sent())
  }
}

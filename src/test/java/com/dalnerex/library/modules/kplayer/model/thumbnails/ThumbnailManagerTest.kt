/*
 * Tests the player module's thumbnail lists against a minimal React bridge. A proxied catalyst
 * instance hands out a UI manager whose view hierarchy holds one ReactImageView under tag 11. Each
 * test calls load for a fresh player with a 200 s asset and 2 s thumbnails, then calls
 * initThumbnails or the request methods. It reads the thumbnailsArray events through sentUrls or
 * sent, both of which clear the record. The first test serves a real JPEG over a local HTTP server
 * so Glide can load it, cache it and lose the cache on destroy.
 */
package com.dalnerex.library.modules.kplayer.model.thumbnails

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.dalnerex.library.modules.kplayer.PlayerManagerModule
import com.facebook.datasource.DataSource
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reactnative.jvm.ShadowCxxCallbackImpl
import reactnative.jvm.ShadowNativeArray
import tv.caldalin.app.o2sk.AppHost

/** ReactImageView needs a Fresco builder; Glide sets its drawable without one. */
private class UnusedBuilder(context: android.content.Context) :
  AbstractDraweeControllerBuilder<UnusedBuilder, Any, Any, Any>(context, emptySet(), emptySet()) {
  override fun obtainController(): AbstractDraweeController<*, *> = throw UnsupportedOperationException()
  override fun getDataSourceForRequest(
    controller: DraweeController, id: String, request: Any, callerContext: Any, level: CacheLevel
  ): DataSource<Any> = throw UnsupportedOperationException()
  override fun setUri(uri: Uri?) = this
  override fun setUri(uri: String?) = this
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNativeArray::class])
class ThumbnailManagerTest {
  /** The bridge's part: a running React instance whose UI manager knows one image view, tag 11. */
  private val uiManager: UIManagerModule
  private val context = object : BridgeReactContext(RuntimeEnvironment.getApplication()) {
    // Every catalyst method returns null except getNativeModule, which returns the UI manager
    // whatever module is asked for.
    val instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CatalystInstance::class.java)) { _, method, _ ->
      if (method.name == "getNativeModule") uiManager else null
    } as CatalystInstance
    override fun hasActiveReactInstance() = true
    override fun hasCatalystInstance() = true
    override fun getCatalystInstance() = instance
  }
  private val image = ReactImageView(context, UnusedBuilder(context), null, null)
  private val module = AppHost.module<PlayerManagerModule>("KalturaPlayerRNViewAPI", context)

  init {
    uiManager = UIManagerModule(context, emptyList(), 0)
    // The UI implementation's operation queue and its native view hierarchy manager are reached by
    // reflection, so that the image view can be registered as root view 11.
    val operations = uiManager.uiImplementation.javaClass.getDeclaredMethod("getUIViewOperationQueue")
      .apply { isAccessible = true }.invoke(uiManager.uiImplementation)
    val views = operations.javaClass.getDeclaredMethod("getNativeViewHierarchyManager")
      .apply { isAccessible = true }.invoke(operations)
    views.javaClass.getMethod("addRootView", Int::class.java, android.view.View::class.java).invoke(views, 11, image)
  }

  /** A fresh player with an asset of 200 s whose thumbnails span 2 s each. */
  private fun load(vararg fields: Any?, base: String = "https://cdn.test/a1") {
    module.setup(3201.0, null)
    // $Number$ is escaped so Kotlin keeps the literal placeholder, which the module fills with
    // each thumbnail's number, as in thumb_3.jpeg.
    val track = JavaOnlyMap.of("url", "$base/thumb_\$Number\$.jpeg", "duration", 2000.0)
    // Durations are in milliseconds: 200000 for the asset and 2000 per thumbnail, so 100
    // thumbnails cover it.
    module.load("a1", JavaOnlyMap.of("duration", 200000.0, "imageTrack", track, *fields))
    // Clearing here drops whatever setup and load emitted, so sentUrls sees only later calls.
    ShadowCxxCallbackImpl.calls.clear()
  }

  /** The URLs of each thumbnail list sent to JavaScript since the last call. */
  private fun sentUrls(): List<List<String>> = ShadowCxxCallbackImpl.calls.map { it[1] as ReadableMap }
    .filter { it.getString("type") == "thumbnailsArray" }
    .map { event ->
      val urls = event.getArray("thumbnails")!!
      assertEquals(0, event.getInt("minIndex"))
      assertEquals(urls.size(), event.getInt("maxIndex"))
      (0 until urls.size()).map { urls.getString(it)!! }
    }.also { ShadowCxxCallbackImpl.calls.clear() }

  private fun sent() = sentUrls().map { list -> list.map { extractNumberFromUrl(it)!! } }

  @Test
  fun listsVodThumbnailsShowsOneAndDropsTheirCachedFilesOnDestroy() {
    // A 4×4 RGB JPEG is encoded once and served for every path, so any thumbnail URL decodes to a
    // bitmap.
    val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpeg", it) }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { it.sendResponseHeaders(200, jpeg.size().toLong()); it.responseBody.use(jpeg::writeTo) }
    server.start()
    try {
      load(base = "http://127.0.0.1:${server.address.port}/a1")
      module.initThumbnails(5000.0, 1000.0, null)
      val urls = sentUrls().single()
      // With 2 s thumbnails, 5000 gives thumbnails 1 to 3 for this VOD asset.
      assertEquals(listOf(1, 2, 3), urls.map { extractNumberFromUrl(it) })

      // The first URL is shown on tag 11 and loads asynchronously. The loop idles the main looper
      // and sleeps up to 50 × 100 ms until a drawable appears.
      module.setThumbnailsSource(11.0, urls[0], true)
      for (wait in 1..50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (image.drawable != null) break
        Thread.sleep(100)
      }
      assertTrue(image.drawable is BitmapDrawable)

      // Glide reads its disk cache off the UI thread, as on the bridge's own thread.
      var cached = emptyList<File>()
      // downloadOnly returns each URL's file in Glide's disk cache, and the blocking get runs on a
      // worker thread.
      Thread { cached = urls.map { Glide.with(context).downloadOnly().load(GlideUrl(it)).submit().get() } }.apply { start(); join() }
      assertTrue(cached.size == 3 && cached.all { it.exists() })
      // destroy runs on a worker thread too, and every one of those files must be gone once join
      // returns.
      Thread { module.destroy() }.apply { start(); join() }
      assertTrue(cached.none { it.exists() })
    } finally {
      server.stop(0)
    }
    load()
    module.initThumbnails(3000.0, 1000.0, 10.0)
    assertEquals(listOf(listOf(1, 2)), sent())
    // A second media on the same player lists its own thumbnails only.
    val track = JavaOnlyMap.of("url", "https://cdn.test/a2/pic_\$Number\$.jpeg", "duration", 10000.0)
    // a2 is loaded without a new setup. Its 60 s duration with 10 s thumbnails gives four URLs,
    // none of them from a1.
    module.load("a2", JavaOnlyMap.of("duration", 60000.0, "imageTrack", track))
    module.initThumbnails(30000.0, 10000.0, null)
    assertEquals(listOf((1..4).map { "https://cdn.test/a2/pic_$it.jpeg" }), sentUrls())
  }

  @Test
  fun numbersALivePlaybackListBackFromTheCurrentThumbnail() {
    load("mediaType", "Live", "metadata", JavaOnlyMap.of("contextType", "PLAYBACK"))
    module.initThumbnails(10000.0, 2000.0, null)
    // A live PLAYBACK context numbers back from 100, the asset's last thumbnail: 10000 with 2 s
    // thumbnails gives six numbers, 95 to 100.
    assertEquals(listOf(listOf(95, 96, 97, 98, 99, 100)), sent())
    load("mediaType", "Live", "metadata", JavaOnlyMap.of("contextType", "CATCHUP"))
    module.initThumbnails(4000.0, 2000.0, null)
    // A CATCHUP context numbers from 1 as VOD does, so 4000 gives 1 to 3.
    assertEquals(listOf(listOf(1, 2, 3)), sent())
  }

  @Test
  fun requestsFollowTheLastNumberAndFromStartResendsOrRestartsAfterIt() {
    load()
    module.requestThumbnailInfo(0.0)
    module.requestThumbnailFromStart("startOver")
    // Before initThumbnails, neither request sends anything.
    assertTrue(sent().isEmpty())
    module.initThumbnails(2000.0, 1000.0, null)
    module.requestThumbnailInfo(150000.0)
    module.requestThumbnailFromStart("startOver")
    module.requestThumbnailFromStart("seek")
    // Four calls produce three lists: initThumbnails gives 1 and 2, and the three calls after it
    // give 1 to 3 twice between them.
    assertEquals(listOf(listOf(1, 2), listOf(1, 2, 3), listOf(1, 2, 3)), sent())
    module.requestThumbnailFromStart("autoplay")
    module.requestThumbnailInfo(0.0)
    // autoplay goes on after the last number sent, 3, with 4, and the next request at 0 extends
    // that to 4 and 5.
    assertEquals(listOf(listOf(4), listOf(4, 5)), sent())
  }
}

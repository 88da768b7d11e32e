/*
 * Dispatches key events to a started MainActivity and checks which ones reach JavaScript as
 * onKeyEventChanged emissions. The library module and the RcuEventsManager module are both created
 * on one context in setUp. received() renders each recorded event as its action, code and a
 * long-press marker, then clears the record. The tests cover plain down and up pairs, long-press
 * repeats, TV digit and channel keys with their throttle, a home intent, and the library switches
 * that let canceled keys through.
 */
package tv.caldalin.app.o2sk

import android.content.Intent
import android.view.KeyEvent
import com.dalnerex.KuxLibraryModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import reactnative.jvm.ShadowCxxCallbackImpl

@RunWith(RobolectricTestRunner::class)
class KeyEventsTest {
  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var library: KuxLibraryModule

  @Before
  fun setUp() {
    controller = AppHost.start()
    val context = AppHost.context(controller.get())
    library = AppHost.module(KuxLibraryModule.NAME, context)
    // The returned instance is not kept; the test depends only on the module being created on this
    // context.
    AppHost.module<com.dalnerex.library.modules.events.EventsManager>("RcuEventsManager", context)
  }

  /**
   * Only the action, code, repeat count and flags vary, while times, meta state, device id and
   * scan code stay 0.
   */
  private fun key(action: Int, keyCode: Int, repeat: Int = 0, flags: Int = 0) =
    KeyEvent(0, 0, action, keyCode, repeat, 0, 0, 0, flags)

  private fun press(vararg events: KeyEvent) = events.forEach { controller.get().dispatchKeyEvent(it) }

  /** What JavaScript received, as "down 23", "up 23", "down 23 long". */
  private fun received(): List<String> = ShadowCxxCallbackImpl.calls.map {
    assertEquals("onKeyEventChanged", it[0])
    val event = it[1] as ReadableMap
    (if (event.getInt("keyAction") == KeyEvent.ACTION_DOWN) "down " else "up ") + event.getInt("keyCode") +
      (if (event.getBoolean("isLongPress")) " long" else "")
  }.also { ShadowCxxCallbackImpl.calls.clear() }

  @Test
  fun sendsKeyDownAndUpToJavaScript() {
    press(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER), key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    assertEquals(listOf("down 23", "up 23"), received())
  }

  @Test
  fun dropsLongPressRepeatsUntilTheKeyIsReleased() {
    press(
      key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER),
      key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, KeyEvent.FLAG_LONG_PRESS),
      key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 2, KeyEvent.FLAG_LONG_PRESS),
      key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER),
      key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER),
    )
    // The first long-press repeat goes out as a down with isLongPress, and the second repeat is
    // dropped. After the release, the next press is a plain down again.
    assertEquals(listOf("down 23", "down 23 long", "up 23", "down 23"), received())
  }

  @Test
  @Config(qualifiers = "television")
  fun onATvSendsDigitAndChannelKeysOnKeyUpWithChannelsThrottled() {
    // On a TV the digit and channel-up downs are not sent; only their ups arrive, with codes 12
    // and 166.
    press(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5), key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5))
    press(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP), key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP))
    // A second channel-up right after the first is throttled away.
    press(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP))
    Thread.sleep(210) // the throttle reads the wall clock
    // After the 210 ms wait the throttle lets the channel-down up through as 167.
    press(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_DOWN))
    assertEquals(listOf("up 12", "up 166", "up 167"), received())

    // A MAIN/HOME intent delivered to the running activity reaches JavaScript as one key-up with
    // code 82.
    controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
    assertEquals(listOf("up 82"), received())
  }

  @Test
  fun javaScriptRoutesNavigationAndListedKeysPastTheCancelCheck() {
    // By default, key-ups flagged FLAG_CANCELED are not sent, as the first check shows for up,
    // left and enter.
    val canceledUp = { keyCode: Int -> KeyEvent.changeFlags(key(KeyEvent.ACTION_UP, keyCode), KeyEvent.FLAG_CANCELED) }
    press(canceledUp(KeyEvent.KEYCODE_DPAD_UP), canceledUp(KeyEvent.KEYCODE_DPAD_LEFT), canceledUp(KeyEvent.KEYCODE_ENTER))
    assertEquals(emptyList<String>(), received())

    library.enableJsVerticalKeyEvent()
    library.enableJsHorizontalKeyEvent()
    // Once vertical and horizontal keys are routed to JavaScript and ENTER is listed, all three
    // canceled ups arrive.
    library.setDisabledNativeEventKeys(JavaOnlyArray.of(KeyEvent.KEYCODE_ENTER, "BACK"))
    press(canceledUp(KeyEvent.KEYCODE_DPAD_UP), canceledUp(KeyEvent.KEYCODE_DPAD_LEFT), canceledUp(KeyEvent.KEYCODE_ENTER))
    assertEquals(listOf("up 19", "up 21", "up 66"), received())

    library.disableJsVerticalKeyEvent()
    library.disableJsHorizontalKeyEvent()
    // Disabling both switches and resetting the list brings back the default, where the same three
    // canceled ups are dropped again.
    library.resetDisabledNativeEventKeys()
    press(canceledUp(KeyEvent.KEYCODE_DPAD_UP), canceledUp(KeyEvent.KEYCODE_DPAD_LEFT), canceledUp(KeyEvent.KEYCODE_ENTER))
    assertEquals(emptyList<String>(), received())
  }
}

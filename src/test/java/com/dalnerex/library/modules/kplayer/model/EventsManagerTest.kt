/*
 * Checks how EventsManager turns a JSON string into the map it hands to its value-changed
 * listener. Values that fit an int stay numbers, while larger integers and JSON nulls become
 * strings, in nested maps and arrays alike. A null payload throws before the listener is called.
 */
package com.dalnerex.library.modules.kplayer.model

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventsManagerTest {
  private val context = BridgeReactContext(RuntimeEnvironment.getApplication())

  @Test
  fun jsonBecomesAMapWithLongsAndNullsAsStrings() {
    var sent: ReadableMap? = null
    EventsManager.setOnValueChangedListener { sent = it }
    EventsManager.sendEvent(context, """{"i":7,"d":1.5,"b":true,"s":"x","l":3000000000,"n":null,
      "m":{"l":3000000000},"a":[7,3000000000,null,{"n":null}]}""")
    val map = sent!!
    // 3000000000 exceeds Int.MAX_VALUE (2147483647), so it comes back as a string rather than a
    // number.
    assertEquals(listOf(7, 1.5, true, "x", "3000000000", "null"),
      listOf(map.getInt("i"), map.getDouble("d"), map.getBoolean("b"), map.getString("s"), map.getString("l"), map.getString("n")))
    assertEquals("3000000000", map.getMap("m")!!.getString("l"))
    val array = map.getArray("a")!!
    // Array entries follow the same rule: 7 is a Number, while the long and the null are Strings.
    assertEquals(listOf(ReadableType.Number, ReadableType.String, ReadableType.String), (0..2).map { array.getType(it) })
    assertEquals(listOf("3000000000", "null", "null"), listOf(array.getString(1), array.getString(2), array.getMap(3)!!.getString("n")))

    sent = null
    try {
      EventsManager.sendEvent(context, null)
      throw AssertionError("a null payload is not JSON")
    } catch (expected: JSONException) {
      assertNull(sent)
    }
  }
}

package com.dalnerex.library.modules.events

import android.view.KeyEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.dalnerex.NativeRcuEventsSpec

class EventsManager(reactContext: ReactApplicationContext) : NativeRcuEventsSpec(reactContext) {

  companion object {
    const val NAME = "RcuEventsManager"
    private var instance: EventsManager? = null
    private var isLongPress = false
        /**
         * Lazily creates one shared instance; sendEvents forwards nothing until this has been
         * called once.
         */
        fun getInstance(reactContext: ReactApplicationContext): EventsManager {
          if (instance == null) {
            instance = EventsManager(reactContext)
          }
          return instance!!
        }

        // Drops repeated key events while a long press is held, until the key is released
        fun sendEvents(event: KeyEvent) {
          // Releasing the key clears the long-press flag, and the release itself is still sent.
          if (event.action == KeyEvent.ACTION_UP) {
            isLongPress = false
          }
          if (!isLongPress && instance != null) {
            instance!!.sendValueChanged(event)
          }
          // Once a repeat is flagged as a long press, later repeats are dropped until the next
          // ACTION_UP.
          if (event.isLongPress) {
            isLongPress = event.isLongPress
          }
        }
    }

  fun sendValueChanged(key: KeyEvent) {
    val map = Arguments.createMap()
    map.putInt("keyCode", key.keyCode)
    map.putInt("keyAction", key.action)
    map.putBoolean("isLongPress", key.isLongPress)
    emitOnKeyEventChanged(map)
  }

}

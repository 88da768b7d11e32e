/*
 * Turns JSON text from the player into a React Native map and hands it to a single replaceable
 * listener. Parsing goes through org.json, then two mutually recursive converters rebuild objects
 * and arrays as WritableMap and WritableArray. The listener lives in shared companion state and
 * does nothing until setOnValueChangedListener assigns it.
 */
package com.dalnerex.library.modules.kplayer.model

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class EventsManager {
  companion object {
    private val gson = Gson()
    private var onValueChangedListener: (ReadableMap) -> Unit = {}

    private fun convertJsonToReadableMap(jsonObject: JSONObject): ReadableMap {
      val writableMap: WritableMap = Arguments.createMap()
      val iterator = jsonObject.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        val value = jsonObject[key]

        // org.json yields Integer for small whole numbers, so larger ones parsed as Long fall to
        // the last branch and become strings, and JSONObject.NULL becomes "null".
        when (value) {
          is JSONObject -> writableMap.putMap(key, convertJsonToReadableMap(value))
          is JSONArray -> writableMap.putArray(key, convertJsonToReadableArray(value))
          is Boolean -> writableMap.putBoolean(key, value)
          is Int -> writableMap.putInt(key, value)
          is Double -> writableMap.putDouble(key, value)
          is String -> writableMap.putString(key, value)
          else -> writableMap.putString(key, value.toString())
        }
      }
      return writableMap
    }

    private fun convertJsonToReadableArray(jsonArray: JSONArray): ReadableArray {
      val writableArray: WritableArray = Arguments.createArray()
      for (i in 0 until jsonArray.length()) {
        when (val value = jsonArray[i]) {
          is JSONObject -> writableArray.pushMap(convertJsonToReadableMap(value))
          is JSONArray -> writableArray.pushArray(convertJsonToReadableArray(value))
          is Boolean -> writableArray.pushBoolean(value)
          is Int -> writableArray.pushInt(value)
          is Double -> writableArray.pushDouble(value)
          is String -> writableArray.pushString(value)
          else -> writableArray.pushString(value.toString())
        }
      }
      return writableArray
    }

    fun setOnValueChangedListener(listener: (ReadableMap) -> Unit) {
      // Only one listener is kept; each call replaces the previous one.
      onValueChangedListener = listener
    }

    fun sendEvent(reactContext: ReactApplicationContext, payload: String?) {
      // A null or empty payload makes the JSONObject constructor throw JSONException before the
      // listener is reached.
      val parsedObject = convertJsonToReadableMap(JSONObject(payload ?: ""))
      onValueChangedListener(parsedObject)
    }
  }
}

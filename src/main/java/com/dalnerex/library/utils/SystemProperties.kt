/*
 * Each call repeats the reflective lookup, and reflection exceptions are not caught, so they reach
 * the caller.
 */
package com.dalnerex.library.utils

/**
 * Reads Android system properties. The framework class is hidden from apps, so it is reached by
 * reflection; an unset property reads as "".
 */
object SystemProperties {

  fun getSystemProperty(key: String): String {
    val systemProperties = Class.forName("android.os.SystemProperties")
    val get = systemProperties.getMethod("get", String::class.java, String::class.java)
    // The method is static, so the receiver is null; the empty second argument is what unset keys
    // return.
    return get.invoke(null, key, "") as String
  }

  fun getSerialNo(): String {
    return getSystemProperty("ro.serialno")
  }

  fun getRoMac(): String {
    return getSystemProperty("ro.mac")
  }
}

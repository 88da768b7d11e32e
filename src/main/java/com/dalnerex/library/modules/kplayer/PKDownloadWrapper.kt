/*
 * Process-wide holder of the React context for download code; it is null until something sets it.
 */
package com.dalnerex.library.modules.kplayer

import com.facebook.react.bridge.ReactApplicationContext

/**
 * Holds the React context for downloads; PlayerManagerModule sets it on construction.
 */
object PKDownloadWrapper {
  var reactContext: ReactApplicationContext? = null
}

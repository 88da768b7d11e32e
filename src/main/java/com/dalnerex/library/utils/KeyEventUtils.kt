/*
 * Classifies Android key codes for remote-control input; the checks keep no state and are served
 * by one shared instance from getInstance.
 */
package com.dalnerex.library.utils

import android.view.KeyEvent

/**
 * Groups remote-control key codes: vertical and horizontal D-pad navigation, channel up/down and
 * the digits 0 to 9.
 */
class KeyEventUtils private constructor() {

  fun isVerticalKeyType(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN

  fun isHorizontalKeyType(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT

  fun isChannelKeyType(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN

  /**
   * A range check, which works because the platform's digit key codes run consecutively from
   * KEYCODE_0 to KEYCODE_9.
   */
  fun isDigitKeyType(keyCode: Int): Boolean =
    keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9

  companion object {
    private val instance = KeyEventUtils()

    fun getInstance(): KeyEventUtils {
      return instance
    }
  }
}

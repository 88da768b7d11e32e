/*
 * Lets JavaScript show or hide the Android navigation bar by setting system UI visibility flags on
 * the decor view of the current activity.
 */
package com.dalnerex

import android.view.View

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.IllegalViewOperationException

class NavigationBarModule internal constructor(context: ReactApplicationContext) : NativeNavigationBarSpec(context) {

  override fun getName(): String {
        return NAME
    }

  override fun setNavigationVisibility(visible: Boolean) {
    try {
      // Runs on the UI thread, because the decor view may only be changed there. Nothing happens
      // when no activity is current.
      UiThreadUtil.runOnUiThread(Runnable {
        currentActivity?.let {
          it.window.decorView.apply {
            if (visible) {
              systemUiVisibility = 0
              return@Runnable
            }
            systemUiVisibility = UI_FLAG_HIDE_NAV_BAR
          }
        }
      })
    } catch (e: IllegalViewOperationException) {
      Arguments.createMap().apply {
        putBoolean("success", false)
      }
    }
  }

  companion object {
    const val NAME = "NavigationBar"

    /**
     * Hides the navigation bar and lays content out as if the bar were absent. With
     * IMMERSIVE_STICKY, a swipe shows the bar only briefly.
     */
    private const val UI_FLAG_HIDE_NAV_BAR = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
      View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // Hide navigation bar
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
  }
}

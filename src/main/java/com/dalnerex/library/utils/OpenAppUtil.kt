/*
 * Starts a named activity of another app through an explicit component, optionally carrying a data
 * URI for deep links.
 */
package com.dalnerex.library.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri

object OpenAppUtil {

  /**
   * Starts the given activity of the given package from [activity], with [data] as the intent's
   * URI when given. Throws when there is no activity to start it from or no such activity.
   */
  fun openApp(activity: Activity?, packageName: String, activityName: String, data: String? = null) {
    val intent = Intent()
    intent.component = ComponentName(packageName, activityName)
    if (data != null) {
      intent.data = Uri.parse(data)
    }
    // NEW_TASK lets the started activity run in a task of its own rather than joining the
    // caller's.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    checkNotNull(activity) { "No current activity to open $packageName from" }.startActivity(intent)
  }
}

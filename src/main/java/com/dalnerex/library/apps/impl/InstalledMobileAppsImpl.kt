/*
 * Builds a JSON list of every activity the launcher can start. It asks the package manager which
 * activities answer a main-action, launcher-category intent, and records each one's package,
 * label, class name and package version. The class keeps no state, so one shared instance serves
 * every caller.
 */
package com.dalnerex.library.apps.impl

import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lists the apps that the launcher can start.
 */
class InstalledMobileAppsImpl private constructor() {

  /**
   * A JSON array with one object per launchable activity: package, label, activity, version.
   */
  fun getInstalledMobileAppsJson(context: Context): String {
    val packageManager = context.packageManager
    val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val apps = JSONArray()
    // Results are one object per activity, not per package: a package with two launcher activities
    // appears twice, with the same package and version.
    for (resolveInfo in packageManager.queryIntentActivities(launcherIntent, 0)) {
      val activityInfo = resolveInfo.activityInfo
      val app = JSONObject()
      app.put("package", activityInfo.packageName)
      app.put("label", resolveInfo.loadLabel(packageManager).toString())
      app.put("activity", activityInfo.name)
      app.put("version", packageManager.getPackageInfo(activityInfo.packageName, 0).versionName)
      apps.put(app)
    }
    return apps.toString()
  }

  companion object {
    private val instance = InstalledMobileAppsImpl()

    fun instance(): InstalledMobileAppsImpl {
      return instance
    }
  }
}

/*
 * Glide and React Native helpers for thumbnails. They show a URL in a React image view, delete the
 * cached files for a list of URLs, emit "KPlayerEvent" strings, and fill in or read the number in
 * a thumbnail URL. All loads share one Glide request reference, so only the most recent load can
 * be cancelled.
 */
package com.dalnerex.library.modules.kplayer.model.thumbnails

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView

const val mKPlayerEventName = "KPlayerEvent"

/**
 * The most recent load started by loadImages; each new load overwrites it.
 */
private var request: Request? = null

fun loadImages(viewId: Int, source: String, clearBefore: Boolean, reactContext: ReactApplicationContext) {
    // Resolves the view through whichever UI manager, Fabric or legacy, serves viewId. A view that
    // cannot be found or is not a ReactImageView makes the call do nothing.
    val view = UIManagerHelper.getUIManager(reactContext, viewId)?.let { uiManager ->
        try {
            when (uiManager) {
                is FabricUIManager -> uiManager.resolveView(viewId)
                is UIManagerModule -> uiManager.resolveView(viewId)
                else -> null
            }
        } catch (e: IllegalViewOperationException) {
            null // View was not found, do nothing
        }
    } as? ReactImageView

    if (view != null) {
        // A blank source cancels the last request if it is still running, then empties the view.
        if (source.isBlank()) {
            request?.let {
                if (it.isRunning) {
                    it.clear()
                }
            }
            view.setImageDrawable(null)
        } else {
            view.scaleType = ImageView.ScaleType.CENTER_CROP

            if (clearBefore) {
                view.setImageDrawable(null)
            }

            // Disk caching is off for these loads, and only customTarget sets the image.
            request = Glide.with(reactContext)
                .load(source)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(customTarget(view))
                .request
        }
    }
}

private fun customTarget(image: ReactImageView): CustomTarget<Drawable> {
    return object: CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            image.setImageDrawable(resource)
        }
        /**
         * When the request is cleared, the current drawable stays in place.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }
}

fun clearImagesFromDiskCache(urls: ArrayList<String>, reactContext: ReactApplicationContext) {
    // Iterates over a copy, so the caller may change its own list, as reset does right after.
    val urlsCopy = ArrayList(urls)
    for (url in urlsCopy) {
        // Empty strings are skipped, since GlideUrl rejects them.
        if (url.isNotEmpty()) {
            val glideUrl = GlideUrl(url)
            val futureTarget = Glide.with(reactContext)
                .asFile()
                .load(glideUrl)
                .onlyRetrieveFromCache(true)
                .submit()
            try {
                // get blocks until the cache lookup finishes.
                val cacheFile = futureTarget.get()
                cacheFile.absoluteFile.delete()
            } catch (e: Exception) {
                // Failures are ignored
            }
        }
    }
}

fun sendEvent(payload: String, reactContext: ReactApplicationContext) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(mKPlayerEventName, payload)
}

fun replaceNumberInUrl(url: String, number: String): String {
    // Replaces every "$Number$" placeholder; ".../$Number$.jpeg" with "42" gives ".../42.jpeg".
    return url.replace("\$Number\$", number)
}

fun extractNumberFromUrl(url: String): Int? {
    // Captures the digits just before a trailing ".jpeg". "a/57.jpeg" gives 57, and a ".jpg" or
    // query suffix gives null. Digits beyond the Int range throw NumberFormatException.
    val regex = Regex("(\\d+)\\.jpeg$")
    val matchResult = regex.find(url)
    return matchResult?.groupValues?.get(1)?.toInt()
}

/*
 * Keeps one shared list of thumbnail URLs for the current player and sends the whole list to
 * JavaScript as a JSON "thumbnailsArray" event after each change. init fills the list once. It
 * either asks the player for a URL at every mStepMs step, or, for live playback, counts numbered
 * template URLs backwards from the newest one. Later calls either add the next number or restart
 * the list, and reset deletes the cached files before emptying it. mStepMs and templateUrl must be
 * set before init, because both branches depend on them.
 */
package com.dalnerex.library.modules.kplayer.model.thumbnails

import android.annotation.SuppressLint
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.Gson
import com.kaltura.tvplayer.KalturaPlayer
import com.dalnerex.library.modules.kplayer.model.EventsManager

@SuppressLint("StaticFieldLeak")
class ThumbnailManager private constructor(
    private val reactContext: ReactApplicationContext,
    private var player: KalturaPlayer
) {
    /**
     * Ordered thumbnail URLs; live entries are templateUrl with "$Number$" replaced by a number.
     */
    private val mThumbnails = ArrayList<String>()
    private val gson =  Gson()
    /**
     * init stores a new value only when it is positive; reset restores 40.
     */
    private var mBatchSize = 40
    var mStepMs = 0
    var templateUrl = ""
    /**
     * Only requestThumbnailByMs updates this; "autoplay" restarts from the number after it.
     */
    private var currentUrlNumber = 0

    companion object {
        private var instance: ThumbnailManager? = null

        /**
         * The arguments are used only on the first call. Until destroy, later calls return the
         * existing instance with its original context and player.
         */
        fun getInstance(reactContext: ReactApplicationContext, player: KalturaPlayer): ThumbnailManager {
            if (instance == null) {
                instance = ThumbnailManager(reactContext, player)
            }
            return instance!!
        }

        fun destroy() {
            instance?.reset()
            instance = null
        }
    }

    fun init(duration: Int, batchSize: Int) {
        if (batchSize > 0) {
            mBatchSize = batchSize
        }

        if (this.player.isLive() && this.player.mediaEntry.metadata != null
            && this.player.mediaEntry.metadata["contextType"] == "PLAYBACK") {
            this.liveInit(duration)
        } else {
            (0..duration step mStepMs).forEach { ms ->
                this.player.getThumbnailInfo(ms.toLong())?.url?.let {
                    mThumbnails.add(it)
                }
            }
            sendThumbnails()
        }
    }

    fun requestThumbnailByMs(positionMs: Int) {
        if (mThumbnails.size > 0) {
            // Next thumbnail follows the number of the last known one
            val nextNumber = extractNumberFromUrl(mThumbnails[mThumbnails.size - 1])?.plus(1)
            // A last URL without digits before ".jpeg" adds nothing. If the last URL ends in
            // 114.jpeg, templateUrl is filled with 115.
            if (nextNumber != null) {
                this.currentUrlNumber = nextNumber
                val urlWithNewNumber = replaceNumberInUrl(this.templateUrl, nextNumber.toString())
                mThumbnails.add(urlWithNewNumber)
                sendThumbnails()
            }
        }
    }

    fun requestThumbnailFromStart(state: String) {
        // States other than these two are ignored.
        when(state) {
            "startOver" -> {
                sendThumbnails()
            }
            "autoplay" -> {
                // Replaces the list with one URL, numbered one past currentUrlNumber; 115 gives
                // 116.
                mThumbnails.clear()
                val urlWithNewNumber = replaceNumberInUrl(this.templateUrl, (this.currentUrlNumber + 1).toString())
                mThumbnails.add(urlWithNewNumber)
                sendThumbnails()
            }
        }
    }

    fun setThumbnailsSource(viewId: Int, source: String, clearBefore: Boolean) {
        loadImages(viewId, source, clearBefore, reactContext)
    }

    fun reset() {
        // Cached files are deleted before the list is emptied, since the URLs are needed to find
        // them.
        clearImagesFromDiskCache(mThumbnails, reactContext)
        mThumbnails.clear()
        mBatchSize = 40
    }

    private fun liveInit(duration: Int) {
        // Number of the newest thumbnail at the player's duration, or 0 when there is none.
        var indexStartFromNumber = this.player.getThumbnailInfo(this.player.duration)?.url?.let {
            extractNumberFromUrl(it)
        } ?: 0

        indexStartFromNumber--

        val lastElement = maxOf(0, duration / mStepMs) // dynamic count of needed array indexes
        // For example, duration 10000 and mStepMs 2000 give lastElement 5 and six slots. With
        // newest number 120, the slots are filled from the end with 119 down to 114.
        this.mThumbnails.addAll(MutableList(lastElement + 1) { "" })
        for (ind in lastElement downTo 0) {
            val urlWithNewNumber = replaceNumberInUrl(this.templateUrl, indexStartFromNumber.toString())
            this.mThumbnails[ind] = urlWithNewNumber
            indexStartFromNumber--
        }

        this.sendThumbnails()
    }

    private fun sendThumbnails() {
        try {
            if (mThumbnails.size > 0) {
                // minIndex is always 0 and maxIndex is the list size.
                EventsManager.sendEvent(reactContext, gson.toJson(ThumbnailsResponse("thumbnailsArray", mThumbnails, 0, mThumbnails.size)))
            }
        } catch (e: OutOfMemoryError) {
            Log.e("ThumbnailManager", "Thumbnail Manager Error: ${e.message}")
        }
    }
}

/*
 * Holds one media entry parsed from JSON by Gson, with its type always set to Vod, and later loads
 * it into a given player at a start position.
 */
package com.dalnerex.library.modules.kplayer.model

import com.google.gson.Gson
import com.kaltura.playkit.PKMediaEntry
import com.kaltura.tvplayer.KalturaPlayer

class MediaEntryManager {
  companion object {
    private var pkMediaEntry: PKMediaEntry? = null

    private val gson = Gson()

    fun setMediaEntry(jsonMediaEntry: String) {
      pkMediaEntry = gson.fromJson(jsonMediaEntry, PKMediaEntry::class.java).setMediaType(PKMediaEntry.MediaEntryType.Vod)
    }

    fun play(player: KalturaPlayer, startPosition: Long) {
      player.setStartPosition(startPosition)
      player.setMedia(pkMediaEntry)
    }
  }
}

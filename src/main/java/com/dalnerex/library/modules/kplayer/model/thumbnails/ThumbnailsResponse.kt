/*
 * JSON payload shape for the thumbnail list events sent to JavaScript.
 */
package com.dalnerex.library.modules.kplayer.model.thumbnails

data class ThumbnailsResponse(
    var type: String,
    var thumbnails: ArrayList<String>,
    var minIndex: Int,
    var maxIndex: Int
)

/*
 * Holds one video entry. site, type and official take defaults when absent, and both derived
 * YouTube addresses are rebuilt from key on every read, whatever site holds.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoDto(
    val id: String,
    val key: String,
    val name: String,
    val site: String = "YouTube",
    val type: String = "Trailer",
    val official: Boolean = true
) {
    val youtubeWatchUrl: String
        get() = "https://www.youtube.com/watch?v=$key"

    val youtubeThumbnailUrl: String
        get() = "https://img.youtube.com/vi/$key/hqdefault.jpg"
}

/*
 * Holds a JSON list of videos, defaulting to an empty list when the key is absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideosDto(
    val results: List<VideoDto> = emptyList()
)

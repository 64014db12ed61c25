/*
 * Moshi model for a season reply; omitted keys take their defaults, notably a seasonNumber of 1
 * and an empty episodes list rather than null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteSeasonResponse(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val id: Int = 0,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    val source: String? = null,
    val episodes: List<EpisodeDto> = emptyList(),
    val error: String? = null
)

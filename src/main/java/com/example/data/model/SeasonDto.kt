/*
 * Holds one season summary read from JSON, with a default for every field so missing keys still
 * yield an object. It also derives a display poster URL and air-date values on each access.
 */
package com.example.data.model

import com.example.util.ReleaseDateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Raw season summary model mapping to TMDB's season objects.
 */
@JsonClass(generateAdapter = true)
data class SeasonDto(
    val id: Int = 0,
    val name: String = "Season",
    val overview: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    @Json(name = "episode_count") val episodeCount: Int = 0,
    @Json(name = "air_date") val airDate: String? = null
) {
    /**
     * Returns null when posterPath is null. A path that already starts with "http" is returned
     * unchanged; any other path is appended to a fixed w300 image base.
     */
    val fullPosterUrl: String?
        get() = posterPath?.let {
            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w300$it"
        }

    /**
     * Recomputed on every read from airDate, which may be null; ReleaseDateUtils does the
     * formatting.
     */
    val formattedAirDate: String
        get() = ReleaseDateUtils.formatToJanStyle(airDate)

    val isUpcoming: Boolean
        get() = ReleaseDateUtils.isUpcomingFuture(airDate)
}

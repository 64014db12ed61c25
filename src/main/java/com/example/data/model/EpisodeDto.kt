/*
 * Holds one episode record read from JSON and derives display strings from it: full image URL,
 * formatted air date, upcoming flag, runtime label and rating label. Date handling is delegated to
 * ReleaseDateUtils.
 */
package com.example.data.model

import com.example.util.ReleaseDateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class EpisodeDto(
    val id: Int = 0,
    val name: String = "Episode",
    val overview: String? = null,
    @Json(name = "episode_number") val episodeNumber: Int = 1,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    @Json(name = "air_date") val airDate: String? = null,
    @Json(name = "still_path") val stillPath: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "vote_count") val voteCount: Int = 0,
    val runtime: Int? = null
) {
    /**
     * Returns null when there is no still path. A value starting with "http" is returned
     * unchanged; otherwise the relative path is appended to a fixed image base URL.
     */
    fun getFullStillUrl(): String? {
        if (stillPath == null) return null
        return if (stillPath.startsWith("http")) stillPath else "https://image.tmdb.org/t/p/w300$stillPath"
    }

    fun getFormattedAirDate(): String? {
        return ReleaseDateUtils.formatToJanStyle(airDate)
    }

    fun isUpcoming(): Boolean {
        return ReleaseDateUtils.isUpcomingFuture(airDate)
    }

    fun getFormattedRuntime(): String {
        // A missing runtime falls back to "45m"; a runtime of 30 gives "30m".
        return if (runtime != null) "${runtime}m" else "45m"
    }

    fun getRatingDisplay(): String {
        // Locale.US keeps a dot as the decimal separator: 8.0 gives "★ 8.0". Zero or negative
        // averages give an empty string.
        return if (voteAverage > 0.0) String.format(Locale.US, "★ %.1f", voteAverage) else ""
    }
}

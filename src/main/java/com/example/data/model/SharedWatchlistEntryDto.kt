/*
 * Moshi model for one watchlist item shared from one user to another, holding sender, recipient,
 * media details and an optional note. Missing keys fall back to defaults, and the media type falls
 * back to movie.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedWatchlistEntryDto(
    @Json(name = "share_id") val shareId: Long = 0,
    @Json(name = "from_user_id") val fromUserId: String = "",
    @Json(name = "from_display_name") val fromDisplayName: String = "",
    @Json(name = "to_user_id") val toUserId: String = "",
    @Json(name = "media_id") val mediaId: Int = 0,
    @Json(name = "media_type") val mediaType: String = "movie",
    val title: String = "",
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    val overview: String? = null,
    val note: String? = null,
    @Json(name = "shared_at") val sharedAt: String = ""
) {
    /**
     * Only a case-insensitive "tv" counts as TV, and any other value is a movie. toMovieDto uses
     * this to put title into name and releaseDate into firstAirDate, e.g. "TV" gives mediaType
     * "tv".
     */
    val isTv: Boolean get() = mediaType.equals("tv", ignoreCase = true)

    /** Convert to MovieDto */
    fun toMovieDto(): MovieDto = MovieDto(
        id = mediaId,
        title = if (!isTv) title else null,
        name = if (isTv) title else null,
        overview = overview,
        posterPath = posterPath,
        backdropPath = backdropPath,
        releaseDate = if (!isTv) releaseDate else null,
        firstAirDate = if (isTv) releaseDate else null,
        mediaType = if (isTv) "tv" else "movie",
        voteAverage = voteAverage
    )
}

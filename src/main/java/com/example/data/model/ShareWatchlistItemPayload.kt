/*
 * Holds one watchlist entry in JSON form. @Json maps its snake_case keys, and the five properties
 * with defaults may be left out when decoding.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareWatchlistItemPayload(
    @Json(name = "media_id") val mediaId: Int,
    @Json(name = "media_type") val mediaType: String,
    val title: String,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    val overview: String? = null
)

/*
 * One movie or series as the lists, rows and cards show it, read from JSON by MovieDtoJsonAdapter.
 * mediaType decides whether it is a series; the derived members give what the screens display:
 * the title, the date (release date for a movie, first air date for a series) and the poster URL.
 */
package com.example.data.model

import com.example.util.ReleaseDateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovieDto(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "first_air_date") val firstAirDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "vote_count") val voteCount: Int = 0,
    @Json(name = "genre_ids") val genreIds: List<Int>? = null,
    val popularity: Double? = null,
    @Json(name = "media_type") val mediaType: String? = null,
    @Json(name = "original_language") val originalLanguage: String? = null,
    @Json(name = "origin_country") val originCountry: List<String>? = null,
    @Json(name = "number_of_seasons") val numberOfSeasons: Int? = null,
    @Json(name = "number_of_episodes") val numberOfEpisodes: Int? = null
) {
    /** An explicit media type decides; without one, a name or first air date marks a series. */
    val isTv: Boolean
        get() = when {
            mediaType.equals("tv", ignoreCase = true) -> true
            mediaType.equals("movie", ignoreCase = true) -> false
            else -> name != null || firstAirDate != null
        }

    /** The same key the watchlist and watch history use: "tv_42" or "movie_42". */
    val mediaKey: String
        get() = if (isTv) "tv_$id" else "movie_$id"

    val displayTitle: String
        get() = title?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() } ?: "Untitled"

    val displayDate: String
        get() = releaseDate ?: firstAirDate ?: ""

    val formattedReleaseDate: String
        get() = ReleaseDateUtils.formatToJanStyle(displayDate)

    val releaseYear: String
        get() = ReleaseDateUtils.extractYear(displayDate)

    val isUpcoming: Boolean
        get() = ReleaseDateUtils.isUpcomingFuture(displayDate)

    val fullPosterUrl: String?
        get() = posterPath?.let { if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w500$it" }

    /** A copy whose dates read as the cards show them, e.g. "2024-03-05" becomes "mar/05/2024". */
    fun withFormattedReleaseDate(): MovieDto = copy(
        releaseDate = releaseDate?.let { ReleaseDateUtils.formatToJanStyle(it) },
        firstAirDate = firstAirDate?.let { ReleaseDateUtils.formatToJanStyle(it) }
    )
}

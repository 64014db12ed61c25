/*
 * One title card as the website API sends it in rows, catalog pages, search results and similar
 * lists. toMovieDto turns it into the MovieDto the app works with; the caller may already know
 * whether the list holds series (isTv), otherwise the card's own media type decides.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteMediaCardDto(
    val id: Int,
    @Json(name = "media_type") val mediaType: String? = null,
    @Json(name = "imdb_id") val imdbId: String? = null,
    val title: String? = null,
    @Json(name = "original_title") val originalTitle: String? = null,
    val overview: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "release_year") val releaseYear: Int? = null,
    val runtime: Int? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "vote_count") val voteCount: Int = 0,
    val popularity: Double? = null,
    @Json(name = "original_language") val originalLanguage: String? = null,
    @Json(name = "origin_country") val originCountry: List<String>? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "trailer_key") val trailerKey: String? = null,
    val genres: List<String>? = null,
    @Json(name = "genre_ids") val genreIds: List<Int>? = null,
    val source: String? = null
) {
    /**
     * A series keeps its title as name and its date as first air date, as TMDB shapes them.
     * Genre ids come from genre_ids, or else from the genre names.
     */
    fun toMovieDto(isTv: Boolean? = null): MovieDto {
        val tv = isTv ?: mediaType.equals("tv", ignoreCase = true)
        return MovieDto(
            id = id,
            title = if (tv) null else title,
            name = if (tv) title else null,
            overview = overview,
            posterPath = posterPath,
            backdropPath = backdropPath,
            releaseDate = if (tv) null else releaseDate,
            firstAirDate = if (tv) releaseDate else null,
            voteAverage = voteAverage,
            voteCount = voteCount,
            genreIds = genreIds?.takeIf { it.isNotEmpty() } ?: genres?.let { mapGenreNamesToIds(it) },
            popularity = popularity,
            mediaType = if (tv) "tv" else "movie",
            originalLanguage = originalLanguage,
            originCountry = originCountry
        )
    }
}

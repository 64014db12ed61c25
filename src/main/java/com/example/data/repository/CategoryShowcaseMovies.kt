/*
 * Fetches the first catalog page of movies for a home category, drops titles still upcoming
 * relative to now, and formats the rest. Any failure or unusable response yields an empty list.
 */
package com.example.data.repository

import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.categoryShowcaseMovies(
    category: HomeCategoryItem,
    todayIso: String,
    sortParam: String?,
    now: Long
): List<MovieDto> {
    // A category with only a TV genre has no movie section
    if (category.movieGenreId == null && category.tvGenreId != null) return emptyList()
    return try {
        // A vote floor is sent only when the category sets a rating floor, and dateLte caps
        // results at todayIso.
        val res = websiteApi().getCatalog(
            type = "movie",
            genreId = category.movieGenreId,
            country = category.originCountry,
            language = category.originalLanguage,
            dateLte = todayIso,
            minRating = category.minRating,
            minVotes = if (category.minRating != null) 250 else null,
            sort = sortParam,
            page = 1,
        )
        // A response that is not ok, or whose apiVersion is below requiredApiVersion, is discarded
        // instead of mapped.
        if (res.ok && res.apiVersion >= requiredApiVersion) {
            res.items
                .map { it.toMovieDto(isTv = false) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
                .let { formatMoviesInMemory(it, false) }
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

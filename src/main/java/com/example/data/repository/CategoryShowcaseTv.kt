/*
 * Fetches the first streaming-only catalog page of TV titles for a home category and keeps those
 * isOttWebSeries accepts. It then drops titles still upcoming relative to now and formats the
 * rest. Any failure yields an empty list.
 */
package com.example.data.repository

import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.categoryShowcaseTv(
    category: HomeCategoryItem,
    todayIso: String,
    sortParam: String?,
    now: Long
): List<MovieDto> {
    // A category with only a movie genre has no TV section
    if (category.tvGenreId == null && category.movieGenreId != null) return emptyList()
    return try {
        // This is the movie showcase request with type tv, ottOnly set and a different vote
        // floor, again sent only with a rating floor.
        val res = websiteApi().getCatalog(
            type = "tv",
            genreId = category.tvGenreId,
            country = category.originCountry,
            language = category.originalLanguage,
            dateLte = todayIso,
            minRating = category.minRating,
            minVotes = if (category.minRating != null) 150 else null,
            ottOnly = 1,
            sort = sortParam,
            page = 1,
        )
        if (res.ok && res.apiVersion >= requiredApiVersion) {
            // The series check runs before the release-date check, and both only remove items
            // before formatting.
            res.items
                .map { it.toMovieDto(isTv = true) }
                .filter { isOttWebSeries(it) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
                .let { formatMoviesInMemory(it, true) }
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

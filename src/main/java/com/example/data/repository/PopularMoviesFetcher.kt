/*
 * Fetches page one of the popular movie catalog, drops titles still upcoming as of now, then
 * persists, formats and sorts the rest newest first.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.fetchPopularMovies(now: Long): List<MovieDto> {
    val items = try {
        val resp = websiteApi().getCatalog(
            type      = "movie",
            category  = "popular",
            sort      = "latest",
            page      = 1,
        )
        // A failed or too-old response, or any thrown exception, yields an empty list instead of
        // an error.
        if (resp.ok && resp.apiVersion >= requiredApiVersion) {
            resp.items
                .map { dto -> dto.toMovieDto(isTv = false) }
                .filter { movie -> !ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) { emptyList() }
    return sortByReleaseDateDesc(persistAndFormatMovies(items, forceIsTv = false))
}

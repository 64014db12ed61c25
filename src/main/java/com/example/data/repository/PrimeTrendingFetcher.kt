/*
 * Builds one trending list from two catalog requests made one after the other, movies then
 * exclusive TV, both bounded by todayIso. Each side is converted, stripped of upcoming titles and
 * capped at ten after filtering, then persisted and formatted separately. The two lists are
 * merged, deduplicated by mediaKey and sorted newest first.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.fetchPrimeTrendingAll(todayIso: String, now: Long): List<MovieDto> {
    val result = try {
        val moviesResp = websiteApi().getCatalog(
            type        = "movie",
            dateLte          = todayIso,
            ott      = 119,
            sort        = "latest",
            page        = 1,
        )
        val seriesResp = websiteApi().getCatalog(
            type        = "tv",
            dateLte          = todayIso,
            ott      = 119,
            ottOnly   = 1,
            sort        = "latest",
            page        = 1,
        )
        val movies = if (moviesResp.ok && moviesResp.apiVersion >= requiredApiVersion) {
            moviesResp.items
                .map { dto -> dto.toMovieDto(isTv = false) }
                .filter { movie -> !ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
                .take(10)
        } else emptyList()
        // A failed series response empties only this half; the movie half still survives.
        val series = if (seriesResp.ok && seriesResp.apiVersion >= requiredApiVersion) {
            seriesResp.items
                .map { dto -> dto.toMovieDto(isTv = true) }
                .filter { movie -> isOttWebSeries(movie) && !ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
                .take(10)
        } else emptyList()
        // An exception in either request or either persist call discards both halves, so the
        // result is empty rather than partial.
        persistAndFormatMovies(movies, forceIsTv = false) to persistAndFormatMovies(series, forceIsTv = true)
    } catch (e: Exception) {
        emptyList<MovieDto>() to emptyList()
    }
    // Movies and series merged, keeping the first entry for each media key
    return sortByReleaseDateDesc((result.first + result.second).distinctBy { it.mediaKey })
}

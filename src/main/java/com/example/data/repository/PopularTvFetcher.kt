/*
 * Fetches page one of the exclusive TV catalog up to todayIso, keeps only released entries that
 * isOttWebSeries accepts, then persists them as series and sorts them newest first.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.fetchPopularTv(todayIso: String, now: Long): List<MovieDto> {
    val items = try {
        val resp = websiteApi().getCatalog(
            type        = "tv",
            dateLte          = todayIso,
            ottOnly   = 1,
            sort        = "latest",
            page        = 1,
        )
        // Responses that fail or fall below requiredApiVersion, like any exception, produce an
        // empty list.
        if (resp.ok && resp.apiVersion >= requiredApiVersion) {
            resp.items
                .map { dto -> dto.toMovieDto(isTv = true) }
                .filter { movie -> isOttWebSeries(movie) && !ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) { emptyList() }
    return sortByReleaseDateDesc(persistAndFormatMovies(items, forceIsTv = true))
}

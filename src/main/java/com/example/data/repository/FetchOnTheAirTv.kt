/*
 * Requests one page of web-series (OTT-only) TV entries from todayIso, and keeps items passing
 * isOttWebSeries that are not upcoming at now. Persists, formats and sorts the result by release
 * date descending.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.fetchOnTheAirTv(todayIso: String, now: Long): List<MovieDto> {
    val tvShows = try {
        val response = websiteApi().getCatalog(
            type = "tv",
            dateGte = todayIso,
            ottOnly = 1,
            sort = "latest",
            page = 1
        )
        if (response.ok && response.apiVersion >= requiredApiVersion) {
            response.items
                .map { it.toMovieDto(isTv = true) }
                .filter { isOttWebSeries(it) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) {
        // An exception in the request or mapping produces an empty list.
        emptyList()
    }
    return sortByReleaseDateDesc(persistAndFormatMovies(tvShows, forceIsTv = true))
}

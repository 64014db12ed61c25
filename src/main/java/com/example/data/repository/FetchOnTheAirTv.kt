/*
 * Requests one page of web-series TV entries within ten days of todayIso, and keeps items passing
 * isOttWebSeries that are not upcoming at now. Persists, formats and sorts the result by release
 * date descending.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.fetchOnTheAirTv(todayIso: String, now: Long): List<MovieDto> {
    val tvShows = try {
        val response = websiteApi().getCatalog(
            kind = "tv",
            from = todayIso,
            withinDays = 10,
            webSeries = 1,
            sort = "latest",
            page = 1
        )
        if (response.ok && response.apiVersion >= requiredApiVersion) {
            response.items
                .map { it.toMovieDto(isTv = true) }
                .filter { it.isOttWebSeries() }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) {
        // An exception in the request or mapping produces an empty list.
        emptyList()
    }
    return sortByReleaseDateDesc(persistAndFormatMovies(tvShows, isTv = true))
}

/*
 * Requests one page of web-series (OTT-only) TV entries from todayIso, maps them to MovieDto,
 * and keeps only items passing isOttWebSeries that are not upcoming.
 *
 * The forceRefresh overload forwards straight to MovieRepository.getNetflixTrendingTv and returns
 * that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.fetchNetflixTrendingTv(todayIso: String, now: Long): List<MovieDto> {
    val tvShows = try {
        val response = websiteApi().getCatalog(
            type = "tv",
            dateGte = todayIso,
            ottOnly = 1,
            sort = "latest",
            page = 1
        )
        // A failed response, or one whose apiVersion is below requiredApiVersion, gives an empty
        // list rather than an error.
        if (response.ok && response.apiVersion >= requiredApiVersion) {
            response.items
                .map { it.toMovieDto(isTv = true) }
                .filter { isOttWebSeries(it) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) {
        emptyList()
    }
    // The list is persisted and formatted first, then sorted by release date descending.
    return sortByReleaseDateDesc(persistAndFormatMovies(tvShows, forceIsTv = true))
}

suspend fun MovieRepository.fetchNetflixTrendingTv(forceRefresh: Boolean): List<MovieDto> {
    return getNetflixTrendingTv(forceRefresh)
}

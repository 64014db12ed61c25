/*
 * Fetches the first page of upcoming OTT TV titles, keeps unique future-dated web series, and
 * sorts them by release date before persisting and formatting them as TV.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.loadUpcomingTv(now: Long): List<MovieDto> {
    // Failures give an empty list, and items whose dates cannot be parsed sort last because of
    // Long.MAX_VALUE.
    val all = try {
        val api = websiteApi()
        val upcomingMin = ReleaseDateUtils.tomorrowIsoDate(now)
        // ottOnly = 1 narrows the request, and isOttWebSeries filters the items again after
        // mapping.
        val result = api.getCatalog(
            type = "tv",
            category = "upcoming",
            sort = "upcoming",
            dateGte = upcomingMin,
            ottOnly = 1,
            page = 1
        )
        if (result.ok && result.apiVersion >= requiredApiVersion) {
            // Items are filtered before de-duplication, unlike the movie loader, which
            // de-duplicates first.
            result.items.map { it.toMovieDto(isTv = true) }
                .filter { isOttWebSeries(it) && ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
                .distinctBy { it.id }
        } else emptyList()
    } catch (e: Exception) { emptyList() }.sortedBy { ReleaseDateUtils.parseDateMidnightMillis(it.displayDate) ?: Long.MAX_VALUE }
    return persistAndFormatMovies(all, true)
}

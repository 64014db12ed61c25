/*
 * Fetches the first catalog page of upcoming movies, keeps unique entries whose display date is in
 * the future, and sorts them by release date before persisting and formatting them.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.loadUpcomingMovies(now: Long): List<MovieDto> {
    // Any exception yields an empty list, which is still sorted. Entries with unparsable dates
    // sort last.
    val all = try {
        val api = websiteApi()
        val upcomingMin = ReleaseDateUtils.tomorrowIsoDate(now)
        val result = api.getCatalog(
            type = "movie",
            category = "upcoming",
            sort = "upcoming",
            dateGte = upcomingMin,
            page = 1
        )
        // A failed response or one below the required API version gives an empty list.
        if (result.ok && result.apiVersion >= requiredApiVersion) {
            result.items.map { it.toMovieDto(isTv = false) }
                .distinctBy { it.id }
                .filter { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) { emptyList() }.sortedBy { ReleaseDateUtils.parseDateMidnightMillis(it.displayDate) ?: Long.MAX_VALUE }
    return persistAndFormatMovies(all, false)
}

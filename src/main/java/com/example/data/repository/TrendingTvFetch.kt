/*
 * Fetches one catalog page of TV items released up to the given day and keeps only OTT web series
 * not dated in the future. Any exception, a not-ok response or an API version below
 * requiredApiVersion gives an empty list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

/** Trending web series released up to today, newest first. */
internal suspend fun MovieRepository.fetchTrendingTv(timeWindow: String, todayIso: String, now: Long): List<MovieDto> {
    val movies = try {
        val service = websiteApi()
        val res = service.getCatalog(
            type = "tv",
            dateLte = todayIso,
            page = 1,
            sort = "latest",
        )
        if (res.ok && res.apiVersion >= requiredApiVersion) {
            res.items.map { it.toMovieDto(isTv = true) }
                .filter { isOttWebSeries(it) && !ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) { emptyList() }
    // Persistence and formatting run before the newest-first sort, so an empty fetch still passes
    // through both.
    return sortByReleaseDateDesc(persistAndFormatMovies(movies, forceIsTv = true))
}

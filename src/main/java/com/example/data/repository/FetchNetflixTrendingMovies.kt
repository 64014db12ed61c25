/*
 * Requests one page of movies starting from todayIso, maps them to MovieDto, drops
 * upcoming releases, then passes the result through persistAndFormatMovies and
 * sortByReleaseDateDesc.
 *
 * The forceRefresh overload forwards straight to MovieRepository.getNetflixTrendingMovies and
 * returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.fetchNetflixTrendingMovies(todayIso: String, now: Long): List<MovieDto> {
    val movies = try {
        val response = websiteApi().getCatalog(
            type = "movie",
            dateGte = todayIso,
            sort = "latest",
            page = 1
        )
        if (response.ok && response.apiVersion >= requiredApiVersion) {
            response.items.map { it.toMovieDto(isTv = false) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) {
        // Any exception yields an empty list, which still goes through the final step.
        emptyList()
    }
    return sortByReleaseDateDesc(persistAndFormatMovies(movies, forceIsTv = false))
}

suspend fun MovieRepository.fetchNetflixTrendingMovies(forceRefresh: Boolean): List<MovieDto> {
    return getNetflixTrendingMovies(forceRefresh)
}

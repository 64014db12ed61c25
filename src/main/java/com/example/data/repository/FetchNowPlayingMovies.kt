/*
 * Requests the first page of movies in the now_playing category, with no date bound, and
 * drops entries upcoming relative to now. Persists and formats the rest, then sorts them newest
 * first.
 *
 * The forceRefresh overload forwards straight to MovieRepository.getNowPlayingMovies and returns
 * that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.fetchNowPlayingMovies(now: Long): List<MovieDto> {
    val movies = try {
        val response = websiteApi().getCatalog(
            type = "movie",
            category = "now_playing",
            sort = "latest",
            page = 1
        )
        if (response.ok && response.apiVersion >= requiredApiVersion) {
            response.items.map { it.toMovieDto(isTv = false) }
                .filterNot { ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
        } else emptyList()
    } catch (e: Exception) {
        emptyList()
    }
    return sortByReleaseDateDesc(persistAndFormatMovies(movies, forceIsTv = false))
}

suspend fun MovieRepository.fetchNowPlayingMovies(forceRefresh: Boolean): List<MovieDto> {
    return getNowPlayingMovies(forceRefresh)
}

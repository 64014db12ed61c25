/*
 * Loads the newest page of Indian movie releases dated up to today, drops titles whose display
 * date is still in the future, then persists, formats and sorts them newest first through the
 * repository.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal class MovieRepositoryIndiaTrendingMovies(
    private val repository: MovieRepository,
    private val todayIso: String,
    private val now: Long
) {
    suspend operator fun invoke(): List<MovieDto> {
        val movies = try {
            val response = repository.websiteApi().getCatalog(
                type = "movie",
                country = "IN",
                dateLte = todayIso,
                sort = "latest",
                page = 1
            )
            if (!response.ok || response.apiVersion < repository.requiredApiVersion) {
                emptyList()
            } else {
                response.items.map { it.toMovieDto(isTv = false) }
                    .filter { !ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
            }
        } catch (_: Exception) {
            emptyList()
        }
        // This runs even when the fetch failed, so an empty list still passes through
        // persistAndFormatMovies and sorting.
        val formatted = repository.persistAndFormatMovies(movies, forceIsTv = false)
        return repository.sortByReleaseDateDesc(formatted)
    }
}

/*
 * Builds the trending movie list from a catalog request capped at todayIso, then filters, persists and sorts like the other catalog loaders.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal class TrendingMoviesLoad(
    private val repository: MovieRepository,
    private val todayIso: String,
    private val timeWindow: String,
    private val now: Long
) {
    /**
     * Fetch trending movies from backend. Falls back to an empty list if backend fails.
     */
    suspend operator fun invoke(): List<MovieDto> {
        val movies = try {
            val response = repository.websiteApi().getCatalog(
                type = "movie",
                dateLte = todayIso,
                sort = "latest",
            )
            // A reply that is not ok or reports an older API version is discarded.
            if (response.ok && response.apiVersion >= repository.requiredApiVersion) {
                response.items.map { item -> item.toMovieDto(isTv = false) }
                    .filterNot { movie -> ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
            } else emptyList()
        } catch (e: Exception) {
            // Any exception becomes an empty list, so persistence and sorting below still run.
            emptyList()
        }
        return repository.sortByReleaseDateDesc(repository.persistAndFormatMovies(movies, forceIsTv = false))
    }
}

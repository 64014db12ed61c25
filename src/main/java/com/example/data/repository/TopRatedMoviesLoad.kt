/*
 * Builds the top-rated movie list with one catalog request, converts the items and drops upcoming
 * titles, then passes the result through the repository's persist-and-format and sort steps, in
 * that order.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

// Fetch top-rated movies (highly-rated) from backend.
internal class TopRatedMoviesLoad(
    private val repository: MovieRepository,
    private val now: Long
) {
    /**
     * Fetch top-rated movies (highly-rated) from backend. Falls back to an empty list if backend fails.
     */
    suspend operator fun invoke(): List<MovieDto> {
        val movies = try {
            val response = repository.websiteApi().getCatalog(
                type = "movie",
                category = "top_rated",
                sort = "latest",
            )
            // Replies that are not ok or that report an older API version are treated like a
            // failure and yield no movies.
            if (response.ok && response.apiVersion >= repository.requiredApiVersion) {
                response.items.map { item -> item.toMovieDto(isTv = false) }
                    .filterNot { movie -> ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
            } else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        // A failed fetch still goes through persisting and sorting, just with an empty list.
        return repository.sortByReleaseDateDesc(repository.persistAndFormatMovies(movies, forceIsTv = false))
    }
}

/*
 * Loads the newest page of Indian TV titles dated up to today and keeps only the OTT web series
 * whose release is not in the future. It then persists, formats and sorts them newest first
 * through the repository.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal class MovieRepositoryIndiaTrendingTv(
    private val repository: MovieRepository,
    private val todayIso: String,
    private val now: Long
) {
    suspend operator fun invoke(): List<MovieDto> {
        val series = try {
            val response = repository.websiteApi().getCatalog(
                type = "tv",
                country = "IN",
                dateLte = todayIso,
                sort = "latest",
                page = 1
            )
            if (!response.ok || response.apiVersion < repository.requiredApiVersion) {
                emptyList()
            } else {
                response.items.map { it.toMovieDto(isTv = true) }
                    .filter {
                        // Both conditions must hold, so a series that is not an OTT web series is
                        // dropped even if it is released, and an OTT series with a future date is
                        // dropped too.
                        repository.isOttWebSeries(it) &&
                            !ReleaseDateUtils.isUpcomingFuture(it.displayDate, now)
                    }
            }
        } catch (_: Exception) {
            emptyList()
        }
        // This passes movieMediaType = true where the movie loader passes false, and a failed
        // fetch still reaches it with an empty list.
        val formatted = repository.persistAndFormatMovies(series, forceIsTv = true)
        return repository.sortByReleaseDateDesc(formatted)
    }
}

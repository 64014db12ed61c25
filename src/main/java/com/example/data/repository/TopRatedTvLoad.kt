/*
 * Builds the top-rated TV list by requesting OTT-only series dated up to todayIso, keeps items the
 * repository accepts as OTT web series that are not upcoming, then persists them with the OTT
 * requirement and sorts them through the repository.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

//Fetch top-rated TV series from backend.
internal class TopRatedTvLoad(
    private val repository: MovieRepository,
    private val todayIso: String,
    private val now: Long
) {
    /**
     * Fetch top-rated TV series from backend. Falls back to an empty list if backend fails.
     */
    suspend operator fun invoke(): List<MovieDto> {
        val series = try {
            val response = repository.websiteApi().getCatalog(
                type = "tv",
                ottOnly = 1,
                dateLte = todayIso,
                sort = "latest"
            )
            // Replies that are not ok or that report an API version below the required one give an
            // empty list.
            if (response.ok && response.apiVersion >= repository.requiredApiVersion) {
                // Unlike the movie loaders, items are converted with isSeriesHint set to true and
                // must also pass repository.isOttWebSeries.
                response.items.map { item -> item.toMovieDto(isTv = true) }
                    .filter(repository::isOttWebSeries)
                    .filterNot { movie -> ReleaseDateUtils.isUpcomingFuture(movie.displayDate, now) }
            } else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        // requireOtt is true here, matching the OTT-only request.
        return repository.sortByReleaseDateDesc(repository.persistAndFormatMovies(series, forceIsTv = true))
    }
}

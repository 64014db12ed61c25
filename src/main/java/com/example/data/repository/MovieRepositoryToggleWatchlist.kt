/*
 * Adds a title to the watchlist if absent, otherwise removes it, and returns whether the title is
 * now on the list.
 */
package com.example.data.repository

import com.example.data.local.WatchlistEntity
import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.toggleWatchlistMovie(movie: MovieDto): Boolean {
    // Both id and isTv go into this key, which drives the lookup, the insert and the delete alike.
    val key = WatchlistEntity.createMediaKey(movie.id, movie.isTv)
    val isAdded = watchlistDao.isInWatchlistByKey(key)
    if (!isAdded) {
        // New entries always start unwatched, with the release date reformatted by
        // ReleaseDateUtils.
        val item = WatchlistEntity(
            mediaKey = key,
            movieId = movie.id,
            title = movie.displayTitle,
            posterPath = movie.posterPath,
            backdropPath = movie.backdropPath,
            releaseDate = ReleaseDateUtils.formatToJanStyle(movie.displayDate),
            voteAverage = movie.voteAverage,
            overview = movie.overview,
            isTv = movie.isTv,
            isWatched = false
        )
        watchlistDao.insert(item)
        return true
    } else {
        watchlistDao.deleteByKey(key)
        return false
    }
}

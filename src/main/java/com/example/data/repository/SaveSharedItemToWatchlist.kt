/*
 * Copies an entry from a shared watchlist into the user's own watchlist table as a new,
 * not-downloaded entity.
 */
package com.example.data.repository

import com.example.data.local.WatchlistEntity
import com.example.data.model.SharedWatchlistEntryDto
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.saveSharedToWatchlist(item: SharedWatchlistEntryDto): Boolean {
    watchlistDao.insert(
        WatchlistEntity(
            mediaKey = WatchlistEntity.createMediaKey(item.mediaId, item.isTv),
            movieId = item.mediaId,
            title = item.title,
            posterPath = item.posterPath,
            backdropPath = item.backdropPath,
            releaseDate = ReleaseDateUtils.formatToJanStyle(item.releaseDate),
            voteAverage = item.voteAverage,
            overview = item.overview,
            isTv = item.isTv,
            isWatched = false
        ),
    )
    // Returns true whenever the insert does not throw.
    return true
}

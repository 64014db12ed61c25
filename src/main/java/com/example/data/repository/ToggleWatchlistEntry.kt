/*
 * Flips a movie or show in or out of the watchlist. It looks up an entry by a key built from the
 * id and the TV flag, then either inserts a new entity or deletes the existing one. It returns
 * whether the item is in the list afterwards.
 */
package com.example.data.repository

import com.example.data.local.WatchlistEntity
import com.example.data.model.MovieDetailsDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.toggleWatchlistEntry(
    movie: MovieDetailsDto,
    isTv: Boolean,
): Boolean {
    // The key comes from both the id and isTv. The lookup and the delete both use this same key.
    val key = WatchlistEntity.createMediaKey(movie.id, isTv)
    val inList = watchlistDao.isInWatchlistByKey(key)
    return if (!inList) {
        watchlistDao.insert(
            WatchlistEntity(
                mediaKey = key,
                movieId = movie.id,
                title = movie.displayTitle,
                posterPath = movie.posterPath,
                backdropPath = movie.backdropPath,
                releaseDate =
                    ReleaseDateUtils.formatToJanStyle(movie.displayDate),
                voteAverage = movie.voteAverage,
                overview = movie.overview,
                isTv = isTv,
                false,
            ),
        )
        // True here means the item was just added. The delete branch returns false because the
        // item is no longer listed.
        true
    } else {
        watchlistDao.deleteByKey(key)
        false
    }
}

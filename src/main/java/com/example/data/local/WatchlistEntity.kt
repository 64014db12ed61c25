/*
 * One title on the user's watchlist, stored in the watchlist table. A movie and a series may share
 * a TMDB id, so the row is keyed by mediaKey ("movie_42" / "tv_42"), which createMediaKey builds.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "watchlist")
data class WatchlistEntity(
    @PrimaryKey val mediaKey: String,
    val movieId: Int,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val releaseDate: String?,
    val voteAverage: Double,
    val overview: String?,
    val isTv: Boolean,
    val isWatched: Boolean = false,
    val userRating: Float = 0f,
    val notes: String = "",
    val addedAt: Long = System.currentTimeMillis()
) {
    companion object {
        fun createMediaKey(id: Int, isTv: Boolean): String = if (isTv) "tv_$id" else "movie_$id"
    }
}

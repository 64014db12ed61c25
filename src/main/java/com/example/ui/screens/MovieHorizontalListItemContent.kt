/*
 * Renders one row of a horizontal lazy list as a MovieCard for the movie at the given index. Its
 * watchlist flag and watch history are looked up by the movie's mediaKey, and both tap callbacks
 * are bound to that movie.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.components.MovieCard

internal class MovieHorizontalListItemContent(
    private val items: List<MovieDto>,
    private val watchlistKeys: Set<String>,
    private val watchHistoryMap: Map<String, WatchHistoryEntity>,
    private val onMediaClick: (MovieDto) -> Unit,
    private val onToggleWatchlist: (MovieDto) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val movie = items[index]
        val isInWatchlist = watchlistKeys.contains(movie.mediaKey)
        // Null when the movie has no history entry, and MovieCard receives it as is.
        val historyItem = watchHistoryMap[movie.mediaKey]
        // remember keyed on each callback and the movie keeps the same lambda across
        // recompositions until either one changes.
        MovieCard(
            movie = movie,
            onClick = remember(onMediaClick, movie) { MovieMediaClick(onMediaClick, movie) },
            inWatchlist = isInWatchlist,
            watchHistory = historyItem,
            onWatchlistToggle = remember(onToggleWatchlist, movie) { MovieWatchlistToggleAction(onToggleWatchlist, movie) },
        )
    }
}

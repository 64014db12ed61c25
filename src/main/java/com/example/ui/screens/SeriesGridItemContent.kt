/*
 * Draws one series card per grid index by reading the item from the shared list and tagging it
 * with watchlist and history state. Both states are read through value inside the composable, so a
 * change to either recomposes the cards. Card clicks pass the series id to the caller, and
 * watchlist clicks go to the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.components.MovieCard
import com.example.ui.viewmodel.MovieViewModel

internal class SeriesGridItemContent(
    private val items: List<MovieDto>,
    private val onSeriesClick: (Int) -> Unit,
    private val viewModel: MovieViewModel,
    private val watchlistKeys: State<Set<String>>,
    private val watchHistoryMap: State<Map<String, WatchHistoryEntity>>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val item = items[index]
        val isWatchlisted = item.mediaKey in this@SeriesGridItemContent.watchlistKeys.value
        // This is null when the series has no watch history entry.
        val progressEntity = this@SeriesGridItemContent.watchHistoryMap.value[item.mediaKey]
        MovieCard(
            movie = item,
            onClick = { onSeriesClick(item.id) },
            inWatchlist = isWatchlisted,
            watchHistory = progressEntity,
            onWatchlistToggle = { viewModel.toggleWatchlistForMovie(item) },
        )
    }
}

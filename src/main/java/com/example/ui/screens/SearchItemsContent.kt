/*
 * Draws one search-grid cell as a full-width movie card. The card's watchlist flag and saved
 * progress come from two shared state holders keyed by the movie's media key.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.components.MovieCard
import com.example.ui.viewmodel.MovieViewModel

internal class SearchItemsContent(
    private val items: List<MovieDto>,
    private val onMovieClick: (Int, Boolean) -> Unit,
    private val viewModel: MovieViewModel,
    private val watchlistKeys: State<Set<String>>,
    private val watchHistoryMap: State<Map<String, WatchHistoryEntity>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val movie = items[index]
        // Reading the State values here recomposes the cell when the watchlist or history changes,
        // and remember reuses each callback object until its keys change.
        MovieCard(
            movie = movie,
            inWatchlist = watchlistKeys.value.contains(movie.mediaKey),
            watchHistory = watchHistoryMap.value[movie.mediaKey],
            onClick = remember(onMovieClick, movie) { MovieIdAndTypeClickAction(onMovieClick, movie) },
            onWatchlistToggle = remember(viewModel, movie) { WatchlistToggleAction(viewModel, movie) },
            fillWidth = true
        )
    }
}
